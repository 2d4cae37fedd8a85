package com.cytedor.trade.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cytedor.inapp.BillingHelper;
import com.cytedor.inapp.Purchase;
import com.cytedor.trade.SdkTestSupport;
import com.cytedor.trade.TradeActivity;
import com.cytedor.trade.TradeService;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Charge, check and earn commands, and Google Play purchases, run against the local server through
 * the BillingHelper used by these tests.
 */
@RunWith(RobolectricTestRunner.class)
public class ChargeActionsTest extends SdkTestSupport {
    private ActivityController<TradeActivity> page;

    @Before
    public void resetBilling() {
        // Clears owned and paid items left by earlier tests.
        BillingHelper.reset();
    }

    /** Runs charge/id as the game does and opens the page that it starts; returns the page's web view. */
    private WebView openCharge(String id, String trackId, Answers answers) {
        TradeService.execute("charge/" + id, answers, bundle("track_id", trackId));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Kept in page so a test can close the activity it opened.
        page = Robolectric.buildActivity(TradeActivity.class, intent).setup();
        return (WebView) ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    private static boolean open(WebView view, String url) {
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    /**
     * Advances the main looper clock and runs delayed tasks without real waiting.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The sorted actions of the charge reports for trackId, once count of them came (and a moment more). */
    private static List<String> reports(String trackId, int count) throws InterruptedException {
        // Waits up to 10 seconds for count reports, then 200 ms more, so a report beyond count
        // shows up and fails the comparison.
        for (int i = 0; i < 200 && actions(trackId).size() < count; i++)
            Thread.sleep(50);
        Thread.sleep(200);
        return actions(trackId);
    }

    private static List<String> actions(String trackId) {
        List<String> actions = new ArrayList<String>();
        for (Map<String, String> p : server.received("sdk/stats/data"))
            if (trackId.equals(p.get("trackId")))
                actions.add(p.get("action"));
        // Sorted, so the comparisons do not depend on the order of arrival.
        Collections.sort(actions);
        return actions;
    }

    private static void waitBalance(Answers answers, int balance) throws InterruptedException {
        // Skips balance answers until the wanted one comes; next() fails after 10 seconds.
        while (answers.next().bundle.getInt("balance") != balance) {
        }
    }

    private static Purchase owned(String sku) throws Exception {
        return TradeSdk.getInstance().getBillingHelper().queryInventory(false, null).getPurchase(sku);
    }

    @Test
    public void chargeOpensItsPageWhoseResultAnswersOnce() throws Exception {
        Answers answers = new Answers();
        String track = "t1-" + imei;
        WebView view = openCharge("gold100", track, answers);
        Intent intent = page.getIntent();
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith(server.baseUrl() + "charge/gold100?"));
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("track_id=" + track));
        assertEquals("Title", intent.getStringExtra(TradeActivity.EXTRA_LOADING_TITLE));
        assertEquals("Message", intent.getStringExtra(TradeActivity.EXTRA_LOADING_MESSAGE));
        // Opening the page sends report 0.
        assertEquals(Arrays.asList("0"), reports(track, 1));

        assertTrue(open(view, "result://success?track_id=" + track + "&charge_id=gold100"));
        Result r = answers.next();
        assertTrue(r.success);
        assertEquals(track, r.bundle.getString("track_id"));
        assertEquals("gold100", r.bundle.getString("charge_id"));
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
        // Even after the one-second delay, a page that already answered does not answer again on
        // close.
        idleFor(2000);
        assertTrue(answers.none(100));
    }

    @Test
    public void chargePageClosings() throws Exception {
        Answers answers = new Answers();
        assertTrue(open(openCharge("a", "ta", answers), "result://error?code=5"));
        Result r = answers.next();
        assertFalse(r.success);
        assertEquals("5", r.bundle.getString("code"));
        page.pause().stop().destroy();

        // Closed without a result: the failure comes a second later.
        String track = "tc-" + imei;
        openCharge("c", track, answers);
        page.pause().stop().destroy();
        // 900 ms and then 200 more bracket the one-second delay before the failure.
        idleFor(900);
        assertTrue(answers.none(50));
        idleFor(200);
        assertFalse(answers.next().success);
        // Report 0 on open and 2 on closing without a result; each carries the charge id.
        assertEquals(Arrays.asList("0", "2"), reports(track, 2));
        for (Map<String, String> p : server.received("sdk/stats/data"))
            if (track.equals(p.get("trackId")))
                assertEquals("c", p.get("chargeId"));

        WebView view = openCharge("d", "td", answers);
        // setresult only stores the result, and the answer comes when the page closes.
        // campaign_data is URL-decoded and result_check_campaign is read as an int.
        assertTrue(open(view, "setresult://{\"resulttype\":\"campaign\",\"campaign_id\":\"c1\",\"campaign_uid\":\"u1\","
                + "\"campaign_data\":\"a%20b\",\"result_check_campaign\":1,\"campaign_code\":\"k1\"}"));
        assertTrue(answers.none(50));
        page.pause().stop().destroy();
        r = answers.next();
        assertTrue(r.success);
        assertEquals("a b", r.bundle.getString("campaign_data"));
        assertEquals(1, r.bundle.getInt("result_check_campaign"));
        assertEquals("k1", r.bundle.getString("campaign_code"));
        // A stored result replaces the delayed failure.
        idleFor(1100);
        assertTrue(answers.none(50));

        openCharge("e", "te", answers);
        // While pending, closing answers a failure with sms_billing_wait_mt and the track id.
        TradeSdk.getInstance().getChargeActions().setPendingState(true, "te");
        page.pause().stop().destroy();
        r = answers.next();
        assertFalse(r.success);
        assertTrue(r.bundle.getBoolean("sms_billing_wait_mt"));
        assertEquals("te", r.bundle.getString("track_id"));
    }

    @Test
    public void secondChargeIsRefusedAndReportsKeepTheirOrder() throws Exception {
        ChargeActions charge = TradeSdk.getInstance().getChargeActions();
        String[] tracks = { "r1-" + imei, "r2-" + imei, "r3-" + imei };
        // Statuses per round, checked below: {3,1} leaves only the opening 0; {1,2,4} adds 1;
        // {1,4,3} adds 1 and 4.
        int[][] steps = { { 3, 1 }, { 1, 2, 4 }, { 1, 4, 3 } };
        for (int i = 0; i < 3; i++) {
            Answers answers = new Answers();
            TradeService.execute("charge/gold", answers, bundle("track_id", tracks[i]));
            Answers second = new Answers();
            // A second charge is refused while the first is open.
            TradeService.execute("charge/other", second, null);
            assertFalse(second.next().success);
            for (int action : steps[i])
                charge.reportChargeStatus(action, 0);
            // Ends the open charge with a failure, which frees the next round.
            TradeSdk.getInstance().failCampaign(false);
            assertFalse(answers.next().success);
        }
        assertEquals(Arrays.asList("0"), reports(tracks[0], 1));
        assertEquals(Arrays.asList("0", "1"), reports(tracks[1], 2));
        assertEquals(Arrays.asList("0", "1", "4"), reports(tracks[2], 3));
        // One page was started for each accepted charge; refused charges start none.
        int pages = 0;
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
            pages++;
        assertEquals(3, pages);
    }

    @Test
    public void checkChargeAsksTheBillingServer() throws Exception {
        String paid = "p-" + imei;
        server.markPaid(paid);
        Result r = execute("checkcharge/", bundle("track_id", "u-" + imei));
        assertTrue(r.success);
        // The -9 default makes a missing key fail.
        assertEquals(0, r.bundle.getInt("result_check_charge", -9));
        r = execute("checkcharge/", bundle("track_id", paid));
        assertEquals(1, r.bundle.getInt("result_check_charge"));
        assertEquals(paid, r.bundle.getString("track_id"));
    }

    @Test
    public void hubChecksCampaignsAndListsUserActivities() throws Exception {
        server.addCampaign("camp1");
        Result r = execute("checkcampaign/", bundle("campaign_id", "camp1", "campaign_uid", "u1", "campaign_data", "a b&c"));
        assertTrue(r.success);
        assertEquals(1, r.bundle.getInt("result_check_campaign"));
        assertEquals("a b&c", r.bundle.getString("campaign_data"));
        assertEquals(AppContext.hashString("camp1u1"), r.bundle.getString("campaign_code"));

        String app = "game-" + imei;
        TradeSdk.getInstance().trackAppEvent(app, null, 7);
        for (int i = 0; i < 200 && !server.received("api/data/wd/custom_minikit.track").toString().contains(app); i++)
            Thread.sleep(50);
        r = execute("get_user_activities", bundle("app", app));
        assertTrue(r.success);
        JSONArray activities = new JSONArray(r.bundle.getString("user_activities"));
        assertEquals(1, activities.length());
        assertEquals(7, activities.getJSONObject(0).getInt("action"));
    }

    @Test
    public void hubFailures() throws Exception {
        // Without track_id the answer is error code -3.
        assertEquals(-3, execute("checkcharge/", null).bundle.getInt("error_code"));
        assertEquals(-3, execute("checkcharge/", bundle("other", "x")).bundle.getInt("error_code"));
        assertFalse(execute("checkcampaign/", bundle("campaign_id", "camp1", "campaign_uid", "u1")).success);

        // A loopback port that was bound and then closed is left with no listener, so the check
        // fails with -4 and still returns the track id.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        socket.close();
        TradeSdk.getInstance().remoteService.chargeBaseUrl = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        Result r = execute("checkcharge/", bundle("track_id", "x1"));
        assertFalse(r.success);
        assertEquals(-4, r.bundle.getInt("error_code"));
        assertEquals("x1", r.bundle.getString("track_id"));
    }

    @Test
    public void earnKeepsTheNewBalanceAndRefreshesIt() throws Exception {
        Answers balance = new Answers();
        TradeService.setOnBalanceChangedListener(balance);
        String id = "g-" + imei;
        assertTrue(execute("earn/" + id, null).success);
        waitBalance(balance, 1);
        assertEquals(1, TradeService.getBalance(false));
        assertTrue(server.received("trade/earn").toString().contains("googleId=" + id));

        // getBalance(true) returns the local 0 at once, and the refresh then reports 1 to the
        // listener.
        TradeSdk.getInstance().balance = 0;
        assertEquals(0, TradeService.getBalance(true));
        waitBalance(balance, 1);
        assertEquals(1, TradeService.getBalance(false));
    }

    @Test
    public void googlePlayPurchase() throws Exception {
        ChargeActions charge = TradeSdk.getInstance().getChargeActions();
        Answers answers = new Answers();
        // Neither owned nor paid: the purchase fails.
        charge.runWhenReady("gem", false, answers);
        assertFalse(answers.next().success);

        BillingHelper.setOwned("gem");
        BillingHelper.setPaid("gem");
        charge.runWhenReady("gem", false, answers);
        Result r = answers.next();
        assertTrue(r.success);
        assertNotNull(r.bundle.getString("result"));
        // Once the purchase succeeds, the owned item has been consumed.
        assertNull(owned("gem"));
    }

    @Test
    public void googlePlayPurchaseBranches() throws Exception {
        ChargeActions charge = TradeSdk.getInstance().getChargeActions();
        Answers answers = new Answers();
        BillingHelper.setPaid("gem");
        charge.runWhenReady("gem", false, answers);
        assertTrue(answers.next().success);
        // Paid with false: the item stays owned. With true below it is consumed.
        assertNotNull(owned("gem"));
        BillingHelper.reset();
        BillingHelper.setPaid("gem");
        charge.runWhenReady("gem", true, answers);
        assertTrue(answers.next().success);
        assertNull(owned("gem"));

        // Owned but no longer paid: consumed, then the new purchase fails.
        BillingHelper.setOwned("old");
        charge.runWhenReady("old", true, answers);
        assertFalse(answers.next().success);
        assertNull(owned("old"));

        final int[] handed = { 0 };
        // Replacing the client shows that the activity passes onActivityResult on to it, with
        // request code 77 intact.
        charge.billingClient = new BillingHelper(null, null) {
            @Override
            public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
                handed[0] = requestCode;
                return true;
            }
        };
        Intent intent = new Intent().putExtra(TradeActivity.EXTRA_URL, server.baseUrl() + "page");
        TradeActivity activity = Robolectric.buildActivity(TradeActivity.class, intent).setup().get();
        shadowOf(activity).callOnActivityResult(77, Activity.RESULT_OK, new Intent());
        assertEquals(77, handed[0]);
    }
}
