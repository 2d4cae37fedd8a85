/*
 * Discards the server reply; used where a request is sent without reporting back.
 */
package com.cytedor.trade.billing;

import org.json.JSONObject;

final class SsoNoopCallback implements ApiClient.JsonCallback {
    SsoNoopCallback(UserInfo userInfo) {
    	
    }

    @Override
    public void onResult(JSONObject json) {
        
    }

}
