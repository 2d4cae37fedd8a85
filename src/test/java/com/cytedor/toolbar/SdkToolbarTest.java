package com.cytedor.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.azw.azw.azw.azw_2.ResourceLoader;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cytedor.trade.Actions;
import com.cytedor.trade.GameActivity;
import com.cytedor.trade.SdkTestSupport;
import com.cytedor.trade.TradeActivity;
import com.cytedor.trade.TradeService;
import com.cytedor.trade.billing.GameSdk;
import com.galsalix.beautyof3kingdoms.tw.HelloCpp;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The floating toolbar as the game shows it and a person uses it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SdkToolbarTest extends SdkTestSupport {
    private static final int SCREEN_WIDTH = 320; // Robolectric's default display

    /**
     * The saved place and side are static, so each test resets them to keep the next test starting
     * from the left edge.
     */
    @After
    public void hideToolbar() {
        SdkToolbar.hide();
        SdkToolbar.setSavedX(0);
        SdkToolbar.setSavedY(0);
        SdkToolbar.setSavedSide(1);
    }

    private static void run(String command, Bundle bundle) {
        TradeService.execute(command, null, bundle);
        // Runs main-thread work posted within the next 400 ms, so the command's effect can be
        // checked when this returns.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static ToolBarLayout show(String... buttons) {
        Bundle b = new Bundle();
        b.putStringArray("toolbar_buttons", buttons);
        run("toolbar/show", b);
        return shown();
    }

    /** The toolbar among the windows, or null. */
    private static ToolBarLayout shown() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews())
            if (v instanceof ToolBarLayout)
                return (ToolBarLayout) v;
        return null;
    }

    private static WindowManager.LayoutParams params(View v) {
        return (WindowManager.LayoutParams) v.getLayoutParams();
    }

    private static void touch(View v, int action, int x) {
        // y stays at 40; the tests move only along x.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, 40, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Presses the toolbar button at x, moves the finger by dx and lets go: a tap when dx is 0. */
    private static void drag(ToolBarLayout bar, int x, int dx) {
        touch(bar.getToolBarImage(), MotionEvent.ACTION_DOWN, x);
        touch(bar.getToolBarImage(), MotionEvent.ACTION_MOVE, x + dx);
        touch(bar.getToolBarImage(), MotionEvent.ACTION_UP, x + dx);
    }

    private static String nextPage() {
        Intent next = Shadows.shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TradeActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("Url");
    }

    @Test
    public void showPicksButtonsAndHideKeepsPlaceAndSide() {
        ToolBarLayout bar = show("more", "screen_shot");
        assertEquals(WindowManager.LayoutParams.TYPE_PHONE, params(bar).type);
        assertEquals(2, bar.barLayout.getChildCount());
        // From x 20, a move of 200 ends at 220, past the middle of the 320-pixel screen, so the
        // toolbar snaps right.
        drag(bar, 20, 200);
        int x = params(bar).x;

        run("toolbar/hide", null);
        assertNull(shown());
        run("toolbar/show", null);
        bar = shown();
        // Showing with no button list brings back all six buttons.
        assertEquals(6, bar.barLayout.getChildCount());
        assertEquals(x, params(bar).x);
        // Mode 2, the right side, survives the hide and show.
        assertEquals(2, bar.getMode());
    }

    @Test
    public void buttonBits() {
        // repeats count once, "message" has no button of its own, unknown names alone mean all
        assertEquals(1 + 4 + 16, countBits("more", "more", "message", "fb_group", "other"));
        // A list of only unknown names sets all seven bits.
        assertEquals(0x7F, countBits("other"));
        assertEquals(1, show("message", "more").barLayout.getChildCount()); // bit 4 has no button
    }

    private static int countBits(String... buttons) {
        show(buttons);
        int flags = GameSdk.getInstance().getMenuFlags();
        SdkToolbar.hide();
        return flags;
    }

    @Test
    public void tapOpensAndClosesTheBar() {
        ToolBarLayout bar = show();
        drag(bar, 20, 0);
        assertEquals(View.VISIBLE, bar.barLayout.getVisibility());
        drag(bar, 20, 0);
        assertEquals(View.GONE, bar.barLayout.getVisibility());
    }

    @Test
    public void dragSnapsToTheNearerEdge() {
        ToolBarLayout bar = show();
        drag(bar, 20, 0); // open: the drag closes it
        drag(bar, 20, 200);
        assertEquals(View.GONE, bar.barLayout.getVisibility());
        assertEquals(2, bar.getMode());
        // Snapped right: the button's right edge meets the screen's 320 pixels.
        assertEquals(SCREEN_WIDTH, params(bar).x + bar.getToolBarImage().getWidth());
        bar.restoreContainer(); // the button back at the left: the bar opens on the screen
        drag(bar, 20, 0);
        assertTrue(bar.barLayout.getLeft() > 0);

        // From x 300, a move of -150 ends at 150, left of the middle at 160, so the toolbar snaps
        // to the left edge, mode 1.
        drag(bar, 300, -150);
        assertEquals(1, bar.getMode());
        assertEquals(0, params(bar).x);
    }

    @Test
    public void moveUnderTenPixelsIsATap() {
        ToolBarLayout bar = show();
        // A move of 9 either way is still a tap; 10 is the smallest move that counts as a drag.
        drag(bar, 20, 9);
        assertEquals(View.VISIBLE, bar.barLayout.getVisibility());
        drag(bar, 20, -9);
        assertEquals(View.GONE, bar.barLayout.getVisibility());
        drag(bar, 20, 10); // a drag: a tap would have opened the bar
        assertEquals(View.GONE, bar.barLayout.getVisibility());
    }

    @Test
    public void buttonsOpenTheirPages() {
        ToolBarLayout bar = show();
        String[] pages = { "moregames", "service", "account", "facebook", "groups" };
        String base = server.baseUrl();
        for (int i = 0; i < pages.length; i++) {
            // Each click closes the bar, so it is opened again before the next button.
            drag(bar, 20, 0);
            View button = bar.barLayout.getChildAt(i);
            if (button instanceof ViewGroup)
                button = ((ViewGroup) button).getChildAt(0);
            button.performClick();
            // Each page URL is the server base, the page name and the query starting with appId
            // and uid.
            assertTrue(nextPage().startsWith(base + pages[i] + "?appId=app1&uid="));
            assertEquals(View.GONE, bar.barLayout.getVisibility());
        }
    }

    @Test
    public void screenshotSavesTheScreenForTheHandler() throws Exception {
        // The game's activity is started first, so there is a screen to capture.
        Robolectric.buildActivity(HelloCpp.class).setup();
        Answers handler = new Answers();
        TradeService.execute("set.screenshot.handler", handler, null);
        ToolBarLayout bar = show("screen_shot");
        drag(bar, 20, 0);
        bar.barLayout.getChildAt(0).performClick();

        Result r = handler.next();
        assertTrue(r.success);
        // The saved file is as wide as the 320-pixel display.
        assertEquals(SCREEN_WIDTH, ResourceLoader.loadBitmap(r.bundle.getString(Actions.PARAM_SCREENSHOT_FILENAME), -1, -1).getWidth());
    }

    @Test
    public void badgeStates() {
        ToolBarLayout bar = show();
        View launcherBadge = ((ViewGroup) bar.findViewById(995)).getChildAt(1);
        View serviceBadge = ((ViewGroup) bar.findViewById(999).getParent()).getChildAt(1);
        // state: launcher badge, service badge
        int[][] states = { { 100, 1, 1 }, { 103, 0, 1 }, { 101, 1, 1 }, { 102, 0, 0 }, { 101, 1, 0 },
                { 104, 0, 0 }, { 99, 0, 0 } };
        for (int[] s : states) {
            SdkToolbar.setOrientation(s[0]);
            assertEquals(s[1] == 1, launcherBadge.getVisibility() == View.VISIBLE);
            assertEquals(s[2] == 1, serviceBadge.getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void customerServiceAndLoginNotice() throws Exception {
        run("cytedor/customer_service", null);
        assertTrue(nextPage().startsWith(server.baseUrl() + "service?"));

        Result r = execute("sso/quick_login", null);
        // The quick login starts a notice activity; running it shows the welcome toast and
        // finishes the activity.
        Intent notice = Shadows.shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        GameActivity activity = Robolectric.buildActivity(GameActivity.class, notice).setup().get();
        assertEquals("Welcome, " + r.bundle.getString("user_name"), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void artTellsButtonsAndPressedStatesApart() {
        ToolBarLayout bar = show();
        int closed = colour(bar.getToolBarImage());
        drag(bar, 20, 0);
        assertNotEquals(closed, colour(bar.getToolBarImage()));
        // Six buttons, since show was given no list.
        int[] colours = new int[6];
        for (int i = 0; i < 6; i++) {
            View v = bar.barLayout.getChildAt(i);
            ImageView button = (ImageView) (v instanceof ViewGroup ? ((ViewGroup) v).getChildAt(0) : v);
            colours[i] = colour(button);
            touch(button, MotionEvent.ACTION_DOWN, 5);
            assertNotEquals(colours[i], colour(button));
            touch(button, MotionEvent.ACTION_UP, 5);
            assertEquals(colours[i], colour(button));
            // Each button's art differs from every earlier one at the sampled pixel.
            for (int j = 0; j < i; j++)
                assertNotEquals(colours[j], colours[i]);
        }
    }

    private static int colour(ImageView v) {
        // The colour at pixel (8, 35) of the button's bitmap is taken as its art.
        return ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(8, 35);
    }
}
