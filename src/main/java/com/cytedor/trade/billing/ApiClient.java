/*
 * Wraps one shared HttpClient for a billing and sign-in SDK. get and post run a request with
 * redirects enabled and copy its status and body into an HttpResponse. Each endpoint method builds
 * a URL from a base address plus a path field and calls one of them, mostly on a new thread that
 * reports through a callback, so results arrive off the calling thread. sessionId is shared state:
 * earn waits on a polling thread until it is set, then appends it to the earn URL as a jsessionid
 * path parameter. Facebook login and logout build their URLs from ssoBaseUrl instead of baseUrl.
 */
package com.cytedor.trade.billing;

import android.content.Intent;
import android.os.Bundle;

import com.sdk.net.HttpClient;
import com.sdk.util.Logger;
import com.sdk.http.HttpRequest;
import android.lib.json.parser.JsonParser;
import com.cytedor.trade.Actions;
import com.cytedor.trade.TradeActivity;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiClient {
    /**
     * Holds only the status code and body copied from one request; the fields are package-private
     * so the thread classes in this package read them directly.
     */
    public static final class HttpResponse {
        int statusCode;
        String body;
    }

    /**
     * Receives a parsed JSON reply; several callers pass null on a non-200 status or on missing
     * input, so implementations must accept null.
     */
    public interface JsonCallback {
        void onResult(JSONObject resp);
    }

    /**
     * Receives a raw response body, or null when OfferwallThread gets a status other than 200.
     */
    public interface StringCallback {
        void onResult(String resp);
    }

    /**
     * Prefix for most endpoints; paths are concatenated with no separator added, so with baseUrl
     * "x/" and loginPath the URL is "x/user/login".
     */
    String baseUrl;
    /**
     * Prefix for the SMS charge and charge-check endpoints, joined directly to the path and then
     * to a raw key or parameter string.
     */
    String chargeBaseUrl;
    // The SSO address, read at start like the other bases.
    String ssoBaseUrl = "https://sso.example/";

    /**
     * Null until a session is set; volatile because runWhenSessionReady polls it from its own
     * thread while earn and BalanceRunnable read it when building URLs.
     */
    volatile String sessionId = null;

    /**
     * Every get and post goes through this one client, possibly from several worker threads at
     * once.
     */
    private HttpClient connection;

    /**
     * Field initializers such as connectPath run before this body, so an override here replaces
     * the default instead of being overwritten by it. Only the keys PathConnect, PathEarn and
     * PathGetBalance are read; a present key replaces the default even when it maps to null.
     * extras must not be null, since containsKey is called on it directly.
     */
    public ApiClient(HttpClient connection, String baseUrl, Bundle extras) {
        this.connection = connection;
        this.baseUrl = baseUrl;
        if (extras.containsKey("PathConnect"))
            this.connectPath = extras.getString("PathConnect");
        if (extras.containsKey("PathEarn"))
            this.earnPath = extras.getString("PathEarn");
        if (extras.containsKey("PathGetBalance"))
            this.balancePath = extras.getString("PathGetBalance");
    }

    /**
     * Blocks the calling thread until the body and status are read, which is why endpoint methods
     * call it from worker threads. The full URL, query string included, is written to the log.
     */
    public final HttpResponse get(String url) {
        Logger.log("GET " + url);
        HttpResponse r = new HttpResponse();
        HttpRequest hc = this.connection.get(url);
        hc.setFollowRedirects(true);
        r.body = hc.getBody();
        r.statusCode = hc.getStatusCode();
        return r;
    }

    /**
     * Same flow as get, with body sent as the request payload; the payload is logged in full next
     * to the URL.
     */
    public final HttpResponse post(String url, String body) {
        Logger.log("POST " + url + " : " + body);
        HttpResponse r = new HttpResponse();
        HttpRequest hc = this.connection.post(url, body);
        hc.setFollowRedirects(true);
        r.body = hc.getBody();
        r.statusCode = hc.getStatusCode();
        return r;
    }

    /**
     * Relative paths appended to baseUrl, except the two charge paths, which go after
     * chargeBaseUrl, and minikitCategoryPath, which OfferwallThread appends to an offerwall base.
     * connectPath, earnPath and balancePath are defaults the constructor may replace.
     */
    String locationPath = "location";
    String connectPath = "member/connect";
    private String earnPath = "trade/earn";
    String balancePath = "android/member";
    String noLoginPath = "user/nologin";
    String registerPath = "user/register";
    String loginPath = "user/login";
    String verifyUsernamePath = "user/verifyusername";
    String playerInfoPath = "user/playerInfo";
    String productStatsPath = "product/stats";
    String smsChargePath = "sdk/smsCharge";
    String checkChargePath = "sdk/checkCharge";
    String minikitCategoryPath = "api/minikit/category";
    String billingStatusPath = "sdk/stats/data";

    // Keeps posting every 5 seconds until the server answers with 200.
    final void connect(JSONObject params, final JsonCallback callback) {
        new Thread() {
            @Override
            public final void run() {
                // Each attempt serializes params again and posts it; the loop leaves only after a
                // 200, and the callback then runs once, on this worker thread.
                while (true) {
                    HttpResponse resp = post(baseUrl + connectPath, params.toString());
                    Logger.log("Connect Resp : " + resp.body + "(" + resp.statusCode + ")");
                    if (resp.statusCode == 200) {
                        JSONObject result = JsonParser.parse(resp.body);
                        callback.onResult(result);
                        break;
                    } else {
                        try {
                            Logger.log("Retry connecting");
                            sleep(5000);
                        } catch (InterruptedException e) {
                            // An interrupt during the pause is logged and the loop goes on, so
                            // interrupting this thread does not stop the retries.
                            Logger.logError(e);
                        }
                    }
                }
            }
        }.start();
    }

    // Polls every 100 ms until a session id is set, then runs the action.
    final void runWhenSessionReady(final Runnable action) {
        new Thread() {
            @Override
            public final void run() {
                // sessionId is volatile, so a session set by another thread is seen. If it never
                // becomes non-null, this thread polls forever.
                while (sessionId == null) {
                    try {
                        sleep(100);
                    } catch (InterruptedException e) {
                        Logger.logError(e);
                    }
                }
                // Rechecks the field because another thread may have changed it since the loop's
                // last read; the action then runs on this polling thread, not the caller's.
                if (sessionId != null)
                    action.run();
            }
        }.start();
    }

    /**
     * Reads sessionId at call time, so it belongs after runWhenSessionReady. With baseUrl "b/",
     * the default earnPath and session "abc" it returns "b/trade/earn;jsessionid=abc".
     */
    final String buildEarnUrl() {
        return baseUrl + earnPath + ";jsessionid=" + sessionId;
    }

    /**
     * Waits until a session exists, then posts googleId and action as a JSON object to the earn
     * URL and hands the parsed reply to callback. A non-200 reply produces no callback at all,
     * unlike billingCharge, which reports null.
     */
    public final void earn(final String googleId, final int action, final JsonCallback callback) {
        runWhenSessionReady(new Runnable() {
            @Override
            public final void run() {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("googleId", googleId);
                    obj.put("action", action);
                    Logger.log("Earn: " + obj.toString(4));
                } catch (JSONException e) {
                    Logger.logError(e);
                }
                // buildEarnUrl runs twice, once for the log and once for the request, and each
                // call reads sessionId afresh.
                Logger.log("Earn URL : " + buildEarnUrl());
                HttpResponse response = post(buildEarnUrl(), obj.toString());
                if (response.statusCode == 200) {
                    Logger.log("Earn Resp : " + response.body);
                    JSONObject resp = JsonParser.parse(response.body);
                    callback.onResult(resp);
                }
            }
        });
    }

    /**
     * Fetches chargeBaseUrl + checkChargePath + billingKey on a new thread. billingKey is appended
     * raw, with no separator or encoding, so it must carry any slash or query syntax itself. The
     * callback gets the parsed body on 200 and null on any other status.
     */
    public final void billingCharge(final String billingKey, final JsonCallback callback) {

        new Thread() {
            @Override
            public final void run() {
                String url = chargeBaseUrl + checkChargePath + billingKey;
                Logger.log("Billing Charge url:" + url);
                HttpResponse response = get(url);
                Logger.log("Billing Charge Resp : " + response.body + "(" + response.statusCode + ")");
                if (response.statusCode == 200) {
                    JSONObject resp = JsonParser.parse(response.body);
                    callback.onResult(resp);
                    return;
                }
                callback.onResult(null);
            }
        }.start();
    }

    /**
     * Sends data URL-encoded as a query parameter, with callback=JSON_CALLBACK, to a fixed
     * tracking path under appContext.sdkUrl and only logs the reply. The AppContext instance is
     * fetched on the calling thread, before the worker starts.
     */
    public final void trackApp(final String data) {
        final AppContext appContext = AppContext.getInstance();
        new Thread() {
            @Override
            public final void run() {
                Logger.log("data: " + data);
                // The one-argument URLEncoder.encode uses the platform default charset and encodes
                // a space as '+'.
                String params = "?data=" + URLEncoder.encode(data) + "&callback=JSON_CALLBACK";

                String url = appContext.sdkUrl + "api/data/wd/custom_minikit.track" + params;
                Logger.log("App Track url:" + url);
                HttpResponse response = get(url);
                if (response.statusCode == 200) {
                    Logger.log("App Track : " + response.body);
                }
            }
        }.start();
    }

    /**
     * params must already be an encoded query string; it goes after '?' unchanged. On 200 a null
     * parse result is replaced by an empty JSONObject, so null reaches the callback only on
     * another status or after the callback throws.
     */
    public final void sendUserInfo(final String params, final JsonCallback callback) {
        new Thread() {
            @Override
            public final void run() {
                Logger.log("params: " + params);

                String url = baseUrl + playerInfoPath + "?" + params;
                Logger.log("Send user info data:" + url);
                HttpResponse response = get(url);
                if (response.statusCode == 200) {
                    JSONObject resp = JsonParser.parse(response.body);
                    if (resp == null) {
                        resp = new JSONObject();
                    }
                    // If the callback throws, the error is logged and control falls through, so
                    // the callback is invoked a second time with null.
                    try {
                        callback.onResult(resp);
                        return;
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                }
                callback.onResult(null);
            }
        }.start();
    }

    /**
     * Same flow as sendUserInfo, against productStatsPath, including the empty-object substitute
     * for a null parse.
     */
    public final void sendProductStats(final String params, final JsonCallback callback) {
        new Thread() {
            @Override
            public final void run() {
                Logger.log("params: " + params);

                String url = baseUrl + productStatsPath + "?" + params;
                Logger.log("Send product stats data:" + url);
                HttpResponse response = get(url);
                if (response.statusCode == 200) {
                    JSONObject resp = JsonParser.parse(response.body);
                    if (resp == null) {
                        resp = new JSONObject();
                    }
                    // As in sendUserInfo, a throwing callback is logged and then called again with
                    // null.
                    try {
                        callback.onResult(resp);
                        return;
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                }
                callback.onResult(null);
            }
        }.start();
    }

    /**
     * Each of the four SSO calls starts its own thread class, which posts params to a user path
     * tagged with the current appId and reports the parsed reply or null.
     */
    final void callSsoConnect(JSONObject params, JsonCallback callback) {
        new SsoConnectThread(this, AppContext.getInstance(), params, callback).start();
    }

    final void callSsoRegister(JSONObject params, JsonCallback callback) {
        new SsoRegisterThread(this, AppContext.getInstance(), params, callback).start();
    }

    final void callSsoLogin(JSONObject params, JsonCallback callback) {
        new SsoLoginThread(this, AppContext.getInstance(), params, callback).start();
    }

    final void callSsoCheck(JSONObject params, JsonCallback callback) {
        new SsoCheckThread(this, AppContext.getInstance(), params, callback).start();
    }

    /**
     * Unlike the SSO calls above, this builds the logout URL from ssoBaseUrl, appending params raw
     * after '?'.
     */
    final void callFacebookLogout(String params, GameSdk.ShareCallback listener) {
        new FacebookLogoutThread(this, ssoBaseUrl + "sso/0.1/logout?" + params, listener).start();
    }

    /**
     * GETs the SSO login URL on a new thread and maps the JSON reply to one listener state. A
     * thirdUrl key opens TradeActivity with that URL and reports RELOGIN, a source key reports
     * SUCC with the whole reply as a string, and an error key or any other shape reports FAILED.
     * Keys are tested in that order, so a reply holding both thirdUrl and error counts as RELOGIN.
     */
    public final void facebookLogin(String params, final OverlayManager.OverlayListener listener) {
        try {
            final AppContext appContext = AppContext.getInstance();
            final String url = ssoBaseUrl + "sso/0.1/login?" + params;
            Logger.log("facebook Login url : " + url);
            new Thread() {
                @Override
                public final void run() {
                    HttpResponse response = get(url);
                    Logger.log("facebook Login Resp : " + response.body + "(" + response.statusCode + ")");
                    if (response.statusCode == 200) {
                        String resp = response.body;
                        Logger.log("sdk facebook login rsp" + resp);
                        if (resp == null) {
                            listener.onResult(Actions.SDK_STATE_FACEBOOK_LOGIN_FAILED, "");
                            return;
                        }

                        // Any exception here, including a parse that yields no object, is logged
                        // and falls through to the FAILED report after this block; a listener that
                        // throws inside is thus called a second time.
                        try {
                            JSONObject rspObj = JsonParser.parse(resp);
                            if (rspObj.has("thirdUrl")) {
                                String thirdUrl = rspObj.getString("thirdUrl");
                                // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is
                                // called from a non-Activity context; setting it lets whatever
                                // context appContext holds launch the activity.
                                Intent intent = new Intent(appContext.context, TradeActivity.class);
                                intent.putExtra("Url", thirdUrl);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                appContext.putLoadingExtras(intent);
                                appContext.context.startActivity(intent);

                                listener.onResult(Actions.SDK_STATE_FACEBOOK_LOGIN_RELOGIN, "");
                            } else if (rspObj.has("error")) {
                                listener.onResult(Actions.SDK_STATE_FACEBOOK_LOGIN_FAILED, "");
                            } else if (rspObj.has("source")) {
                                listener.onResult(Actions.SDK_STATE_FACEBOOK_LOGIN_SUCC, rspObj.toString());
                            } else {
                                listener.onResult(Actions.SDK_STATE_FACEBOOK_LOGIN_FAILED, "");
                            }
                            return;
                        } catch (Exception e) {
                            Logger.logError(e);
                        }
                    }

                    listener.onResult(Actions.SDK_STATE_FACEBOOK_LOGIN_FAILED, "");
                }
            }.start();
        } catch (Exception e) {
            // Catches failures while preparing the URL or starting the thread; errors inside run
            // are handled within run.
            Logger.logError(e);
            listener.onResult(Actions.SDK_STATE_FACEBOOK_LOGIN_FAILED, "");
        }
    }
}
