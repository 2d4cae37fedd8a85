/*
 * Requests an SMS charge on a worker thread by GETting chargeBaseUrl + smsChargePath + params,
 * then hands the parsed body, or null on a non-200 status, to callback.
 */
package com.cytedor.trade.billing;

import org.json.JSONObject;

import com.sdk.util.Logger;
import android.lib.json.parser.JsonParser;

final class SmsChargeThread extends Thread {
    private ApiClient client;
    private final String params;
    private final ApiClient.JsonCallback callback;

    SmsChargeThread(ApiClient client, String params, ApiClient.JsonCallback callback) {
        this.client = client;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public final void run() {

        // No '?' or slash is inserted, so params must begin with whatever separator the path
        // expects.
        String url = client.chargeBaseUrl + client.smsChargePath + params;
        Logger.log("SMS Charge url:" + url);
        ApiClient.HttpResponse response = client.get(url);
        Logger.log("SMS Charge Resp : " + response.body + "(" + response.statusCode + ")");
        if (response.statusCode == 200) {
            JSONObject resp = JsonParser.parse(response.body);
            callback.onResult(resp);
        } else {
            callback.onResult(null);
        }
    }
}
