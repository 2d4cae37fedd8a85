/*
 * Routes trade action strings to billing work: "earn/" runs a reward, "checkcharge/" asks the
 * remote service whether a tracked charge went through, and "charge/" opens TradeActivity at a
 * built URL and starts a status report for that charge. runWhenReady runs a store purchase through
 * PurchaseTask once the BillingHelper created in init has finished setup, so init must be called
 * first. chargeBySms sends a signed SMS charge request. reportChargeStatus keeps chargeId, trackId
 * and status as a small state machine, and dispatchAction seeds it at the start of each charge.
 */
package com.cytedor.trade.billing;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cytedor.inapp.BillingHelper;
import com.cytedor.inapp.BillingResult;
import com.cytedor.trade.Actions;
import com.cytedor.trade.ICallback;
import com.cytedor.trade.TradeActivity;
import com.cytedor.trade.TradeService;
import com.sdk.util.DeviceInfo;
import com.sdk.util.Logger;

import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import lib.core.util.crypto.hash.Hasher;

public final class ChargeActions implements Actions {
    /**
     * Created by init and read by PurchaseTask and the purchase and consume handlers to reach the
     * store; it stays null until init runs.
     */
    BillingHelper billingClient = null;

    private String  pendingTrackId = null;
    private boolean pending        = false;

    public final void setPendingState(boolean pending, String pendingTrackId) {
        this.pending = pending;
        this.pendingTrackId = pendingTrackId;
    }

    public final String getPendingTrackId() {
        return this.pendingTrackId;
    }

    public final boolean isPending() {
        return this.pending;
    }

    public final BillingHelper getBillingClient() {
        return this.billingClient;
    }

    public final boolean init(Application application) {
        this.billingClient = new BillingHelper(application, null);

        return true;
    }

    /**
     * Returns false when the action is null or matches none of the three prefixes. Every handled
     * action returns true, even when it reports failure through the callback.
     */
    public final boolean dispatchAction(String action, ICallback callback, Bundle extras) {
        AppContext app = (AppContext)TradeService.getInstance();

        if (action == null)
            return false;

        // The prefix is five characters, so "earn/bonus" runs reward action "bonus". Success is
        // reported right after, without waiting on any result.
        if (action.startsWith("earn/")) {
            String actionId = action.substring(5);
            app.runRewardAction(actionId, null, null, 1);

            app.notifyCallback(callback, true, null, null);
            return true;
        }

        if (action.startsWith("checkcharge/") == true) {
            // Missing extras and a missing "track_id" give the same error code, and in both cases
            // no request is sent.
            if (extras == null) {
                Bundle bundle = new Bundle();
                bundle.putInt("error_code", BILLING_CC_TRACKID_IS_NULL);

                app.notifyCallback(callback, false, bundle, null);
                return true;
            }

            String trackId = extras.getString("track_id");
            if (trackId == null) {
                Bundle bundle = new Bundle();
                bundle.putInt("error_code", BILLING_CC_TRACKID_IS_NULL);

                app.notifyCallback(callback, false, bundle, null);
                return true;
            }

            // The code hashes appId, secretKey, trackId and the millisecond timestamp joined in
            // that order. The secret itself never goes into the query, which carries only appId,
            // trackId, code and timeStamp.
            String timeStamp = "" + System.currentTimeMillis();
            String code = Hasher.hash(app.appId + app.secretKey + trackId + timeStamp);
            String params = "?appId=" + app.appId + "&trackId=" + URLEncoder.encode(trackId) + "&code=" + URLEncoder.encode(code) + "&timeStamp=" + timeStamp;
            ApiClient client = app.remoteService;
            if (client == null) {
                Bundle bundle = new Bundle();
                bundle.putString("track_id", trackId);
                bundle.putInt("error_code", BILLING_CC_SERVER_ERROR);

                app.notifyCallback(callback, false, bundle, null);
                return true;
            }

            try {
                // The response arrives later in ChargeResponseHandler, which tags its result with
                // this trackId. An exception while sending is reported at once as a server error.
                client.billingCharge(params, new ChargeResponseHandler(this, trackId, app, callback));
            } catch (Exception e) {
                Logger.error(e);
                Bundle bundle = new Bundle();
                bundle.putString("track_id", trackId);
                bundle.putInt("error_code", BILLING_CC_SERVER_ERROR);

                app.notifyCallback(callback, false, bundle, null);
            }
            return true;
        }

        if (action.startsWith("charge/") == false)
            return false;

        // Only one charge may be in flight: while campaignCallback is set, a second "charge/"
        // fails immediately and leaves the first one's state untouched.
        if (app.campaignCallback != null) {
            app.notifyCallback(callback, false, null, null);
            return true;
        }

        app.campaignCallback = callback;
        app.connectSession();
        setPendingState(false, null);

        // When no "track_id" is given, a random UUID is used. A caller's bundle is copied before
        // the id is added, so their object is not changed.
        if ((extras == null) || ((extras != null) && (extras.containsKey("track_id") == false))) {
            String trackId = UUID.randomUUID().toString();

            if (extras != null) {
                extras = new Bundle(extras);
                extras.putString("track_id", trackId);
            } else {
                extras = new Bundle();
                extras.putString("track_id", trackId);
            }
        }

        // "charge/" is seven characters, so "charge/gem_100" gives chargeId "gem_100". A bare
        // "charge/" gives an empty chargeId, which still counts as set for reportChargeStatus.
        this.chargeId = (action != null && action.length() > 7) ? action.substring(7) : "";
        this.trackId = extras.getString("track_id");
        // status is forced to 0, so the report of action 0 just below passes every transition
        // check. With a non-null track id, it is sent as the opening report for this charge.
        this.status = 0;

        reportChargeStatus(0, 0);

        app.extraBundle = extras;

        Intent intent = new Intent(app.context, TradeActivity.class);
        // Starting an activity from a context that is not an Activity requires this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.putLoadingExtras(intent);
        intent.putExtra("Url", app.buildUrl(action, extras));

        app.context.startActivity(intent);
        return true;
    }

    /**
     * If setup is already done, the purchase starts on the calling thread. Otherwise it starts
     * from the setup listener, and a failed setup reports false without launching anything.
     */
    public final void runWhenReady(String action, boolean isForce, ICallback callback) {
        final AppContext app = (AppContext)TradeService.getInstance();

        final PurchaseTask task = new PurchaseTask(this, app, action, isForce, callback);

        if (billingClient.isSetupDone()) {
            task.run();
        } else {
            billingClient.startSetup(new BillingHelper.OnSetupFinishedListener() {
                @Override
                public void onSetupFinished(BillingResult result) {
                    Logger.debug("Setup finished.");

                    if (!result.isSuccess()) {
                        callback.onResult(false, null, null);
                        return;
                    }

                    task.run();
                }
            });
        }
    }

    final void chargeBySms(String trackId, String sms, String check, String timeStamp, final ICallback callback) {
        AppContext app = (AppContext) TradeService.getInstance();
        // The SMS text is part of the hashed string, between trackId and timeStamp, so a different
        // message gives a different code.
        String code = Hasher.hash(app.appId + app.secretKey + trackId + sms + timeStamp);
        // sms goes through Uri.encode while the other values use URLEncoder, so a space in the SMS
        // becomes %20 rather than +.
        String params = "?appId=" + app.appId + "&trackId=" + URLEncoder.encode(trackId) + "&sms=" + Uri.encode(sms) + "&code=" + URLEncoder.encode(code) + "&timeStamp=" + timeStamp + "&check=" + URLEncoder.encode(check);
        ApiClient client = app.remoteService;
        if (client != null) {
            try {
                ApiClient.JsonCallback smsCallback = new ApiClient.JsonCallback() {

                    @Override
                    public void onResult(JSONObject response) {
                        String status;
                        if (response == null) {
                            Logger.debug("SMS Charge response null");
                            callback.onResult(false, null, null);
                        } else {
                            Logger.debug("SMS Charge response :" + response.toString());
                            if (response.has("status")) {
                                status = "";
                                try {
                                    status = response.getString("status");
                                } catch (JSONException e) {
                                    Logger.error(e);
                                }
                                // Only status "1" counts as success. Any other value, including
                                // the empty string left when getString throws, reports failure.
                                if (status.equals("1")) {
                                    callback.onResult(true, null, null);
                                } else {
                                    callback.onResult(false, null, null);
                                }
                            }
                        }
                    }
                };
                SmsChargeThread request = new SmsChargeThread(client, params, smsCallback);
                request.start();
            } catch (Exception e) {
                Logger.error(e);
                callback.onResult(false, null, null);
            }
        }
    }


    /**
     * Reporting state for the current charge: chargeId and trackId identify it, and status holds
     * the last action reported, starting at 0.
     */
    private String chargeId  = null;
    private String trackId   = null;
    private int    status    = 0;


    private void reset() {
        this.chargeId = null;
        this.trackId = null;
        this.status = 0;
    }

    /**
     * From status 0, actions 0, 1 and 2 are sent and stored as the new status. From status 1,
     * actions 3 and 4 are sent and then the state is cleared. Steps such as 1 to 1, 1 to 2, 2 to
     * 3, or any action lower than status, clear the state without sending, so later reports are
     * dropped until the next charge. Example: 0 then 1 then 3 sends all three; 0 then 2 then 3
     * sends 0 and 2, and the 3 only resets.
     */
    public final void reportChargeStatus(int action, int result) {
        AppContext app = (AppContext) TradeService.getInstance();
        Logger.debug("executeReportChargeStatus action=" + action + ", error=0, ChargeId=" + chargeId + ", trackid=" + trackId + ", status=" + status);
        if (chargeId != null && trackId != null) {
            if (action < status) {
                reset();
            } else if (status == 1 && action == 2 || status == 3 && action == 4) {
                reset();
            } else if ((action == 1 || action == 2) && status != 0) {
                reset();
            } else if ((action == 3 || action == 4) && status != 1) {
                reset();
            } else {
                status = action;
                String imei = app.imei;
                // Falls back to getDeviceId when no imei is stored or the stored one is empty.
                if (imei == null || imei.equals("")) {
                    imei = app.getDeviceId();
                }
                long ts = System.currentTimeMillis();
                Bundle params = new Bundle();
                params.putString("appId", app.appId);
                params.putString("packageId", DeviceInfo.getPackageName(app.context));
                params.putString("platform", "Android");
                params.putString("platformVer", DeviceInfo.getOsVersion());
                params.putString("sdkVersion", "1.6-2015.06.25.1");
                params.putString("imei", imei);
                params.putString("imsi", app.imsi);
                params.putString("chargeId", chargeId);
                params.putString("trackId", trackId);
                params.putInt("action", action);
                params.putString("timeStamp", String.valueOf(ts));
                // auth hashes imei, the same timestamp sent as timeStamp, secretKey, trackId and
                // chargeId, in that order.
                params.putString("auth", Hasher.hash(imei + ts + app.secretKey + trackId + chargeId));
                String url = app.encodeParams(params);

                ApiClient client = app.remoteService;
                if (client != null) {
                    try {
                        // The reply is not looked at; the report is sent and forgotten.
                        ApiClient.JsonCallback callback = new ApiClient.JsonCallback() {
                            @Override
                            public void onResult(JSONObject response) {
                            }
                        };
                        ReportBillingThread task = new ReportBillingThread(client, url, callback);
                        task.start();
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                    // A sent 3 or 4 ends the charge, so its state is cleared and any further
                    // report for it is dropped.
                    if (action == 3 || action == 4) {
                        reset();
                    }

                }

            }
        }

    }
}
