/*
 * Static entry point that owns one TradeSdk instance: start creates and initializes it, and the
 * other public calls first check that it is started, then forward to it. Started means the
 * instance exists and reports a context. Logging is switched off at start unless DEBUG is already
 * true, and TradeActivity also reads DEBUG to clear its web cache. The class also carries version
 * text and string key constants.
 */
package com.cytedor.trade;

import android.app.Application;
import android.os.Bundle;

import com.sdk.util.Logger;
import com.cytedor.trade.billing.TradeSdk;

public abstract class TradeService {

    public static final String VERSION = "1.6";
    public static final String BUILD   = "2015.06.25.1";

    public final static boolean BASE_DOMAIN_AS = false;
    public final static boolean ONLINEGAMES_SDK = false;

    /**
     * Mutable; it is read by start, so it must be set before start to keep logging on.
     */
    public static boolean DEBUG = false;

    public static final String PARAM_CHANNEL               = "Channel";
    public static final String PARAM_GO2CENTER             = "Go2Center";
    public static final String PARAM_PUSH_CHANNEL          = "PushChannel";
    public static final String PARAM_BASE_DOMAIN           = "BaseDomain";
    public static final String PARAM_BILLING_URL_BASE      = "BillingUrlBase";
    public static final String PARAM_OFFERWALL_URL_BASE    = "OfferwallDataUrlBase";
    public static final String PARAM_BILLING_CHARGE_URL_BASE = "BillingChargeUrlBase";
    public static final String PARAM_API_URL_BASE          = "ApiUrlBase";
    public static final String PARAM_MAIN_ACTIVITY         = "MainActivity";
    public static final String PARAM_LOADING_TITLE         = "LoadingTitle";
    public static final String PARAM_LOADING_MESSAGE       = "LoadingMessage";
    public static final String PARAM_CAMPAIGN_URL_BASE     = "CampaignUrlBase";
    public static final String PARAM_LOCATION_GET_LAST_GPS_TIME = "LocationLastGPSTime";
    public static final String PARAM_LOCATION_CHECK_TIME   = "LocationCheckTime";
    public static final String PARAM_NEW_MSG_TIME          = "NewMsgTime";
    public static final String PARAM_TOOLBAR_STYLE         = "ToolbarStyle";
    public static final String PARAM_SDK_URL_BASE          = "SdkUrlBase";
    public static final String PARAM_PAGE_URL_BASE         = "PageUrlBase";
    public static final String PARAM_GO2CENTER_URL_BASE    = "Go2CenterUrlBase";
    public static final String PARAM_GO2CENTER_SERV_URL_BASE = "Go2CenterServUrlBase";
    public static final String PARAM_GO2CENTER_MG_URL_BASE = "Go2CenterMGUrlBase";
    public static final String PARAM_OFFER_URL_BASE        = "OfferUrlBase";
    public static final String PARAM_SSO_URL_BASE          = "SsoUrlBase";

    public static final String PARAM_IMEI                  = "IMEI";
    public static final String PARAM_IMSI                  = "IMSI";

    public static final String PARAM_NOTIF_RID_LAYOUT      = "NotifRidLayout";
    public static final String PARAM_NOTIF_RID_SMALL_ICON  = "NotifRidSmallIcon";
    public static final String PARAM_NOTIF_RID_BIG_ICON    = "NotifRidBigIcon";
    public static final String PARAM_NOTIF_RID_PUSH_TITLE  = "NotifRidTitle";
    public static final String PARAM_NOTIF_RID_PUSH_DESC   = "NotifRidDesc";
    public static final String PARAM_LOCALE                = "locale";
    public static final String PARAM_FORCE_REMOTE          = "ForceRemote";

    public static final int TB_CAPTURE                     = 0x01;
    public static final int TB_CUSTOM_SERVICE              = 0x02;

    /**
     * Null until start; nothing here resets it.
     */
    private static TradeSdk service = null;

    /**
     * A second start while running only logs; if an earlier instance exists but has no context, a
     * new one replaces it.
     */
    public static void start(Application app, String appId, String secret, Bundle pars) {
        if (isStarted()) {
            Logger.debug("TradeService is already running.");
        }
        else {
            if (!DEBUG) {
                // Disables logging globally for the process.
                Logger.setEnabled(false);
            }

            service = new TradeSdk();
            service.initialize(app, appId, secret, pars);
        }
    }

    public static boolean isStarted() {
        return service != null && service.hasContext();
    }

    /**
     * Throws an unchecked RuntimeException, so getBalance, execute and the listener setters all
     * require start first.
     */
    private static void ensureStarted() {
        if (!isStarted())
            throw new RuntimeException("TradeService has not been started!");
    }

    public static int getBalance(boolean forceUpdate) {
        ensureStarted();
        // forceUpdate is forwarded unchanged.
        return service.getGollarBalance(forceUpdate);
    }

    public static void setOnBalanceChangedListener(ICallback listener) {
        ensureStarted();
        service.setDefaultCallback(listener);
    }

    public static void execute(String name, ICallback callback, Bundle pars) {
        ensureStarted();
        // The command name, callback and parameters are passed straight to the SDK.
        service.handleCommand(name, callback, pars);
    }

    public static void setOnPushReceivedListener(IPushCallback listener) {
        ensureStarted();
        service.setPushCallback(listener);
    }

    /**
     * Returns the instance typed as Object without the started check, so it is null before start.
     */
    public static Object getInstance() {
        return service;
    }
}
