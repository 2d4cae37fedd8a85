/*
 * Turns the remote reply to a "checkcharge/" request into a callback bundle that always carries
 * the track id. A null reply, or one without "status", fails with a server error code. Otherwise
 * the call succeeds and "result_check_charge" holds the verdict.
 */
package com.cytedor.trade.billing;

import android.os.Bundle;

import com.cytedor.trade.Actions;
import com.cytedor.trade.ICallback;
import com.sdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

final class ChargeResponseHandler implements ApiClient.JsonCallback {

    private final AppContext app;

    private final ICallback callback;
    private final String trackId;


    ChargeResponseHandler(ChargeActions chargeActions, final String trackId, AppContext app, final ICallback callback) {
        this.trackId = trackId;
        this.app = app;
        this.callback = callback;
    }

    @Override
    public void onResult(JSONObject response) {
        String status;
        Bundle result = new Bundle();
        result.putString("track_id", trackId);
        if (response == null) {
            result.putInt("error_code", Actions.BILLING_CC_SERVER_ERROR);
            Logger.debug("Billing Charge response null");
            this.app.notifyCallback(this.callback, false, result, null);
            return;
        }
        Logger.debug("Billing Charge response :" + response.toString());
        if (response.has("status")) {
            status = "";
            try {
                status = response.getString("status");
            } catch (JSONException e) {
                Logger.error(e);
            }
            // Status "0" means recheck, "1" means success, and anything else is a failed charge,
            // including the empty string left when getString throws. All three are delivered with
            // success true.
            if (status.equals("0")) {
                result.putInt("result_check_charge", Actions.BILLING_CC_NEED_RECHECK);
            } else if (status.equals("1")) {

                result.putInt("result_check_charge", Actions.BILLING_CC_SUCCESS);
            } else {
                result.putInt("result_check_charge", Actions.BILLING_CC_FAILED);
            }
            this.app.notifyCallback(this.callback, true, result, null);
        } else {
            result.putInt("error_code", Actions.BILLING_CC_SERVER_ERROR);
            this.app.notifyCallback(this.callback, false, result, null);
        }
    }
}
