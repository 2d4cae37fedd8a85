/*
 * Holds shared constants for the package: integer codes for billing-check results and SDK Facebook
 * login or logout states, plus string keys, path-like action names and dotted action names.
 * Interface fields are implicitly public, static and final, so any class can read them as
 * Actions.NAME or unqualified after implementing the interface. Several names share one string
 * value, so code that looks up either name gets the same key.
 */
package com.cytedor.trade;

public interface Actions {

    /**
     * Among the billing codes only success is positive and only the recheck code is zero. Each
     * failure reason has its own negative value, from -1 down to -4, so a caller can branch on the
     * sign first and then on the exact value.
     */
    int BILLING_CC_SUCCESS = 1;
    int BILLING_CC_NEED_RECHECK = 0;
    int BILLING_CC_FAILED = -1;
    int BILLING_CC_TRACKID_NOT_EXIST = -2;
    int BILLING_CC_TRACKID_IS_NULL = -3;
    int BILLING_CC_SERVER_ERROR = -4;

    String PARAM_DATA = "data";
    String RESULT_EXTRA_DATA = "extra";
    String RESULT_ERROR_CODE = "error_code";
    /**
     * Differs from PARAM_DATA only by the trailing slash. That gives it the slash-ended shape used
     * by CHARGE, CHECK_CHARGE and EARN.
     */
    String DATA = "data/";
    String PARAM_GAME_NAME = "gameName";
    String PARAM_PLAYER_LEVEL = "level";
    String PARAM_PLAYER_NAME = "playername";
    String PARAM_GAME_ZONE = "gameZone";
    String PARAM_GAME_IP = "gameIp";

	String PARAM_PLAYER_ID = "playerId";
    /**
     * The SDK state codes run from 22 to 26 and cannot collide with the billing codes, which span
     * -4 to 1.
     */
    int SDK_STATE_FACEBOOK_LOGIN_SUCC = 22;

    int SDK_STATE_FACEBOOK_LOGIN_FAILED = 23;
    int SDK_STATE_FACEBOOK_LOGIN_RELOGIN = 24;

    int SDK_STATE_FACEBOOK_LOGOUT_FAILED = 25;
    int SDK_STATE_FACEBOOK_LOGOUT_SUCC = 26;
    
    String PARAM_COUNTRY = "country";
    String PARAM_PROVIDER = "provider";
    /**
     * Same string as RESULT_TRACK_ID, so a request key and a result key named this way are
     * indistinguishable by value.
     */
    String PARAM_TRACK_ID = "track_id";
    String PARAM_SHOW_WELCOME = "show_welcome";
    String PARAM_TOOLBAR_BUTTONS = "toolbar_buttons";
    String PARAM_SCREENSHOT_FILENAME = "filename";
    String PARAM_EMAIL = "email";
	String PARAM_FORCE_GOOGLE_WALLET = "force_google_wallet";
    String PARAM_USERNAME = "username";
    String PARAM_PASSWORD = "password";

    /**
     * The campaign parameter keys equal their RESULT_ counterparts: "campaign_uid", "campaign_id"
     * and "campaign_data" each appear under two names.
     */
    String PARAM_USER_ID = "uid";
    String PARAM_CAMPAIGN_UID = "campaign_uid";

    String PARAM_GOOGLE_ID = "googleid";
    String PARAM_CAMPAIGN_ID = "campaign_id";
    String PARAM_CAMPAIGN_DATA = "campaign_data";
    String PARAM_USER_CAHNNEL = "ch";
    String PARAM_USER_APPID = "from_gid";
    String PARAM_ACTION = "action";

    String PARAM_SSO_LOGIN_TYPE = "login_type";
    /**
     * PARAM_PROVIDER_FACEBOOK and FACEBOOK_LOGIN both hold "facebook". Editing one leaves the
     * other unchanged.
     */
    String PARAM_PROVIDER_FACEBOOK = "facebook";
    String FACEBOOK_LOGIN = "facebook";

    String SET_SCREENSHOT_HANDLER = "set.screenshot.handler";

    /**
     * Charge batch
     */
    String CHARGE = "charge/";
    String CHECK_CHARGE = "checkcharge/";
    String RESULT_CHECK_CHARGE = "result_check_charge";
    String RESULT_PAYMENT = "payment";
    String RESULT_SMS_BILLING_WAIT_MT = "sms_billing_wait_mt";

    /**
     * Campaign batch
     */
    String CAMPAIGN = "campaign";
    String CHECK_CAMPAIGN = "checkcampaign/";
    String RESULT_CHECK_CAMPAIGN = "result_check_campaign";
    String RESULT_CAMPAIGN_CODE = "campaign_code";
    String RESULT_CAMPAIGN_UID = "campaign_uid";
    String RESULT_CAMPAIGN_ID = "campaign_id";
    String RESULT_CAMPAIGN_DATA = "campaign_data";
    String EARN = "earn/";

    /**
     * Every SSO action begins with "sso/" and has no trailing slash. The third-party logout adds
     * one more path segment.
     */
    String SSO_REGISTER = "sso/register";
    String SSO_LOGOUT = "sso/logout";
    String SSO_GET_CURRENT_USER = "sso/get.current.user";
    String SSO_CHECK = "sso/check";
    String SSO_LOGIN = "sso/login";
    String SSO_QUICK_LOGIN = "sso/quick_login";
    String SSO_CONNECT = "sso/connect";
    String SSO_SET_USER_INFO = "sso/set.user.info";
    String SSO_THIRDPARTY_LOGOUT = "sso/tdparty/logout";
    String RESULT_USER_NAME = "user_name";
    String RESULT_USER_ID = "user_id";
    String RESULT_EXISTS = "exists";
    
    /**
     * Offerwall actions use dot-separated names rather than the slash paths of the charge and SSO
     * groups.
     */
    String OFFERWALL_APP_REPORT_STATUS = "offerwall.app.report";
    String OFFERWALL_GET_APP_DATA = "offerwall.get.data";
    String OFFERWALL_APP_DOWNLOAD = "offerwall.app.download";

    String RESULT_USER_REGISTER = "user_register";
    String RESULT_USER_DETAILS = "user_details";
    String RESULT_TRACK_ID = "track_id";
    String TOOLBAR_SHOW = "toolbar/show";
    String TOOLBAR_HIDE = "toolbar/hide";
    String OFFERWALL_APP_STOP_DOWNLOAD = "offerwall.app.stopdownload";

    String CYTEDOR_CUSTOMER_SERVICE = "cytedor/customer_service";

    String PARAM_USER_INFO = "user_info";

    String TBB_ONLINE_SERVICE = "service";
    String TBB_FBSHARE = "fb_share";
    String TBB_USER_CENTER = "ucenter";
    String TBB_FBGROUP = "fb_group";
    String TBB_MORE = "more";
    String TBB_MESSAGE = "message";
    String TBB_SCREENSHOT = "screen_shot";

	String CYTEDOR_APP_ID = "cytedor_app_id";

	String CYTEDOR_SECRET_KEY = "cytedor_secret_key";

	/**
	 * Offerwall batch
	 */
	String INIT_CYTEDOR_APP_DATA = "init_cytedor_app_data";
	
    String PARAM_OFFERWALL_APP_ID = "offerwall_app_id";
    String PARAM_OFFERWALL_APP_GID = "offerwall_app_gid";
    String PARAM_OFFERWALL_PAGENO = "pageno";
    String PARAM_OFFERWALL_PAGESIZE = "pagesize";
    
    String RESULT_OFFERWALL_DATA = "offerwall_data";
	String OFFERWALL_APP_FILE_PATH = "offerwall.app.filepath";
	/**
	 * PARAM_OFFERWALL_PATH and RESULT_OFFERWALL_APP_PATH share the value "path".
	 */
	String PARAM_OFFERWALL_PATH = "path";
	String RESULT_OFFERWALL_APP_PATH = "path";
	
	String USER_ACTIVITIES_ACTION = "com.cytedor.user.activities";
	String GET_USER_ACTIVITIES = "get_user_activities";
	String RESULT_USER_ACTIVITIES = "user_activities";
	String PARAM_APP_CYTEDOR_ID = "app_cytedor_id";


	/**
	 * Offerwall App status report
	 */
	String OFFERWALL_APP_STATUS_DOWNLOAD = "download";
	String OFFERWALL_APP_STATUS_INSTALL = "install";
	String OFFERWALL_APP_STATUS_LAUNCH = "launch";
	String PARAM_OFFERWALL_APP_STATUS = "offerwall.status";
	String PARAM_OFFERWALL_APP_URL = "offerwall.app.url";
	
	String OFFERWALL_APP_PERCENT = "offerwall.app.percent";
	String RESULT_OFFERWALL_APP_PERCENT = "percent";

	String PARAM_OFFERWALL_TYPE = "type";
	String PARAM_OFFERWALL_CHANNEL = "channel";
	String PARAM_OFFERWALL_LOCALE = "locale";

	String PARAM_OFFERWALL_DOWNLOAD_AUTOINSTALL = "offerwall.download.autoinstall";
	String PARAM_OFFERWALL_DOWNLOAD_WIFIONLY = "offerwall.download.wifionly";
}
