package com.cytedor.trade.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cytedor.trade.GameActivity;
import com.cytedor.trade.SdkTestSupport;
import com.cytedor.trade.TradeActivity;
import com.cytedor.trade.TradeService;
import com.sdk.net.HttpClient;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lib.core.util.crypto.hash.Hasher;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends SdkTestSupport {

    /**
     * These overlay values are static and outlive a test; clearing them keeps one test's app id,
     * key or player info out of the next.
     */
    @After
    public void clearOverlayStatics() {
        GameSdk.setAppId(null);
        GameSdk.setSecretKey(null);
        GameSdk.setUserInfo(null);
    }

    @Test
    public void connectGivesTheDeviceAccountAndKeepsItsId() throws Exception {
        Result r = execute("sso/connect", null);
        assertTrue(r.success);
        String id = r.bundle.getString("user_id");
        assertEquals("guest" + id, r.bundle.getString("user_name"));
        assertEquals(1, r.bundle.getInt("user_register"));
        // The user id is already set when the callback returns, but the user info only after the
        // Sso thread ends.
        assertEquals(id, TradeSdk.getInstance().getUserId());
        joinSsoThreads();
        assertEquals(id, TradeSdk.getInstance().getUserInfo().getUserId());
    }

    @Test
    public void quickLoginShowsTheLoginSuccessWithTheName() throws Exception {
        Result r = execute("sso/quick_login", null);
        assertTrue(r.success);
        Intent shown = nextStarted();
        assertEquals(GameActivity.class.getName(), shown.getComponent().getClassName());
        Robolectric.buildActivity(GameActivity.class, shown).create();
        assertEquals("Welcome, " + r.bundle.getString("user_name"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerAndLoginSignInAndTellTheOverlay() throws Exception {
        // Each test puts its own letter before the imei, since a name registered once is refused
        // the second time.
        String name = "p" + imei;
        Result reg = execute("sso/register", bundle("username", name, "password", "pw1"));
        assertTrue(reg.success);
        String id = reg.bundle.getString("user_id");
        assertEquals(name, reg.bundle.getString("user_name"));

        Result login = execute("sso/login", bundle("username", name, "password", "pw1"));
        assertTrue(login.success);
        assertEquals(id, login.bundle.getString("user_id"));
        joinSsoThreads();
        UserAccount account = GameSdk.getInstance().getAccount();
        assertEquals(id, account.getSid());
        assertEquals(name, account.getId());
        assertEquals("pw1", account.getSpw());
        // The overlay account keeps the loginKey from the login's "extra" JSON as its product id.
        assertEquals(new JSONObject(login.bundle.getString("extra")).getString("loginKey"), account.getProductId());
        assertEquals(id, TradeSdk.getInstance().getUserInfo().getUserId());
    }

    @Test
    public void loginWithoutCredentialsOpensTheOverlayLogin() throws Exception {
        // Both a missing bundle and a name without a password fall back to the overlay login page.
        Bundle[] bundles = { null, bundle("username", "someone") };
        for (Bundle b : bundles) {
            Answers answers = new Answers();
            TradeService.execute("sso/login", answers, b);
            Intent page = nextStarted();
            assertTrue(page.getStringExtra("Url").startsWith(server.baseUrl() + "login?appId=" + APP_ID + "&"));
            // No answer may come while the page is still open.
            assertTrue(answers.none(100));
            // closing the page without signing in ends the login
            open(page, "result://close");
            assertFalse(answers.next().success);
        }
        // a Facebook sign-in on the login page without a third-party name shows the name
        Answers answers = new Answers();
        TradeService.execute("sso/login", answers, null);
        open(nextStarted(), "login://" + URLEncoder.encode("{\"source\":\"facebook\",\"uid\":\"fb9\",\"name\":\"N\","
                + "\"email\":\"e\",\"profilePicLink\":\"p\"}", "UTF-8"));
        assertTrue(answers.next().success);
        // The follow-up page gets only the display name.
        assertEquals("{\"userName\":\"N\"}", nextStarted().getStringExtra("JSON"));
    }

    @Test
    public void checkTellsWhetherANameExists() throws Exception {
        String name = "c" + imei;
        assertTrue(execute("sso/register", bundle("username", name, "password", "pw")).success);
        Result taken = execute("sso/check", bundle("username", name));
        assertTrue(taken.success && taken.bundle.getBoolean("exists"));
        Result free = execute("sso/check", bundle("username", "f" + imei));
        assertTrue(free.success && !free.bundle.getBoolean("exists"));
    }

    @Test
    public void playerInfoIsKeptReportedAndSentWithTheLogout() throws Exception {
        Result login = execute("sso/register", bundle("username", "u" + imei, "password", "pw"));
        String id = login.bundle.getString("user_id");
        joinSsoThreads();
        String info = "{\"playerId\":\"7\",\"playername\":\"Hero\"}";
        TradeService.execute("sso/set.user.info", new Answers(), bundle("user_info", info));
        assertEquals(info, GameSdk.getUserInfo());
        Map<String, String> report = report(id, 1);
        assertEquals("7", report.get("playerId"));
        assertEquals("0", report.get("action"));

        assertTrue(execute("sso/logout", new Bundle()).success);
        report = report(id, 2);
        assertEquals("1", report.get("action"));
        assertEquals("Hero", report.get("playername"));
        assertEquals(new JSONObject(login.bundle.getString("extra")).getString("loginKey"), report.get("loginKey"));
    }

    @Test
    public void appDataGivesTheOverlayPagesItsAppIdAndKey() throws Exception {
        TradeService.execute("init_cytedor_app_data", null, bundle("cytedor_app_id", "app2", "cytedor_secret_key", "k2"));
        TradeService.execute("cytedor/customer_service", null, null);
        // uid is empty because no one signed in; auth hashes the app id followed by the key,
        // "app2" + "k2" = "app2k2".
        assertTrue(nextStarted().getStringExtra("Url").endsWith("?appId=app2&uid=&auth=" + Hasher.hash("app2k2")));
    }

    @Test
    public void facebookLoginThroughThePageAndThenDirectly() throws Exception {
        Answers answers = new Answers();
        TradeService.execute("sso/login", answers, bundle("login_type", "facebook"));
        Intent page = nextStarted();
        assertEquals(TradeActivity.class.getName(), page.getComponent().getClassName());
        // The login address is taken from the page the test server serves, so the expected profile
        // is the server's own.
        String login = loginAddress(page.getStringExtra("Url"));
        JSONObject profile = profile(login);
        open(page, login);
        Result r = answers.next();
        assertTrue(r.success);
        assertEquals(profile.getString("uid"), r.bundle.getString("user_id"));
        assertEquals(profile.getString("name"), r.bundle.getString("user_name"));
        assertEquals(profile.getString("email"), r.bundle.getString("email"));
        assertEquals("facebook", r.bundle.getString("type"));

        // signed in: the server answers with the profile itself
        r = execute("sso/login", bundle("login_type", "facebook"));
        assertTrue(r.success);
        assertEquals(profile.getString("uid"), r.bundle.getString("user_id"));
    }

    @Test
    public void facebookLogoutSucceedsOnceForASignedInUser() throws Exception {
        // Builds the Facebook page address directly, without the SDK, to learn a uid the server
        // knows.
        String login = loginAddress(server.baseUrl() + "sso/0.1/facebook?appId=" + APP_ID + "&imei=" + URLEncoder.encode(imei, "UTF-8"));
        String uid = profile(login).getString("uid");
        Bundle b = bundle("login_type", "facebook", "username", uid);
        assertTrue(execute("sso/tdparty/logout", b).success);
        // The first logout ends that sign-in, so a second one for the same uid fails.
        assertFalse(execute("sso/tdparty/logout", b).success);
    }

    @Test
    public void missingBundleOrCredentialsFail() throws Exception {
        String[] commands = { "sso/register", "sso/check", "sso/logout", "sso/tdparty/logout", "sso/set.user.info" };
        for (String command : commands)
            assertFalse(command, execute(command, null).success);
        assertFalse(execute("sso/register", bundle("username", "n" + imei)).success);
        assertFalse(execute("sso/register", bundle("password", "pw")).success);
        assertFalse(execute("sso/check", bundle("password", "pw")).success);
        assertFalse(execute("sso/tdparty/logout", bundle("login_type", "facebook")).success);
    }

    @Test
    public void serverRefusalsReachTheCallback() throws Exception {
        Bundle b = bundle("username", "t" + imei, "password", "pw");
        assertTrue(execute("sso/register", b).success);
        Result taken = execute("sso/register", b);
        assertFalse(taken.success);
        // Server refusals arrive as a string error_code in the callback's bundle.
        assertEquals("102", taken.bundle.getString("error_code"));
        Result wrong = execute("sso/login", bundle("username", "t" + imei, "password", "other"));
        assertFalse(wrong.success);
        assertEquals("103", wrong.bundle.getString("error_code"));
    }

    @Test
    public void unreachableServerGivesErrorCodeZero() throws Exception {
        // Binding port 0 picks a free port; closing it leaves a port nobody listens on, so every
        // request is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        restart(APP_ID, "http://127.0.0.1:" + closed.getLocalPort() + "/");
        Bundle account = bundle("username", "x", "password", "pw");
        // Bundles pair with commands by index.
        Bundle[] bundles = { null, account, account, bundle("username", "x") };
        String[] commands = { "sso/connect", "sso/register", "sso/login", "sso/check" };
        for (int i = 0; i < commands.length; i++) {
            Result r = execute(commands[i], bundles[i]);
            assertFalse(commands[i], r.success);
            assertEquals(commands[i], "0", r.bundle.getString("error_code"));
        }
        // The Facebook paths must also fail, though their error code is not checked.
        assertFalse(execute("sso/login", bundle("login_type", "facebook")).success);
        assertFalse(execute("sso/tdparty/logout", bundle("login_type", "facebook", "username", "fb1")).success);
    }

    @Test
    public void facebookErrorOrIncompleteProfileFails() throws Exception {
        String[] answers = { "{\"error\":\"no\"}", "{\"source\":\"facebook\",\"uid\":\"fb1\",\"name\":\"N\"}" };
        for (String answer : answers) {
            Answers callback = new Answers();
            TradeService.execute("sso/login", callback, bundle("login_type", "facebook"));
            open(nextStarted(), "login://" + URLEncoder.encode(answer, "UTF-8"));
            assertFalse(answer, callback.next().success);
        }
        // the SSO host answers {"error"} for an app it does not know
        restart("unknown", server.baseUrl());
        assertFalse(execute("sso/login", bundle("login_type", "facebook")).success);
    }

    /** Starts the SDK again as the game would, every address at base. */
    private void restart(String appId, String base) throws Exception {
        // Clearing service first makes start run as on a first launch of the game.
        Field service = TradeService.class.getDeclaredField("service");
        service.setAccessible(true);
        service.set(null, null);
        Bundle pars = new Bundle();
        // Every address setting points at base, so no request can reach another host.
        for (String key : URL_SETTINGS)
            pars.putString(key, base);
        pars.putString(TradeService.PARAM_IMEI, imei);
        TradeService.start(RuntimeEnvironment.getApplication(), appId, SECRET, pars);
    }

    /** The overlay hears of a sign-in after the callback, on the request's thread. */
    private static void joinSsoThreads() throws InterruptedException {
        // Only threads whose class name starts with "Sso" are awaited; a renamed thread class
        // would leave later checks racing it. The 10-second join keeps a stuck thread from hanging
        // the run.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getSimpleName().startsWith("Sso"))
                t.join(10000);
        }
    }

    private static Intent nextStarted() throws InterruptedException {
        // Up to 200 passes of 50 ms, about 10 s; the main looper is idled each pass because
        // activities are started from posted work.
        for (int i = 0; i < 200; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null)
                return next;
            Thread.sleep(50);
        }
        throw new AssertionError("no activity started");
    }

    /** Opens the page in TradeActivity, which then follows url. */
    private static void open(Intent page, String url) {
        TradeActivity activity = Robolectric.buildActivity(TradeActivity.class, page).setup().get();
        WebView view = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // true means the page's client handles the address itself instead of loading it.
        assertTrue(Shadows.shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
    }

    /** The login:// address that the sign-in page at url links to. */
    private static String loginAddress(String url) {
        Matcher m = Pattern.compile("href=\"(login://[^\"]*)\"").matcher(new HttpClient().get(url).getBody());
        assertTrue(m.find());
        return m.group(1);
    }

    private static JSONObject profile(String login) throws Exception {
        return new JSONObject(URLDecoder.decode(login.substring(8), "UTF-8"));
    }

    /** The count-th user-info report of the user, waiting for it. */
    private static Map<String, String> report(String ssoId, int count) throws InterruptedException {
        // Reports are counted per ssoId in the order the server got them: count 1 is the sign-in
        // report, 2 the logout one. Up to 200 passes of 50 ms.
        for (int i = 0; i < 200; i++) {
            int n = 0;
            for (Map<String, String> m : server.received("user/playerInfo")) {
                if (ssoId.equals(m.get("ssoId")) && ++n == count)
                    return m;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no report");
    }
}
