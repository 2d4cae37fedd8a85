// Stand-in for the SDK's remote servers (API, charge, billing, campaign, offerwall data, SDK, SSO and page
// hosts): one local HTTP server that answers the client's paths from state kept in memory.
package com.cytedor.server;

import static com.cytedor.server.Reply.error;
import static com.cytedor.server.Reply.json;
import static com.cytedor.server.Reply.link;
import static com.cytedor.server.Reply.page;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every URL base of the SDK points here, so requests are told apart by path alone. All state sits behind
 * this object's lock; answers are built under it and sent after it, so parallel requests work.
 */
public class SdkServer {
    public static final String BAD_AUTH = "101";
    public static final String NAME_TAKEN = "102";
    public static final String BAD_LOGIN = "103";
    public static final String UNKNOWN_APP = "104";
    public static final String BAD_REQUEST = "105";
    public static final String UNKNOWN_SESSION = "106";

    /** An account of one app: a device (guest) account, which has no password, or a registered one. */
    private static final class Account {
        long id;
        String username;
        String password;
        String loginKey;
        long balance;
    }

    private final HttpServer server;
    private ExecutorService pool;
    private long nextId = 10001;
    private final Map<String, String> secrets = new HashMap<String, String>();
    private final Map<String, Account> users = new HashMap<String, Account>();     // appId + "\n" + username
    private final Map<String, Account> devices = new HashMap<String, Account>();   // appId + "\n" + imei
    private final Map<String, Account> sessions = new HashMap<String, Account>();
    private final Set<String> paid = new HashSet<String>();
    private final Set<String> campaigns = new HashSet<String>();
    private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    private final List<JSONObject> tracked = new ArrayList<JSONObject>();
    private final Map<String, JSONObject> fbProfiles = new HashMap<String, JSONObject>(); // by device key
    private final Set<String> fbSignedIn = new HashSet<String>();                           // device keys
    private final Map<String, List<Map<String, String>>> received = new HashMap<String, List<Map<String, String>>>();

    public SdkServer(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    public void start() {
        pool = Executors.newFixedThreadPool(8);
        server.setExecutor(pool);
        server.start();
    }

    public void stop() {
        server.stop(0);
        if (pool != null)
            pool.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public synchronized void addApp(String appId, String secret) {
        secrets.put(appId, secret);
    }

    public synchronized void markPaid(String trackId) {
        paid.add(trackId);
    }

    public synchronized void addCampaign(String campaignId) {
        campaigns.add(campaignId);
    }

    public synchronized void addFile(String name, byte[] data) {
        files.put(name, data.clone());
    }

    /** Parameters of each request on path (no leading "/", no ";jsessionid="), oldest first. */
    public synchronized List<Map<String, String>> received(String path) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        List<Map<String, String>> list = received.get(path.startsWith("/") ? path.substring(1) : path);
        if (list != null) {
            for (Map<String, String> m : list)
                out.add(new LinkedHashMap<String, String>(m));
        }
        return out;
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/"))
                path = path.substring(1);
            String session = null;
            int semi = path.indexOf(";jsessionid=");
            if (semi >= 0) {
                session = path.substring(semi + ";jsessionid=".length());
                path = path.substring(0, semi);
            }
            Map<String, String> p = new LinkedHashMap<String, String>();
            parseQuery(ex.getRequestURI().getRawQuery(), p);
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            JSONObject o = body.startsWith("{") ? jsonOrNull(body) : null; // broken JSON counts as no body
            if (o != null) {
                Iterator<String> keys = o.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    p.put(k, String.valueOf(o.get(k)));
                }
            } else if (!body.startsWith("{")) {
                parseQuery(body, p); // a form body, if any
            }
            reply = answer(ex.getRequestMethod(), path, session, p);
        } catch (Exception e) {
            reply = Reply.text(400, "application/json", "{\"error\":\"" + BAD_REQUEST + "\"}");
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(reply.body);
            os.close();
        }
        ex.close();
    }

    private synchronized Reply answer(String method, String path, String session, Map<String, String> p)
            throws Exception {
        List<Map<String, String>> list = received.get(path);
        if (list == null) {
            list = new ArrayList<Map<String, String>>();
            received.put(path, list);
        }
        list.add(new LinkedHashMap<String, String>(p));

        String appId = p.get("appId");
        String secret = appId == null ? null : secrets.get(appId);
        String device = appId + "\n" + p.get("imei");

        if (path.equals("user/nologin") || path.equals("user/register") || path.equals("user/login")
                || path.equals("user/verifyusername")) {
            return secret == null ? error(UNKNOWN_APP) : user(path, secret, p, device);
        }
        if (path.equals("user/playerInfo")) {
            return secret == null ? error(UNKNOWN_APP) : json(200, new JSONObject().put("status", 1));
        }
        if (path.equals("member/connect")) {
            if (secret == null)
                return json(403, new JSONObject().put("error", UNKNOWN_APP));
            if (!md5(appId + p.get("imei") + p.get("timeStamp") + secret).equals(p.get("auth")))
                return json(403, new JSONObject().put("error", BAD_AUTH));
            Account a = deviceAccount(appId, device);
            String id = UUID.randomUUID().toString().replace("-", "");
            sessions.put(id, a);
            return json(200, new JSONObject().put("sessionId", id).put("balance", a.balance));
        }
        if (path.equals("trade/earn") || path.equals("android/member")) {
            Account a = session == null ? null : sessions.get(session);
            if (a == null)
                return json(403, new JSONObject().put("error", UNKNOWN_SESSION));
            if (path.equals("android/member"))
                return json(200, new JSONObject().put("balance", a.balance));
            a.balance += Long.parseLong(p.get("action"));
            return json(200, new JSONObject().put("balance", a.balance).put("googleId", p.get("googleId")));
        }
        if (path.equals("sdk/checkCharge") || path.equals("sdk/smsCharge")) {
            if (secret == null)
                return json(200, new JSONObject().put("status", "-1").put("error", UNKNOWN_APP));
            String sms = path.equals("sdk/smsCharge") ? p.get("sms") : "";
            if (!md5(appId + secret + p.get("trackId") + sms + p.get("timeStamp")).equals(p.get("code")))
                return json(200, new JSONObject().put("status", "-1").put("error", BAD_AUTH));
            return json(200, new JSONObject().put("status", paid.contains(p.get("trackId")) ? "1" : "0"));
        }
        if (path.equals("sdk/stats/data")) {
            if (secret == null)
                return json(200, new JSONObject().put("status", 0).put("error", UNKNOWN_APP));
            String auth = md5(p.get("imei") + p.get("timeStamp") + secret + p.get("trackId") + p.get("chargeId"));
            if (!auth.equals(p.get("auth")))
                return json(200, new JSONObject().put("status", 0).put("error", BAD_AUTH));
            return json(200, new JSONObject().put("status", 1));
        }
        if (path.startsWith("charge/") && method.equals("GET")) {
            String chargeId = path.substring("charge/".length());
            String query = "?track_id=" + str(p.get("track_id")) + "&charge_id=" + chargeId;
            return page("Charge " + chargeId, link("result://success" + query, "Pay")
                    + link("result://error" + query, "Cancel"));
        }
        if (path.startsWith("campaigns.back/") && path.endsWith("/api/check")) {
            String campaignId = path.substring("campaigns.back/".length(), path.length() - "/api/check".length());
            String uid = str(p.get("campaign_uid"));
            boolean known = campaigns.contains(campaignId);
            return json(200, new JSONObject().put("result_check_campaign", known ? 1 : 0)
                    .put("campaign_code", known ? md5(campaignId + uid) : "")
                    .put("campaign_id", campaignId).put("campaign_uid", uid)
                    .put("campaign_data", str(p.get("campaign_data"))));
        }
        if (path.equals("api/minikit/category"))
            return category(p);
        if (path.startsWith("files/")) {
            byte[] data = files.get(path.substring("files/".length()));
            if (data == null)
                return json(404, new JSONObject().put("error", BAD_REQUEST));
            return new Reply(200, "application/octet-stream", data);
        }
        if (path.equals("api/data/wd/custom_minikit.track")) {
            JSONObject data = jsonOrNull(str(p.get("data")));
            if (data == null)
                return json(200, new JSONObject().put("status", 0).put("error", BAD_REQUEST));
            tracked.add(data);
            return json(200, new JSONObject().put("status", 1));
        }
        if (path.equals("api/minikit/statistics")) {
            JSONArray out = new JSONArray();
            for (JSONObject data : tracked) {
                if (p.get("app") == null || p.get("app").equals(data.optString("app", null)))
                    out.put(data);
            }
            return Reply.text(200, "application/json", out.toString());
        }
        if (path.startsWith("sso/0.1/"))
            return facebook(path.substring("sso/0.1/".length()), secret, p, device);
        if (method.equals("GET"))
            return page(path, link("result://close", "Close"));
        return json(404, new JSONObject().put("error", BAD_REQUEST));
    }

    private Reply user(String path, String secret, Map<String, String> p, String device) throws JSONException {
        String appId = p.get("appId");
        String name = p.get("username");
        String password = p.get("password");
        if (path.equals("user/verifyusername")) {
            if (!md5(secret + name + p.get("timeStamp")).equals(p.get("auth")))
                return error(BAD_AUTH);
            return json(200, new JSONObject().put("result", users.containsKey(appId + "\n" + name) ? 1 : 0));
        }
        String signed = p.get("ua") + p.get("screen") + secret + p.get("imei");
        if (!path.equals("user/nologin"))
            signed += name + password;
        if (!md5(signed + p.get("timeStamp")).equals(p.get("auth")))
            return error(BAD_AUTH);

        Account a;
        JSONObject r = new JSONObject();
        if (path.equals("user/nologin")) {
            r.put("register", devices.containsKey(device) ? 0 : 1);
            a = deviceAccount(appId, device);
        } else if (path.equals("user/register")) {
            if (name == null || name.length() == 0 || password == null)
                return error(BAD_REQUEST);
            if (users.containsKey(appId + "\n" + name))
                return error(NAME_TAKEN);
            a = new Account();
            a.id = nextId++;
            a.username = name;
            a.password = password;
            users.put(appId + "\n" + name, a);
        } else {
            a = users.get(appId + "\n" + name);
            if (a == null || a.password == null || !a.password.equals(password))
                return error(BAD_LOGIN);
        }
        a.loginKey = UUID.randomUUID().toString();
        return json(200, r.put("id", a.id).put("username", a.username).put("loginKey", a.loginKey));
    }

    /** The device's guest account, made on first use; its name counts as taken for registration. */
    private Account deviceAccount(String appId, String device) {
        Account a = devices.get(device);
        if (a == null) {
            a = new Account();
            do {
                a.id = nextId++;
                a.username = "guest" + a.id;
            } while (users.containsKey(appId + "\n" + a.username));
            devices.put(device, a);
            users.put(appId + "\n" + a.username, a);
        }
        return a;
    }

    private Reply category(Map<String, String> p) throws Exception {
        int pageNo = Math.max(1, number(p.get("pageno"), 1));
        int pageSize = Math.max(1, number(p.get("pagesize"), 20));
        List<String> names = new ArrayList<String>(files.keySet());
        JSONArray apps = new JSONArray();
        for (int i = (pageNo - 1) * pageSize; i < names.size() && i < pageNo * pageSize; i++) {
            String name = names.get(i);
            int dot = name.lastIndexOf('.');
            apps.put(new JSONObject().put("id", dot > 0 ? name.substring(0, dot) : name)
                    .put("url", baseUrl() + "files/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20"))
                    .put("size", files.get(name).length));
        }
        return json(200, new JSONObject().put("pageno", pageNo).put("pagesize", pageSize)
                .put("total", names.size()).put("apps", apps));
    }

    /** The SSO host's Facebook paths: login (profile or sign-in page URL), the sign-in page, logout. */
    private Reply facebook(String what, String secret, Map<String, String> p, String device) throws Exception {
        String appId = p.get("appId");
        if (what.equals("login")) {
            if (secret == null)
                return error(UNKNOWN_APP);
            if (!"facebook".equals(p.get("thirdType")))
                return error(BAD_REQUEST);
            if (fbSignedIn.contains(device))
                return json(200, fbProfiles.get(device));
            return json(200, new JSONObject().put("thirdUrl", baseUrl() + "sso/0.1/facebook?appId="
                    + URLEncoder.encode(appId, "UTF-8") + "&imei=" + URLEncoder.encode(str(p.get("imei")), "UTF-8")));
        }
        if (what.equals("facebook")) {
            JSONObject result;
            if (secret == null) {
                result = new JSONObject().put("error", UNKNOWN_APP);
            } else {
                result = fbProfiles.get(device);
                if (result == null) {
                    long n = nextId++;
                    result = new JSONObject().put("source", "facebook").put("uid", "fb" + n)
                            .put("name", "Facebook User " + n).put("thirdName", "fbuser" + n)
                            .put("email", "fb" + n + "@facebook.example")
                            .put("profilePicLink", baseUrl() + "sso/0.1/picture?uid=fb" + n);
                    fbProfiles.put(device, result);
                }
                fbSignedIn.add(device);
            }
            return page("Facebook sign-in",
                    link("login://" + URLEncoder.encode(result.toString(), "UTF-8"), "Continue"));
        }
        if (what.equals("logout")) {
            if (secret == null)
                return json(200, new JSONObject().put("status", 0).put("error", UNKNOWN_APP));
            String ssoId = str(p.get("ssoId"));
            String auth = md5(appId + p.get("timeStamp") + ssoId + "facebook" + secret);
            if (!auth.equals(p.get("auth")))
                return json(200, new JSONObject().put("status", 0).put("error", BAD_AUTH));
            for (String key : fbSignedIn) {
                if (key.startsWith(appId + "\n") && ssoId.equals(fbProfiles.get(key).optString("uid"))) {
                    fbSignedIn.remove(key);
                    return json(200, new JSONObject().put("status", 1));
                }
            }
            return json(200, new JSONObject().put("status", 0));
        }
        return page("sso/0.1/" + what, link("result://close", "Close"));
    }

    private static JSONObject jsonOrNull(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    private static int number(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parseQuery(String query, Map<String, String> into) {
        if (query == null)
            return;
        for (String pair : query.split("&")) {
            if (pair.length() == 0)
                continue;
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s; // not valid percent-encoding: taken as sent
        }
    }

    public static void main(String[] args) {
        SdkServer s = new SdkServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.addApp(args.length > 1 ? args[1] : "YOUR_APP_ID", args.length > 2 ? args[2] : "YOUR_APP_KEY");
        s.start();
        // The server's threads are not daemons, so the process keeps serving after main returns.
        System.out.println(s.baseUrl());
    }
}
