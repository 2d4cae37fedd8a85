/*
 * GETs a prebuilt logout URL on a worker thread. It reports LOGOUT_SUCC only when the reply parses
 * to an object whose status is 1. A non-200 status, a null body, a parse error or any other status
 * reports LOGOUT_FAILED.
 */
package com.cytedor.trade.billing;

import org.json.JSONObject;

import com.cytedor.trade.Actions;
import com.sdk.util.Logger;
import android.lib.json.parser.JsonParser;

final class FacebookLogoutThread extends Thread {
    private ApiClient client;
    private final String url;
    private final OverlayManager.OverlayListener listener;

    FacebookLogoutThread(ApiClient client, String url, OverlayManager.OverlayListener listener) {
        this.client = client;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public final void run() {
        ApiClient.HttpResponse response = client.get(url);
        Logger.log("facebook logout Resp : " + response.body + "(" + response.statusCode + ")");
        if (response.statusCode == 200) {
            String resp = response.body;
            Logger.log("sdk facebook logout rsp" + resp);
            if (resp == null) {
                listener.onResult(Actions.SDK_STATE_FACEBOOK_LOGOUT_FAILED, "");
                return;
            }

            // If the listener throws inside this block, the error is logged and LOGOUT_FAILED is
            // reported afterward as well.
            try {
                JSONObject rspObj = JsonParser.parse(resp);
                if (rspObj.has("status") && rspObj.getInt("status") == 1) {
                    listener.onResult(Actions.SDK_STATE_FACEBOOK_LOGOUT_SUCC, "");
                } else {
                    listener.onResult(Actions.SDK_STATE_FACEBOOK_LOGOUT_FAILED, "");
                }
                return;
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        listener.onResult(Actions.SDK_STATE_FACEBOOK_LOGOUT_FAILED, "");
    }
}
