/*
 * Reports billing status on a worker thread by GETting baseUrl + billingStatusPath with params as
 * the query string. The callback gets the parsed body on 200 and null on any other status.
 */
package com.cytedor.trade.billing;

import org.json.JSONObject;

import com.sdk.util.Logger;
import android.lib.json.parser.JsonParser;

final class ReportBillingThread extends Thread {
    private ApiClient client;
    private final String params;
    private final ApiClient.JsonCallback callback;

    ReportBillingThread(ApiClient client, String params, ApiClient.JsonCallback callback) {
        this.client = client;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public final void run() {

        // params goes after '?' exactly as given, so it must already be URL-encoded.
        String url = client.baseUrl + client.billingStatusPath + "?" + params;
        Logger.log("reportBillingStatus url:" + url);
        ApiClient.HttpResponse response = client.get(url);
        Logger.log("reportBillingStatus Resp : " + response.body + "(" + response.statusCode + ")");
        if (response.statusCode == 200) {
            JSONObject resp = JsonParser.parse(response.body);
            callback.onResult(resp);
        } else {
            callback.onResult(null);
        }
    }
}
