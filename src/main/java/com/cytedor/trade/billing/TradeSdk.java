package com.cytedor.trade.billing;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.common.download.task.DownloadQueue;
import com.cytedor.inapp.BillingHelper;
import com.cytedor.push.PushClient;
import com.cytedor.push.PushManager;
import com.cytedor.trade.Actions;
import com.cytedor.trade.ICallback;
import com.cytedor.trade.IPushCallback;
import com.cytedor.trade.TradeService;
import com.sdk.net.HttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK that TradeService starts: reads the start settings, builds the actions and hands each
 * command to the one that takes it.
 */
public final class TradeSdk extends AppContext implements Actions {
    private UserInfo userInfo;
    private ChargeActions chargeActions;
    private OfferwallActions offerwallActions;
    private InventoryActions inventoryActions;
    private IPushCallback pushCallback;
    private ICallback packageCallback;
    private String pendingPayload;

    public static TradeSdk getInstance() {
        return (TradeSdk) AppContext.getInstance();
    }

    public void initialize(Application app, String appId, String secret, Bundle pars) {
        // A null pars becomes an empty Bundle, so every lookup below falls back to its default.
        settings = pars == null ? new Bundle() : pars;
        context = app;
        this.appId = appId;
        secretKey = secret;
        // getDeviceId runs even when the setting is given, because its result is the default
        // argument.
        imei = settings.getString(TradeService.PARAM_IMEI, getDeviceId());
        imsi = settings.getString(TradeService.PARAM_IMSI, "");
        billingUrlBase = settings.getString(TradeService.PARAM_BILLING_URL_BASE, "https://billing.example/");
        campaignUrlBase = settings.getString(TradeService.PARAM_CAMPAIGN_URL_BASE, "https://campaign.example/");
        offerwallDataUrlBase = settings.getString(TradeService.PARAM_OFFERWALL_URL_BASE, "https://offerwall.example/");
        sdkUrl = settings.getString(TradeService.PARAM_SDK_URL_BASE, "https://sdk.example/");

        remoteService = new ApiClient(new HttpClient(), settings.getString(TradeService.PARAM_API_URL_BASE, "https://api.example/"), settings);
        remoteService.chargeBaseUrl = settings.getString(TradeService.PARAM_BILLING_CHARGE_URL_BASE, "https://charge.example/");
        // Falls back to the value ApiClient already holds, so without the setting its own default
        // stays.
        remoteService.ssoBaseUrl = settings.getString(TradeService.PARAM_SSO_URL_BASE, remoteService.ssoBaseUrl);

        storage = new Storage(app.getSharedPreferences("trade_sdk", Context.MODE_PRIVATE));
        downloadQueue = new DownloadQueue(app);

        userInfo = new UserInfo();
        userInfo.overlay = new GameSdk(this);
        chargeActions = new ChargeActions();
        chargeActions.init(app);
        offerwallActions = new OfferwallActions();
        inventoryActions = new InventoryActions();
        // InventoryActions gets its manager here, before it is handed to the push client through
        // ContextProvider.
        inventoryActions.inventoryManager = new InventoryManager();
        pushManager = new PushManager(app, new PushClient(new ContextProvider(inventoryActions, app)));

        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // ACTION_PACKAGE_ADDED carries the package as a package: URI, and a filter with no data
        // scheme matches no intent that has data.
        filter.addDataScheme("package");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The scheme-specific part of "package:name" is the package name.
                String id = intent.getData().getSchemeSpecificPart();
                Bundle result = new Bundle();
                result.putString("id", id);
                try {
                    result.putString("ver", context.getPackageManager().getPackageInfo(id, 0).versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    result.putString("ver", "");
                }
                // Every package added while the app runs is reported to the package callback as a
                // success.
                notifyCallback(packageCallback, true, result, null);
            }
        }, filter);
    }

    public boolean hasContext() {
        return context != null;
    }

    public void handleCommand(String name, final ICallback callback, Bundle pars) {
        // Each handler returns true when it took the command, and the first that does ends the
        // search, so this order decides which one wins a name they share.
        if (userInfo.handleAction(name, callback, pars) || chargeActions.dispatchAction(name, callback, pars)
                || offerwallActions.dispatch(name, callback, pars))
            return;

        // Any name that begins with CHECK_CAMPAIGN is taken here; a null name falls through to the
        // failure answer.
        if (name != null && name.startsWith(CHECK_CAMPAIGN)) {
            new CheckCampaignThread(remoteService, pars, this, new ApiClient.JsonCallback() {
                @Override
                public void onResult(JSONObject resp) {
                    // A null response means the request failed.
                    if (resp == null) {
                        notifyCallback(callback, false, null, null);
                        return;
                    }
                    Bundle result = new Bundle();
                    // optInt and optString give 0 and "" for missing keys, so an answer that lacks
                    // some fields still reports success.
                    result.putInt(RESULT_CHECK_CAMPAIGN, resp.optInt(RESULT_CHECK_CAMPAIGN));
                    result.putString(RESULT_CAMPAIGN_CODE, resp.optString(RESULT_CAMPAIGN_CODE));
                    result.putString(RESULT_CAMPAIGN_ID, resp.optString(RESULT_CAMPAIGN_ID));
                    result.putString(RESULT_CAMPAIGN_UID, resp.optString(RESULT_CAMPAIGN_UID));
                    result.putString(RESULT_CAMPAIGN_DATA, resp.optString(RESULT_CAMPAIGN_DATA));
                    notifyCallback(callback, true, result, null);
                }
            }).start();
        }
        else if (GET_USER_ACTIVITIES.equals(name)) {
            // A null pars is sent as no parameters.
            String params = encodeParams(pars == null ? new Bundle() : pars);
            new UserActivitiesThread(remoteService, params, this, new ApiClient.JsonCallback() {
                @Override
                public void onResult(JSONObject resp) {
                    // A failed request and an answer without the array are both reported as
                    // failure.
                    JSONArray activities = resp == null ? null : resp.optJSONArray("JSONArrayData");
                    if (activities == null) {
                        notifyCallback(callback, false, null, null);
                        return;
                    }
                    Bundle result = new Bundle();
                    result.putString(RESULT_USER_ACTIVITIES, activities.toString());
                    notifyCallback(callback, true, result, null);
                }
            }).start();
        }
        else {
            // An unknown or null name is answered with failure.
            notifyCallback(callback, false, null, null);
        }
    }

    /**
     * The kept balance; forceUpdate asks the server again once a session exists, and the default
     * callback hears the answer.
     */
    public int getGollarBalance(boolean forceUpdate) {
        if (forceUpdate) {
            connectSession();
            remoteService.runWhenSessionReady(new BalanceRunnable(remoteService, new ApiClient.JsonCallback() {
                @Override
                public void onResult(JSONObject resp) {
                    updateBalance(resp);
                }
            }));
        }
        // Returned at once: a forced update lands later through updateBalance and is not part of
        // this value.
        return balance;
    }

    public void setDefaultCallback(ICallback callback) {
        defaultCallback = callback;
    }

    public void setPushCallback(IPushCallback callback) {
        pushCallback = callback;
    }

    /**
     * Answers the pending charge once; ChargeActions refuses a new charge while one is pending.
     */
    public void completeCampaign(boolean success, Bundle result, Throwable error) {
        // Cleared before notifying, so the pending charge is answered at most once.
        ICallback callback = campaignCallback;
        campaignCallback = null;
        notifyCallback(callback, success, result, error);
    }

    /**
     * Ends the pending charge with no result bundle; the outcome is the given flag.
     */
    public void failCampaign(boolean success) {
        completeCampaign(success, null, null);
    }

    public ChargeActions getChargeActions() {
        return chargeActions;
    }

    public BillingHelper getBillingHelper() {
        return chargeActions.getBillingClient();
    }

    public ICallback getRewardCallback() {
        return rewardCallback;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setPendingPayload(String payload) {
        pendingPayload = payload;
    }

    public String getPendingPayload() {
        return pendingPayload;
    }

    public void copyToClipboard(String text, String successMessage) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        // A null successMessage copies the text without a toast.
        if (successMessage != null)
            Toast.makeText(context, successMessage, Toast.LENGTH_SHORT).show();
    }

    public void setPackageCallback(ICallback callback) {
        packageCallback = callback;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
