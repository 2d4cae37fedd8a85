package com.cytedor.trade;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.common.download.task.DownloadTask;
import com.cytedor.trade.billing.TradeSdk;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Tests the offerwall commands and the page bridge of TradeActivity against the local server. File
 * names and app ids carry the test's imei, so files and reports left by other tests never match.
 */
@RunWith(RobolectricTestRunner.class)
public class OfferwallPageTest extends SdkTestSupport {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void offerwallCommandsDownloadAndReport() throws Exception {
        wifi(true);
        // The id carries the imei so that tracked(id, ...) counts only this test's events.
        String url = file(".apk", 50000), id = imei + "-app";
        // Page size 1000 is meant to cover every file the server holds, so the file just added is
        // the last entry.
        JSONArray apps = new JSONObject(execute("offerwall.get.data", bundle("pagesize", "1000"))
                .bundle.getString("offerwall_data")).getJSONArray("apps");
        assertEquals(url, apps.getJSONObject(apps.length() - 1).getString("url"));

        assertTrue(execute("offerwall.app.download", bundle("offerwall.app.url", url, "offerwall_app_id", id,
                "channel", "ch1")).success);
        DownloadTask task = finished(url);
        assertEquals(50000, task.getFile().length());
        // An .apk with autoinstall left at its default starts an activity of the package-archive
        // type once it finishes.
        assertEquals("application/vnd.android.package-archive", started().getType());
        assertEquals(100, execute("offerwall.app.percent", bundle("offerwall.app.url", url)).bundle.getInt("percent"));
        assertEquals(task.getFile().getAbsolutePath(),
                execute("offerwall.app.filepath", bundle("offerwall.app.url", url)).bundle.getString("path"));

        // tracked expects exactly four events for id, counting the download above and these three
        // reports.
        for (String status : new String[] { "install", "launch", "download" })
            assertTrue(execute("offerwall.app.report", bundle("offerwall_app_id", id, "offerwall.status", status,
                    "channel", "ch1")).success);
        String events = tracked(id, 4).toString();
        assertTrue(events, events.contains("\"action\":2") && events.contains("\"ch\":\"ch1\""));
        // org.json writes "/" as "\/" in its output, so the URL is matched in that escaped form.
        assertTrue(events, events.contains("\"url\":\"" + url.replace("/", "\\/")));
    }

    @Test
    public void offerwallWifiOnlyStopAutoInstallAndFailures() throws Exception {
        // On mobile, a download with wifi-only left at its default is held rather than fetched.
        wifi(false);
        String url = file(".bin", 1000), apk = file(".apk", 1000);
        Bundle u = bundle("offerwall.app.url", url);
        assertTrue(execute("offerwall.app.download", u).success);
        Bundle b = bundle("offerwall.app.url", apk);
        // Wifi-only off lets this .apk download on mobile. Autoinstall off keeps it from starting
        // an activity, which the last assert checks.
        b.putBoolean("offerwall.download.wifionly", false);
        b.putBoolean("offerwall.download.autoinstall", false);
        assertTrue(execute("offerwall.app.download", b).success);
        finished(apk);
        DownloadTask waiting = TradeSdk.getInstance().downloadQueue.findTask(url);
        // State 0 is the held state: the task exists but no file has been written.
        assertEquals(0, waiting.getState());
        assertFalse(waiting.getFile().exists());
        assertTrue(execute("offerwall.app.stopdownload", u).success);
        // stopdownload puts the task in state -1.
        assertEquals(-1, waiting.getState());
        // Downloading again after a stop makes a new task, which is what assertNotSame checks. The
        // stopped task stays at -1.
        assertTrue(execute("offerwall.app.download", u).success);
        Thread.sleep(500);
        wifi(true);
        assertNotSame(waiting, finished(url));
        assertEquals(-1, waiting.getState());

        // For a URL never downloaded, percent is 0 and path is "".
        String other = url + "x";
        assertEquals(0, execute("offerwall.app.percent", bundle("offerwall.app.url", other)).bundle.getInt("percent"));
        assertEquals("", execute("offerwall.app.filepath", bundle("offerwall.app.url", other)).bundle.getString("path"));
        // A bundle without offerwall.app.url or offerwall.status fails for every command.
        for (String c : new String[] { "download", "stopdownload", "percent", "filepath", "report" })
            assertFalse(c, execute("offerwall.app." + c, bundle("offerwall_app_id", "a", "channel", "c")).success);
        // Port 1 on loopback has no server here, so fetching the data fails.
        TradeSdk.getInstance().offerwallDataUrlBase = "http://127.0.0.1:1/";
        assertFalse(execute("offerwall.get.data", bundle("pagesize", "1")).success);
        // A null bundle fails as well.
        assertFalse(execute("offerwall.get.data", null).success);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pageBridgeAnswersThePage() throws Exception {
        TradeActivity a = page();
        String id = imei + "-web";
        assertTrue(js(a, "downloadApp", imei, "", "", "{\"app\":\"" + id + "\"}").contains("\"cb\", \"success\", null"));
        // downloadApp sends its first argument to trade/earn as googleId, with action 1.
        earned(imei);
        assertTrue(js(a, "getDeviceInfo").contains("\"imei\":\"" + imei + "\""));
        assertTrue(js(a, "getPushDeviceInfo").contains("\"token\":"));
        assertTrue(js(a, "installedAppsInfo").contains("\"id\":\"" + app.getPackageName() + "\""));
        String last = js(a, "webAppDownloadTrack", id, "{\"ch\":\"web\"}");
        // loggerDebug loads nothing into the page, so the last loaded URL is still the tracking
        // answer.
        assertEquals(last, js(a, "loggerDebug", "text"));
        // Two events for id: one from downloadApp and one from webAppDownloadTrack.
        assertEquals(2, tracked(id, 2).size());

        js(a, "webOpenBrowser", "http://127.0.0.1/store");
        assertEquals(Uri.parse("http://127.0.0.1/store"), started().getData());

        // Only after the monitor is registered does a package-added broadcast reach the page as
        // {"id", "ver"}.
        js(a, "webAppInstallMonitor");
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.game";
        info.versionName = "2.1";
        shadowOf(app.getPackageManager()).installPackage(info);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        // The broadcast is delivered only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(js(a, "loggerDebug", "x").contains("{\"id\":\"com.example.game\",\"ver\":\"2.1\"}"));
    }

    @Test
    public void pageBridgeDownloadsFiles() throws Exception {
        TradeActivity a = page();
        String url = file(".bin", 3000);
        assertTrue(js(a, "downloadFile", url, "false").contains("{\"percent\":"));
        finished(url);
        // The page gets back the list and item indexes it sent, here 4 and 5.
        assertTrue(js(a, "downloadFilePercent", url, "4", "5").contains("{\"percent\":100,\"listIndex\":4,\"itemIndex\":5}"));
        // The page's state numbers differ from the task's. A finished task (state 2) shows as 0,
        // and a failed task (state -1) shows as 2 below.
        assertTrue(js(a, "downloadFileInfo", url, "f", "5").contains("{\"percent\":100,\"state\":0,"));
        DownloadTask task = TradeSdk.getInstance().downloadQueue.findTask(url);
        // Stopping a task that has already finished leaves it at state 2.
        assertTrue(js(a, "downloadFileStop", url).contains("success"));
        assertEquals(2, task.getState());
        js(a, "downloadFileRemove", url);
        assertFalse(task.getFile().exists());
        // After the file is removed, the same URL reports 0 percent.
        assertTrue(js(a, "downloadFileInfo", url, "f", "5").contains("{\"percent\":0,\"state\":0,"));

        String missing = server.baseUrl() + "files/none" + imei;
        js(a, "downloadFile", missing, "false");
        for (int i = 0; i < 200 && TradeSdk.getInstance().downloadQueue.findTask(missing).getState() != -1; i++)
            Thread.sleep(50);
        assertTrue(js(a, "downloadFileInfo", missing, "f", "1").contains("\"state\":2"));

        // A zero-length file still reports 100 percent once finished.
        String empty = file("-empty.bin", 0);
        js(a, "downloadFile", empty, "false");
        finished(empty);
        assertTrue(js(a, "downloadFileInfo", empty, "f", "2").contains("{\"percent\":100,"));
    }

    @Test
    public void pageAddressesAndChosenImage() throws Exception {
        TradeActivity a = page();
        WebView v = view(a);
        WebViewClient c = shadowOf(v).getWebViewClient();
        assertTrue(c.shouldOverrideUrlLoading(v, "market://details?id=x"));
        assertEquals(Uri.parse("market://details?id=x"), started().getData());
        // The text after the scheme is JSON. The message is copied as given, and successmsg is
        // URL-decoded for the toast: "Copied%20it" becomes "Copied it".
        assertTrue(c.shouldOverrideUrlLoading(v, "setcommand://{\"command\":\"copytoclip\",\"message\":\"C1\",\"successmsg\":\"Copied%20it\"}"));
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("C1", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied it", ShadowToast.getTextOfLatestToast());

        File image = new File(app.getCacheDir(), "chosen.png");
        FileOutputStream out = new FileOutputStream(image);
        // The image is 1600 wide; the page must receive a JPEG 800 wide.
        Bitmap.createBitmap(1600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        a.onActivityResult(TradeActivity.FILE_SELECTER_CODE, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        String sent = shadowOf(v).getLastLoadedUrl(), prefix = "javascript:onImageSelected('data:image/jpeg;base64,";
        assertTrue(sent.startsWith(prefix));
        // The last two characters are the closing "')" of the script call.
        byte[] jpeg = Base64.decode(sent.substring(prefix.length(), sent.length() - 2), 0);
        assertEquals(800, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());

        assertTrue(c.shouldOverrideUrlLoading(v, "result://close"));
        assertTrue(a.isFinishing());
        TradeActivity b = page();
        assertTrue(shadowOf(view(b)).getWebViewClient().shouldOverrideUrlLoading(view(b), "action://login"));
        assertTrue(b.isFinishing());
        assertTrue(started().getStringExtra("Url").contains("login?appId=" + APP_ID));
    }

    @Test
    public void pageAddressesIgnoreWhatTheyDoNotKnow() throws Exception {
        TradeActivity a = page();
        WebView v = view(a);
        WebViewClient c = shadowOf(v).getWebViewClient();
        String before = shadowOf(v).getLastLoadedUrl();
        // All three addresses are consumed, but only the copy acts. Without successmsg no toast is
        // shown, and an unknown command or a non-JSON body does nothing.
        for (String url : new String[] { "setcommand://{\"command\":\"copytoclip\",\"message\":\"C3\"}",
                "setcommand://{\"command\":\"other\",\"message\":\"C2\"}", "setcommand://x" })
            assertTrue(c.shouldOverrideUrlLoading(v, url));
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("C3", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(0, ShadowToast.shownToastCount());

        // A cancelled pick, or a file that cannot be read, sends nothing to the page and keeps it
        // open.
        a.onActivityResult(TradeActivity.FILE_SELECTER_CODE, Activity.RESULT_CANCELED, null);
        a.onActivityResult(TradeActivity.FILE_SELECTER_CODE, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(app.getCacheDir(), "none.png"))));
        assertEquals(before, shadowOf(v).getLastLoadedUrl());
        assertFalse(a.isFinishing());
    }

    /**
     * The type of the active network is what wifi-only downloads depend on.
     */
    private void wifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, true));
    }

    private String file(String ext, int size) {
        // The server serves size zero bytes under files/<imei><ext>.
        server.addFile(imei + ext, new byte[size]);
        return server.baseUrl() + "files/" + imei + ext;
    }

    /**
     * Waits up to 10 seconds (200 × 50 ms) for state 2, the finished state, then asserts it.
     */
    private static DownloadTask finished(String url) throws InterruptedException {
        DownloadTask task = TradeSdk.getInstance().downloadQueue.findTask(url);
        for (int i = 0; i < 200 && task.getState() != 2; i++)
            Thread.sleep(50);
        assertEquals(2, task.getState());
        return task;
    }

    /**
     * Runs the main looper on each pass because activity starts may be posted. Returns null after
     * about 10 seconds.
     */
    private Intent started() throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
            if (next == null)
                Thread.sleep(50);
        }
        return next;
    }

    private static void earned(String googleId) throws InterruptedException {
        // Sleeps 50 ms after each pass over everything received, and fails after about 10 seconds.
        for (int i = 0; i < 200; i++, Thread.sleep(50))
            for (Map<String, String> p : server.received("trade/earn"))
                if (googleId.equals(p.get("googleId")) && "1".equals(p.get("action")))
                    return;
        fail("not earned");
    }

    private static List<JSONObject> tracked(String id, int count) throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        // The list is rebuilt on every pass because the server returns all it ever received. An
        // extra event makes the final count unequal, so the test fails.
        for (int i = 0; i < 200 && out.size() < count; i++) {
            Thread.sleep(50);
            out.clear();
            for (Map<String, String> p : server.received("api/data/wd/custom_minikit.track")) {
                JSONObject data = new JSONObject(p.get("data"));
                if (id.equals(data.optString("app")))
                    out.add(data);
            }
        }
        assertEquals(count, out.size());
        return out;
    }

    private TradeActivity page() {
        Intent i = new Intent(app, TradeActivity.class).putExtra("Url", server.baseUrl() + "page");
        return Robolectric.buildActivity(TradeActivity.class, i).setup().get();
    }

    private static WebView view(Activity a) {
        // The activity's web view is the first child of the content view.
        return (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Calls the bridge as the page does and gives what reached the page. */
    private static String js(TradeActivity a, String action, String... args) {
        // "cb" is the callback name the page receives, as in "cb", "success", null.
        a.jsBridge.exec("cb", "Bridge", action, new JSONArray(java.util.Arrays.asList(args)).toString());
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(view(a)).getLastLoadedUrl();
    }
}
