/*
 * Reports logout success to the caller as soon as any reply arrives. A null reply produces no
 * callback at all, so the caller gets no result.
 */
package com.cytedor.trade.billing;

import com.cytedor.trade.ICallback;

import org.json.JSONObject;

final class SsoLogoutCallback implements ApiClient.JsonCallback {
    private final AppContext ctx;
    private final ICallback callback;

    SsoLogoutCallback(UserInfo userInfo, AppContext ctx, ICallback callback) {
        this.ctx = ctx;
        this.callback = callback;
    }

    @Override
    public void onResult(JSONObject json) {
    	if(json != null) {
			ctx.notifyCallback(callback, true, null, null);
    	}
    }

}
