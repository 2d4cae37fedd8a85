/*
 * GETs baseUrl + locationPath on a worker thread, with no session parameter, and passes the parsed
 * reply to callback on 200.
 */
package com.cytedor.trade.billing;

import org.json.JSONObject;

import com.sdk.util.Logger;
import android.lib.json.parser.JsonParser;

final class LocationThread extends Thread {
    private ApiClient client;
    private final ApiClient.JsonCallback callback;

    LocationThread(ApiClient client, ApiClient.JsonCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public final void run() {
        ApiClient.HttpResponse response = client.get(client.baseUrl + client.locationPath);
        Logger.log("Location Resp : " + response.body + "(" + response.statusCode + ")");
        if (response.statusCode == 200) {
            JSONObject resp = JsonParser.parse(response.body);
            callback.onResult(resp);
        } else {
            // On failure the callback is not invoked; the thread only pauses before ending.
            try {
                // The pause only delays the end of this thread; nothing here repeats the request.
                sleep(2000);
            } catch (InterruptedException e) {
                Logger.logError(e);
            }
        }
    }
}
