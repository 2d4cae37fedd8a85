package com.cytedor.trade.billing;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.common.download.task.DownloadQueue;
import com.cytedor.push.PushManager;
import com.cytedor.trade.ICallback;
import com.cytedor.trade.TradeActivity;
import com.cytedor.trade.TradeService;
import com.sdk.util.DeviceInfo;
import com.sdk.util.Logger;

import java.util.Locale;

import lib.core.util.crypto.hash.Hasher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the SDK's actions share: the app's id and key, the device, the start settings, the remote
 * service, the pending callbacks and the balance. TradeSdk is the one instance.
 */
public class AppContext {
    /**
     * Set by the constructor, so it is null until one AppContext exists and then holds the last
     * one made.
     */
    private static AppContext instance = null;

    public String appId;
    public String secretKey;
    public String imei;
    public String imsi;
    public Application context;
    public Activity activity;
    public ApiClient remoteService;
    public ICallback campaignCallback;
    public ICallback rewardCallback;
    public Bundle extraBundle;
    public String sdkUrl;
    public String campaignUrlBase;
    public String offerwallDataUrlBase;
    public DownloadQueue downloadQueue;

    Bundle settings = new Bundle();
    String billingUrlBase;
    PushManager pushManager;
    Storage storage;
    ICallback defaultCallback;
    int balance = 0;
    /**
     * Read and written only under this object's lock, together with the sessionId check.
     */
    private boolean connecting = false;

    /**
     * Values kept across runs.
     */
    public static final class Storage {
        private final SharedPreferences prefs;

        Storage(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public void put(String key, Object value) {
            // Every value is stored as a string, and null is stored as "null". get gives null only
            // for a key never put.
            prefs.edit().putString(key, String.valueOf(value)).apply();
        }

        public String get(String key) {
            return prefs.getString(key, null);
        }
    }

    protected AppContext() {
        instance = this;
    }

    public static AppContext getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void notifyCallback(ICallback callback, boolean success, Bundle result, Throwable error) {
        if (callback != null)
            callback.onResult(success, result, error);
    }

    /**
     * The bundle as a URL-encoded query, without a leading "?".
     */
    public String encodeParams(Bundle bundle) {
        // A null bundle gives null, not an empty string.
        if (bundle == null)
            return null;
        StringBuilder query = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (query.length() > 0)
                query.append('&');
            // Keys come in the bundle's keySet order, and null values become "null". Example: {a:
            // "x y"} gives "a=x%20y".
            query.append(Uri.encode(key)).append('=').append(Uri.encode(String.valueOf(bundle.get(key))));
        }
        return query.toString();
    }

    public static String getUserAgent() {
        return "TradeSDK/" + TradeService.VERSION + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    /**
     * Seconds since the epoch.
     */
    public static String getCurrentTimestamp() {
        // Example: 1700000000123 ms gives "1700000000".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static String hashString(String text) {
        // String.valueOf turns null into "null", which is hashed instead of throwing.
        return Hasher.hash(String.valueOf(text));
    }

    public Storage getStorage() {
        return storage;
    }

    public String getUserId() {
        return storage.get("UNIQUE_USER_ID");
    }

    public String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public void putLoadingExtras(Intent intent) {
        intent.putExtra(TradeActivity.EXTRA_LOADING_TITLE, settings.getString(TradeService.PARAM_LOADING_TITLE));
        intent.putExtra(TradeActivity.EXTRA_LOADING_MESSAGE, settings.getString(TradeService.PARAM_LOADING_MESSAGE));
    }

    /**
     * The charge page: the billing base, the action, then the app id and the extras as the query.
     */
    public String buildUrl(String action, Bundle extras) {
        // A copy, so the caller's extras stay unchanged. An appId among the extras is overwritten.
        Bundle params = extras == null ? new Bundle() : new Bundle(extras);
        params.putString("appId", appId);
        // The base and the action are joined directly, so the base must end with its own
        // separator.
        return billingUrlBase + action + "?" + encodeParams(params);
    }

    /**
     * Earns the reward once a session exists; a given url is opened as well.
     */
    public void runRewardAction(String id, String url, String aid, int action) {
        if (url != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        // connectSession does not wait for the session; the earn is sent straight after.
        connectSession();
        remoteService.earn(id, action, new ApiClient.JsonCallback() {
            @Override
            public void onResult(JSONObject resp) {
                updateBalance(resp);
            }
        });
    }

    /**
     * Starts a session unless one exists or is being made; the answer's session id goes to the
     * remote service.
     */
    public void connectSession() {
        // The check and the flag are set under the lock so two callers cannot both start a
        // connect. The request itself runs outside it.
        synchronized (this) {
            if (remoteService.sessionId != null || connecting)
                return;
            connecting = true;
        }
        String now = getCurrentTimestamp();
        JSONObject params = new JSONObject();
        try {
            params.put("appId", appId);
            params.put("imei", imei);
            params.put("imsi", imsi);
            params.put("timeStamp", now);
            // The auth input is appId, imei, timestamp and key, in that order; a null imei enters
            // as "null".
            params.put("auth", Hasher.hash(appId + imei + now + secretKey));
        } catch (JSONException e) {
            // A failed put is only logged, and the connect is still sent.
            Logger.logError(e);
        }
        remoteService.connect(params, new ApiClient.JsonCallback() {
            @Override
            public void onResult(JSONObject resp) {
                // A null answer leaves sessionId as it was, so a later call tries again.
                // connecting is cleared either way.
                if (resp != null) {
                    // the balance first: an earn waits for the session id, and its newer balance
                    // must not be overwritten
                    updateBalance(resp);
                    // An answer without sessionId sets it to null.
                    remoteService.sessionId = resp.optString("sessionId", null);
                }
                synchronized (AppContext.this) {
                    connecting = false;
                }
            }
        });
    }

    /**
     * Keeps the balance that an answer carries and tells the default callback.
     */
    void updateBalance(JSONObject resp) {
        // An answer without a balance changes nothing and notifies no one.
        if (resp == null || !resp.has("balance"))
            return;
        // A non-numeric balance becomes 0.
        balance = resp.optInt("balance");
        Bundle result = new Bundle();
        result.putInt("balance", balance);
        notifyCallback(defaultCallback, true, result, null);
    }

    public void completeReward(boolean success, Bundle result, Throwable error) {
        // Cleared before notifying, so the reward callback is answered at most once. A new
        // callback set during the call is kept.
        ICallback callback = rewardCallback;
        rewardCallback = null;
        notifyCallback(callback, success, result, error);
    }

    public void trackAppEvent(String appId, String data, int event) {
        try {
            JSONObject json = data == null ? new JSONObject() : new JSONObject(data);
            // An "app" already in data is kept. "action" is always overwritten.
            if (!json.has("app"))
                json.put("app", appId);
            json.put("action", event);
            remoteService.trackApp(json.toString());
        } catch (JSONException e) {
            Logger.logError(e);
        }
    }

    public JSONObject buildDeviceInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("appId", appId);
            info.put("imei", imei);
            info.put("imsi", imsi);
            info.put("deviceId", getDeviceId());
            info.put("packageId", DeviceInfo.getPackageName(context));
            info.put("appVer", DeviceInfo.getAppVersion(context));
            info.put("platform", "android");
            info.put("osVer", DeviceInfo.getOsVersion());
            info.put("model", Build.MODEL);
            info.put("screen", DeviceInfo.getScreenSize(context));
            info.put("lang", Locale.getDefault().getLanguage());
        } catch (JSONException e) {
            Logger.logError(e);
        }
        return info;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public JSONArray getInstalledPackagesJson() {
        JSONArray packages = new JSONArray();
        try {
            for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
                JSONObject json = new JSONObject();
                json.put("id", info.packageName);
                // A null versionName is sent as "null".
                json.put("ver", String.valueOf(info.versionName));
                packages.put(json);
            }
        } catch (JSONException e) {
            Logger.logError(e);
        }
        return packages;
    }
}
