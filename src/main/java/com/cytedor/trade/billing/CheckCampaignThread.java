/*
 * Checks a campaign on a worker thread: it reads the id, uid and data from a Bundle, builds a
 * check URL under appContext.campaignUrlBase and GETs it through ApiClient.get. Every branch
 * invokes the callback once, with the parsed body on 200 and null otherwise.
 */
package com.cytedor.trade.billing;

import android.os.Bundle;

import java.net.URLEncoder;

import org.json.JSONObject;

import com.sdk.util.Logger;
import android.lib.json.parser.JsonParser;

final class CheckCampaignThread extends Thread {
    private ApiClient client;
    private final Bundle bundle;
    private final AppContext appContext;
    private final ApiClient.JsonCallback callback;

    CheckCampaignThread(ApiClient client, Bundle bundle, AppContext appContext, ApiClient.JsonCallback callback) {
        this.client = client;
        this.bundle = bundle;
        this.appContext = appContext;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // All three campaign keys must be present. If any is missing, the callback gets null.
        if (bundle != null && bundle.containsKey("campaign_id") &&
                bundle.containsKey("campaign_uid") &&
                bundle.containsKey("campaign_data")) {
            String campaignId = bundle.getString("campaign_id");
            String campaignUid = bundle.getString("campaign_uid");
            String campaignData = bundle.getString("campaign_data");
            // Only campaignData is URL-encoded, and it is left out when its key maps to null; uid
            // u1 and data "a b" give campaign_uid=u1&campaign_data=a+b.
            String params = "campaign_uid=" + campaignUid;
            if (campaignData != null) {
                campaignData = URLEncoder.encode(campaignData);
                params += "&campaign_data=" + campaignData;
            }

            // The pieces are joined with no extra slash after the base: base "c/" and id 7 give
            // c/campaigns.back/7/api/check?campaign_uid=u1.
            String url = appContext.campaignUrlBase + "campaigns" + ".back" + "/" + campaignId + "/api/check" + "?" + params;
            Logger.log("Check Campaign url:" + url);
            ApiClient.HttpResponse response = client.get(url);
            Logger.log("Check Campaign Resp : " + response.body + "(" + response.statusCode + ")");
            if (response.statusCode == 200) {
                JSONObject resp = JsonParser.parse(response.body);
                callback.onResult(resp);
            } else {
                callback.onResult(null);
            }

        } else {
            callback.onResult(null);
        }
    }
}
