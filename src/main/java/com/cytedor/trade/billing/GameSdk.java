package com.cytedor.trade.billing;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.cytedor.toolbar.SdkToolbar;
import com.cytedor.trade.Actions;
import com.cytedor.trade.ICallback;
import com.cytedor.trade.TradeActivity;
import com.cytedor.trade.TradeService;
import com.sdk.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import lib.core.util.crypto.hash.Hasher;

/**
 * The overlay: the player's account, the floating toolbar and the SDK's own pages, which open in
 * TradeActivity at addresses built from the start settings.
 */
public final class GameSdk {
    /**
     * Output codes 22 to 26 of the Facebook login and logout; one of these also serves where an
     * OverlayListener is asked for.
     */
    public interface ShareCallback extends OverlayManager.OverlayListener {
        void onEvent(int outputCode, String result);

        @Override
        default void onResult(int outputCode, String result) {
            onEvent(outputCode, result);
        }
    }

    /**
     * Each name is copied with ".png" added, so the ".9" names become nine-patch files.
     */
    private static final String[] ART = { "tool_bar", "tool_bar_show", "new_msg", "moregames", "moregames_sel",
            "service", "service_sel", "account", "account_sel", "facebook", "facebook_sel", "group", "group_sel",
            "screenshot", "screenshot_sel", "btn_bar_bg_r.9", "btn_bar_bg_l.9" };

    private static GameSdk instance = null;
    private static String appId = null;
    private static String secretKey = null;
    private static String userInfo = null;

    private final AppContext app;
    private final File basePath;
    private UserAccount account = new UserAccount();
    private int menuFlags = 0x7F;
    private ICallback screenshotHandler = null;
    private Activity currentActivity = null;

    GameSdk(AppContext app) {
        this.app = app;
        // Each construction replaces both this instance and OverlayManager's.
        instance = this;
        OverlayManager.instance = new OverlayManager();
        basePath = new File(app.context.getFilesDir(), "toolbar");
        // Runs on every construction and overwrites earlier copies.
        copyArt();

        app.context.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Set only while an activity is resumed. Otherwise it is null, and takeScreenshot
                // reports a failure.
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (currentActivity == activity)
                    currentActivity = null;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * The toolbar reads its images by file name from getBasePath(): they ship on the classpath.
     */
    private void copyArt() {
        basePath.mkdirs();
        for (String name : ART) {
            try {
                InputStream in = GameSdk.class.getResourceAsStream("/com/cytedor/toolbar/" + name + ".png");
                OutputStream out = new FileOutputStream(new File(basePath, name + ".png"));
                byte[] buffer = new byte[4096];
                // A missing resource gives a null stream, which throws here. It is logged, and the
                // other images are still copied.
                for (int n; (n = in.read(buffer)) > 0;)
                    out.write(buffer, 0, n);
                out.close();
                in.close();
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    public static GameSdk getInstance() {
        return instance;
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static void setSecretKey(String key) {
        secretKey = key;
    }

    public static String getUserInfo() {
        return userInfo;
    }

    public static void setUserInfo(String info) {
        userInfo = info;
    }

    public void resetLogin() {
        account = new UserAccount();
        // The overlay's login flag is reset together with the account.
        OverlayManager.getInstance().loggedIn = false;
    }

    /**
     * Opens the overlay's login; the callback hears how it ends.
     */
    public void login(String loginType, ICallback callback, Bundle bundle) {
        OverlayManager.getInstance().loginCallback = callback;
        OverlayManager.getInstance().showLoginScreen();
    }

    public String getSsoId() {
        return account.getSid();
    }

    public UserAccount getAccount() {
        return account;
    }

    /**
     * "login" and "nologin" hand over the account: sid, id, pw and loginKey.
     */
    public void notifyEvent(String event, Bundle bundle) {
        // Other events, or a null bundle, leave the account unchanged.
        if (bundle != null && ("login".equals(event) || "nologin".equals(event))) {
            account.setSid(bundle.getString("sid"));
            account.setId(bundle.getString("id"));
            account.setSpw(bundle.getString("pw"));
            account.setProductId(bundle.getString("loginKey"));
            account.consumable = true;
            OverlayManager.getInstance().loggedIn = true;
        }
    }

    public void setToolbarButtons(int flags) {
        menuFlags = flags;
    }

    public int getMenuFlags() {
        return menuFlags;
    }

    public void showToolbar() {
        SdkToolbar.show(app.context);
    }

    public void hideToolbar() {
        SdkToolbar.hide();
    }

    public String getBasePath() {
        return basePath.getAbsolutePath();
    }

    /**
     * Toolbar commands: 0 more games, 2 customer service, 4 account.
     */
    public void sendCommand(int command) {
        showPage(command);
    }

    /**
     * Page numbers other than 0, 2 and 4 do nothing.
     */
    public void showPage(int page) {
        if (page == 0)
            openPage(TradeService.PARAM_GO2CENTER_MG_URL_BASE, "moregames", "");
        else if (page == 2)
            openPage(TradeService.PARAM_GO2CENTER_SERV_URL_BASE, "service", "");
        else if (page == 4)
            openPage(TradeService.PARAM_GO2CENTER_URL_BASE, "account", "");
    }

    public void openFacebook() {
        openPage(TradeService.PARAM_PAGE_URL_BASE, "facebook", "");
    }

    public void openGroups() {
        openPage(TradeService.PARAM_PAGE_URL_BASE, "groups", "");
    }

    /**
     * Opens an overlay page in TradeActivity: the base that the start setting names, the page,
     * then the overlay's app id (or the SDK's), the player and their check code.
     */
    void openPage(String baseSetting, String page, String query) {
        // Without the start setting, a fallback base is built from the setting's name.
        String base = app.settings.getString(baseSetting, "https://" + baseSetting.toLowerCase() + ".example/");
        // Ids set through setAppId and setSecretKey take precedence over AppContext's.
        String id = appId != null ? appId : app.appId;
        String key = secretKey != null ? secretKey : app.secretKey;
        String uid = account.getSid() == null ? "" : account.getSid();
        // uid is "" before login, and the auth is hashed over it as well. query is appended as
        // given, so it must be empty or start with "&".
        String url = base + page + "?appId=" + Uri.encode(id) + "&uid=" + Uri.encode(uid)
                + "&auth=" + Hasher.hash(id + uid + key) + query;

        Intent intent = new Intent(app.context, TradeActivity.class);
        intent.putExtra(TradeActivity.EXTRA_URL, url);
        // NEW_TASK is needed because the application context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.putLoadingExtras(intent);
        app.context.startActivity(intent);
    }

    public void setScreenshotHandler(ICallback handler) {
        screenshotHandler = handler;
    }

    /**
     * Saves the shown screen as a PNG file and hands its name to the screenshot handler.
     */
    public void takeScreenshot() {
        Bundle result = new Bundle();
        try {
            // Throws when no activity is resumed; the handler then gets false, a null result and
            // the error.
            View root = currentActivity.getWindow().getDecorView().getRootView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File(app.context.getExternalFilesDir(null), "screenshot_" + System.currentTimeMillis() + ".png");
            OutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            result.putString(Actions.PARAM_SCREENSHOT_FILENAME, file.getAbsolutePath());
            app.notifyCallback(screenshotHandler, true, result, null);
        } catch (Exception e) {
            Logger.error(e);
            app.notifyCallback(screenshotHandler, false, null, e);
        }
    }
}
