/*
 * Handles the SSO registration reply; a successful registration also logs the user in. A reply
 * with an id stores it through UserInfo.saveUserId, sets loggedIn, and sends user_id, user_name
 * and the raw reply to the caller. When an overlay exists, it also sends the overlay a login event
 * with the id, name, password and optional loginKey. A reply without an id, a null reply or a
 * parse error reports failure, with error_code taken from the reply or set to "0".
 */
package com.cytedor.trade.billing;

import android.os.Bundle;

import com.cytedor.trade.ICallback;
import com.sdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

final class SsoRegisterCallback implements ApiClient.JsonCallback {
    private final AppContext ctx;
    private final ICallback callback;
    private final String password;
	private UserInfo userInfo;

    SsoRegisterCallback(UserInfo userInfo, AppContext ctx, ICallback callback, String password) {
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
    	        Logger.log("SsoRegister Result : " + json.toString(4));
            	
				// Only the presence of id marks success. For example, {"id":42} yields user_id
				// "42" and user_name "".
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
                    userInfo.loggedIn = true;
					ctx.notifyCallback(callback, true, extras, null);

					// sync with overlay
					if(userInfo.overlay != null) {
						Bundle ext = new Bundle();
						ext.putString("sid", userId);
						// The overlay's id key carries the user name, while sid carries the server
						// id.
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
