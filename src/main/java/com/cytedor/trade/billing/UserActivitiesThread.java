/*
 * Fetches user activity statistics from a fixed path under appContext.sdkUrl, with params plus
 * callback=JSON_CALLBACK as the query. The callback runs exactly once on every path: with a
 * wrapper object on success, and with null on a non-200 status or when the body is not a valid
 * JSON array.
 */
package com.cytedor.trade.billing;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sdk.util.Logger;

final class UserActivitiesThread extends Thread {
    private ApiClient client;
    private final String params;
    private final AppContext appContext;
    private final ApiClient.JsonCallback callback;

    UserActivitiesThread(ApiClient client, String params, AppContext appContext, ApiClient.JsonCallback callback) {
        this.client = client;
        this.params = params;
        this.appContext = appContext;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Logger.log("params: " + params);

        String param = params + "&callback=JSON_CALLBACK";
        // params must already be encoded; for params a=1 the query is a=1&callback=JSON_CALLBACK.
        String url = appContext.sdkUrl + "api/minikit/statistics?" + param;
        Logger.log("Get User Activities:" + url);
        ApiClient.HttpResponse response = client.get(url);
        // rsp stays null unless the status is 200 and the array parses. If the array parses but
        // the put fails, rsp is an empty object instead.
        JSONObject rsp = null;
        if (response.statusCode == 200) {
            try {
                // The response is a JSON array; it is wrapped so the object callback can carry it.
                JSONArray resp = new JSONArray(response.body);
                rsp = new JSONObject();
                rsp.put("JSONArrayData", resp);
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
        callback.onResult(rsp);
    }
}
