/*
 * Handles the SSO login reply. A reply carrying an id is a success: it is saved as the stored user
 * id, the shared UserInfo is marked logged in, the caller is told, and the overlay is sent a login
 * event with the entered password. A reply without an id is a failure, carrying the server's error
 * code or "0".
 */
package com.cytedor.trade.billing;

import android.os.Bundle;

import com.cytedor.trade.ICallback;
import com.sdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

final class SsoLoginCallback implements ApiClient.JsonCallback {
    private final AppContext ctx;
    private final ICallback callback;
    private final String password;
	private UserInfo userInfo;

    SsoLoginCallback(UserInfo userInfo, AppContext ctx, ICallback callback, String password) {
    	this.userInfo = userInfo;
        this.ctx = ctx;
        this.callback = callback;
        this.password = password;
    }

    @Override
    public void onResult(JSONObject json) {
    	Bundle extras = new Bundle();
    	if(json == null) {
    		// default error
    		extras.putString("error_code", "0");
    		ctx.notifyCallback(callback, false, extras, null);
    	}
    	else {
            try {
    	        Logger.log("SsoLogin Result : " + json.toString(4));
            	
				// Only the presence of id decides success. Both id and username are turned into
				// strings with "" +, so numeric ids work too.
				if(json.has("id")) {
					String userId = "" + json.get("id");
					String userName = "";
					if(json.has("username")) {
						userName = "" + json.get("username");
					}
					// save the result
					extras.putString("user_id", userId);
					extras.putString("user_name", userName);
					extras.putString("extra", json.toString());
					
					// save user id to storage
                    UserInfo.saveUserId(userId);
                    // loggedIn lets UserInfo.getUserId read the stored id from AppContext instead
                    // of falling back to the overlay account.
                    userInfo.loggedIn = true;
					ctx.notifyCallback(callback, true, extras, null);

					// sync with overlay
					if(userInfo.overlay != null) {
						Bundle ext = new Bundle();
						ext.putString("sid", userId);
						ext.putString("id", userName);
						ext.putString("pw", password);
						if(json.has("loginKey")) {
							ext.putString("loginKey", json.getString("loginKey"));
						}
						userInfo.overlay.notifyEvent("login", ext);
					}
				}
				else {
					if(json.has("error")) {
						extras.putString("error_code", json.getString("error"));
					}
					else {
						extras.putString("error_code", "0");
					}
					// The whole raw reply is attached as extra, so callers can read fields this
					// handler ignores.
					extras.putString("extra", json.toString());
					ctx.notifyCallback(callback, false, extras, null);
				}
			}
            catch(JSONException ex) {
            	Logger.log(ex);
            	extras.putString("error_code", "0");
				ctx.notifyCallback(callback, false, extras, null);
            }
    	}
    }

}
