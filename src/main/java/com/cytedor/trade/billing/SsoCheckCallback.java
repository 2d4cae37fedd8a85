/*
 * Turns the server reply to a username-existence check into a Bundle for the caller's ICallback,
 * delivered through AppContext.notifyCallback.
 */
package com.cytedor.trade.billing;

import android.os.Bundle;

import com.cytedor.trade.ICallback;
import com.sdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

final class SsoCheckCallback implements ApiClient.JsonCallback {
    private final AppContext ctx;
    private final ICallback callback;

    SsoCheckCallback(UserInfo userInfo, AppContext ctx, ICallback callback) {
        this.ctx = ctx;
        this.callback = callback;
    }

    @Override
    public void onResult(JSONObject json) {
    	Bundle extras = new Bundle();
    	// A null reply and a JSONException both report failure with error_code "0", so callers see
    	// one shape for transport errors and parse errors.
    	if(json == null) {
    		// default error
    		extras.putString("error_code", "0");
    		ctx.notifyCallback(callback, false, extras, null);
    	}
    	else {
            try {
    	        Logger.log("SsoCheck Result : " + json.toString(4));
            	
				if(json.has("error")) {
					extras.putString("error_code", json.getString("error"));
				}
				int result = json.getInt("result");
				// Any nonzero result counts as existing; for example, result 2 gives exists=true.
				// A reply that carries an error field still reports success as long as result
				// parses.
				extras.putBoolean("exists", (result == 0) ? false : true);
				ctx.notifyCallback(callback, true, extras, null);
			}
            catch(JSONException ex) {
            	Logger.log(ex);
            	extras.putString("error_code", "0");
				ctx.notifyCallback(callback, false, extras, null);
            }
    	}
    }

}
