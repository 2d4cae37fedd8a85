/*
 * Started by ApiClient.callSsoConnect, this thread posts the params object as JSON to baseUrl +
 * noLoginPath with the current appId as a query parameter. The callback gets the parsed reply on
 * 200 and null on any other status.
 */
package com.cytedor.trade.billing;

import org.json.JSONObject;

import com.sdk.util.Logger;
import android.lib.json.parser.JsonParser;

final class SsoConnectThread extends Thread {
    private ApiClient client;
    private final AppContext appContext;
    private final JSONObject params;
    private final ApiClient.JsonCallback callback;

    SsoConnectThread(ApiClient client, AppContext appContext, JSONObject params, ApiClient.JsonCallback callback) {
        this.client = client;
        this.appContext = appContext;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // appId is read from the AppContext passed in when run starts and is appended without
        // encoding.
        ApiClient.HttpResponse response = client.post(client.baseUrl + client.noLoginPath + "?appId=" + appContext.appId, params.toString());
        Logger.log("SsoConnect Resp : " + response.body + "(" + response.statusCode + ")");
        if (response.statusCode == 200) {
            JSONObject resp = JsonParser.parse(response.body);
            callback.onResult(resp);
        } else {
            callback.onResult(null);
        }
    }
}
