/*
 * Fetches offerwall category data as a raw string: params plus callback=JSON_CALLBACK becomes the
 * query for offerwallDataUrlBase + minikitCategoryPath. On 200 the body goes to listener unparsed,
 * and on any other status listener gets null.
 */
package com.cytedor.trade.billing;

import com.sdk.util.Logger;

final class OfferwallThread extends Thread {
    private ApiClient client;
    private final String params;
    private final AppContext appContext;
    private final ApiClient.StringCallback listener;

    OfferwallThread(ApiClient client, String params, AppContext appContext, ApiClient.StringCallback listener) {
        this.client = client;
        this.params = params;
        this.appContext = appContext;
        this.listener = listener;
    }

    @Override
    public final void run() {
        Logger.log("params: " + params);

        // params must be an already encoded query without a leading '?'; for params a=1 the query
        // becomes a=1&callback=JSON_CALLBACK.
        String param = params + "&callback=JSON_CALLBACK";
        String url = appContext.offerwallDataUrlBase + client.minikitCategoryPath + "?" + param;
        Logger.log("Get Offerwall data:" + url);
        ApiClient.HttpResponse response = client.get(url);
        if (response.statusCode == 200) {
            try {
                // If the listener throws, the error is logged and the listener is not invoked again.
                listener.onResult(response.body);
            } catch (Exception e) {
                Logger.logError(e);
            }
            return;
        }
        listener.onResult(null);
    }
}
