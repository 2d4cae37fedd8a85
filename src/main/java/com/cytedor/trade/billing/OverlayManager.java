package com.cytedor.trade.billing;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.cytedor.trade.ICallback;
import com.cytedor.trade.TradeService;

/**
 * The overlay's login screens and state. Its pages open through GameSdk in TradeActivity.
 */
public final class OverlayManager {
    /**
     * Output codes 22 to 26 of the Facebook login and logout, with the result text.
     */
    public interface OverlayListener {
        void onResult(int outputCode, String result);
    }

    static OverlayManager instance = null;

    Activity activity = null;
    boolean loggedIn = false;
    ICallback loginCallback = null;
    private boolean showLogin = false;
    private int loginType = 0;
    private long lastLoginTime = 0;

    /**
     * Created on the first call; every later call returns the same object until instance is
     * replaced.
     */
    public static OverlayManager getInstance() {
        if (instance == null)
            instance = new OverlayManager();
        return instance;
    }

    /**
     * 0: a tap on the toolbar button opens and closes the bar.
     */
    public static int getDefaultApp() {
        return 0;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Set while a login screen is about to open, so closing the page in between does not end the
     * pending login.
     */
    public void setShowLogin(boolean showLogin) {
        this.showLogin = showLogin;
    }

    /**
     * An overlay page closed: a pending login that no screen follows has failed.
     */
    public void onWebPageClosed() {
        // A pending showLogin means a login screen is still coming, and loggedIn means the login
        // already succeeded; in either case closing the page is not a failure.
        if (!showLogin && !loggedIn)
            notifyLoginResult(false, null);
    }

    public void showLoginScreen() {
        // Cleared before the page opens, so closing this login page without signing in answers the
        // pending login as failed.
        showLogin = false;
        GameSdk.getInstance().openPage(TradeService.PARAM_GO2CENTER_URL_BASE, "login", "");
    }

    public int getLoginType() {
        return loginType;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void updateUserInfo(String email, String name, String thirdId, String iconLink, boolean thirdParty) {
        UserAccount account = GameSdk.getInstance().getAccount();
        account.put("EMAIL", email);
        account.put("NAME", name);
        account.put("THIRD_ID", thirdId);
        account.put("ICON", iconLink);
        account.put("THIRD_PARTY", thirdParty);
    }

    public void setLastLoginTime(long time) {
        lastLoginTime = time;
    }

    public void showVerifyPage() {
        GameSdk.getInstance().openPage(TradeService.PARAM_GO2CENTER_URL_BASE, "verify", "");
    }

    public void openVerifyCodePage(String code, String relogin) {
        // Both values are escaped with Uri.encode before they join the query; String.valueOf makes
        // a null code the text "null".
        GameSdk.getInstance().openPage(TradeService.PARAM_GO2CENTER_URL_BASE, "verifycode",
                "&code=" + Uri.encode(String.valueOf(code)) + "&relogin=" + Uri.encode(relogin));
    }

    /**
     * Keeps the user who signed in through a page: the overlay is logged in from now on.
     */
    public void saveLoginUser(String type, String email, String name, String thirdId, String iconLink,
            boolean thirdParty, String profile) {
        updateUserInfo(email, name, thirdId, iconLink, thirdParty);
        UserAccount account = GameSdk.getInstance().getAccount();
        account.put("TYPE", type);
        account.put("PROFILE", profile);
        // From here on, onWebPageClosed no longer fails a pending login.
        loggedIn = true;
        lastLoginTime = System.currentTimeMillis();
    }

    /**
     * Answers the pending GameSdk.login once.
     */
    public void notifyLoginResult(boolean success, Bundle result) {
        // The callback is taken and cleared before it is called, so a second result, including one
        // raised from inside the callback, finds nothing to answer.
        ICallback callback = loginCallback;
        loginCallback = null;
        if (callback != null)
            callback.onResult(success, result, null);
    }
}
