/*
 * Fetches the member balance as a Runnable: it GETs baseUrl + balancePath with the session as a
 * jsessionid path parameter and hands the parsed body to callback. It runs on whichever thread
 * executes it and reads sessionId at that moment.
 */
package com.cytedor.trade.billing;

import org.json.JSONObject;

import com.sdk.util.Logger;
import android.lib.json.parser.JsonParser;

final class BalanceRunnable implements Runnable {
    private ApiClient client;
    private final ApiClient.JsonCallback callback;

    BalanceRunnable(ApiClient client, ApiClient.JsonCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // A null sessionId makes the URL end in ";jsessionid=null", and a non-200 reply invokes no
        // callback.
        ApiClient.HttpResponse response = client.get(client.baseUrl + client.balancePath + ";jsessionid=" + client.sessionId);
        if (response.statusCode == 200) {
            Logger.log("GetBalance Resp : " + response.body);
            JSONObject result = JsonParser.parse(response.body);
            callback.onResult(result);
        }
    }
}
