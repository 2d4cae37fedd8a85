/*
 * Hosts a Cordova web view that loads the page named by the launching intent and turns special URL
 * schemes the page navigates to into native SDK actions: payment results, login results, store
 * links, a stored payload and clipboard commands. onCreate whitelists hosts, tags the user agent,
 * installs a web view client that dispatches on URL prefix, adds a JavaScript bridge and plugins,
 * and loads the URL last. The resultHandled flag is shared by the result branch, the load-error
 * timer and onDestroy, so a delayed failure is reported only when no result URL was handled.
 * Lifecycle callbacks register this activity with the overlay and SDK singletons and clear it
 * again, and onDestroy flushes any stored payload and pending charge.
 */
package com.cytedor.trade;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.cordova.App;
import org.apache.cordova.Config;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.cordova.Device;
import org.apache.cordova.NetworkManager;
import org.apache.cordova.Notification;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginEntry;

import com.sdk.util.DeviceInfo;
import com.sdk.util.Logger;
import com.cytedor.trade.billing.ChargeActions;
import com.cytedor.trade.billing.FileSelection;
import com.cytedor.trade.billing.OverlayManager;
import com.cytedor.trade.billing.UserInfo;
import com.cytedor.trade.billing.TradeSdk;
import com.cytedor.trade.billing.WebAppBridge;

import android.azw.azw.azw.azw_2.ResourceLoader;

import java.net.URLDecoder;

import org.json.JSONObject;

public class TradeActivity extends CordovaActivity {
	/**
	 * Intent extra keys read in onCreate; EXTRA_ERROR_URL holds the same key text as EXTRA_URL.
	 */
	public static final String EXTRA_URL = "Url";
	public static final String EXTRA_LOADING_TITLE = "LoadingTitle";
	public static final String EXTRA_LOADING_MESSAGE = "LoadingMessage";
	public static final String EXTRA_ERROR_URL = "Url";
	public static final String EXTRA_SPLASH = "Splash";

	public static final String RESULT_CLOSE = "result://close";
	public static final String RESULT_PREFIX = "result://";
	public static final String RESULT_LOGIN = "login://";
	public static final String RESULT_SUCCESS = "success";
	public static final String RESULT_ERROR = "error";
	public static final String ACTION_PREFIX = "action://";
	public static final String ACTION_LOGIN = "action://login";
	public static final String ACTION_MARKET = "market://";
	public static final String ACTION_SETRESULT = "setresult://";
	public static final String ACTION_SETCOMMAND = "setcommand://";

	/**
	 * Exposed to page script as _JsToAndPluginApi, and also given package-install results by the
	 * callback set in onCreate.
	 */
	WebAppBridge jsBridge = null;
	
	/**
	 * Request code for the file picker; onActivityResult sends results with this code to
	 * FileSelection and every other code to the billing helper first.
	 */
	public static final int FILE_SELECTER_CODE = 989;

	boolean resultHandled = false;

	/**
	 * 添加一个命令给html 注意参数要对应
	 */
	public void addService(String service, final Class clazz) {
		// Registers a shared instance (multiinstances false).
		addService(service, clazz, false);
	}

	/**
	 * Does nothing if the web view or its plugin manager does not exist yet, so calls must come
	 * after init in onCreate.
	 */
	public void addService(String service, final Class clazz, final boolean multiinstances) {
		if (appView != null && appView.pluginManager != null)
			appView.pluginManager.addService(new PluginEntry(service, "", multiinstances) {
				@Override
				public final CordovaPlugin createPlugin(CordovaWebView webView, CordovaInterface activity) {
					// Returns the instance kept from an earlier successful call instead of
					// building another one.
					if (plugin != null)
						return plugin;

					try {
						// Reflection needs an accessible no-argument constructor; any failure,
						// including a class that is not a CordovaPlugin, is logged and null is
						// returned.
						plugin = (CordovaPlugin) clazz.newInstance();
						plugin.initialize(activity, webView);

						return plugin;
					}
					catch (Exception e) {
						Logger.error(e);
					}
					return null;
				}
			});
	}

	public void closeActivity() {
		// Stops the loading spinner, then finishes through Cordova's endActivity.
		spinnerStop();

		endActivity();
	}

	public static void clearCookies(Context context) {
		// CookieSyncManager has to exist before CookieManager is used.
		CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		// CookieManager is process-wide, so this removes cookies for every web view in the app,
		// not just this one.
		cookieManager.removeAllCookie();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置白名单
		Config.addWhiteListEntry("http://127.0.0.1*", true);
		// String.valueOf turns a missing extra into the text "null", so parse never gets null,
		// though the resulting host can be null.
		Config.addWhiteListEntry(Uri.parse(String.valueOf(getIntent().getStringExtra(EXTRA_URL))).getHost(), true);
		Config.addWhiteListEntry("file://*", true);

		// Page load timeout in milliseconds: 300000 ms is five minutes.
		setIntegerProperty("loadUrlTimeoutValue", 300000);

		// Passed as "title,message"; a missing extra shows up as the text "null" in that string.
		setStringProperty("loadingDialog", getIntent().getStringExtra(EXTRA_LOADING_TITLE) + "," + getIntent().getStringExtra(EXTRA_LOADING_MESSAGE));
		// Because both constants are the same key, this reads the start URL.
		setStringProperty("errorUrl", getIntent().getStringExtra(EXTRA_ERROR_URL));

		// Cache mode, cookies and user agent are set here, before the first load at the end of
		// onCreate.
		final CordovaWebView webView = new CordovaWebView(this);

		// Always load the newest html page.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// Clear all cookies left from earlier web sessions.
		clearCookies(TradeActivity.this);

		// Append package id, app version and device model to the user agent.
		WebSettings webSettings = webView.getSettings();
		TradeSdk baseContextMgr = TradeSdk.getInstance();
		// Result has the form "<default UA> (packageID/<package>; appVer/<app version>;
		// MODEL/<device model>)".
		String userAgent = webSettings.getUserAgentString();
		userAgent += " (packageID/" + baseContextMgr.getContext().getPackageName();
		userAgent += "; appVer/" + DeviceInfo.getAppVersion(baseContextMgr.getContext());
		userAgent += "; MODEL/" + android.os.Build.MODEL;
		userAgent += ")";
		Logger.debug("webview ua : " + userAgent);
		webSettings.setUserAgentString(userAgent);

		init(webView, new CustomCordovaWebViewClient(this) {
			/**
			 * Give the host application a chance to take over the control when
			 * a new url is about to be loaded in the current WebView.
			 * 
			 * @param view
			 *            The WebView that is initiating the callback.
			 * @param url
			 *            The url to be loaded.
			 * @return true to override, false for default behavior
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Each custom-scheme branch below returns true so the WebView never loads those
				// URLs itself; only other URLs reach Cordova's default handling.
				Logger.debug("webpage url : " + url);

				// 渠道返回一些url，通知sdk完成一些自定义事件
				if (url.startsWith(ACTION_PREFIX)) {
					if (url.startsWith(ACTION_LOGIN)) {
						// 可以显示登陆了
						OverlayManager.getInstance().setShowLogin(true);

						// 关闭当前的webview
						closeActivity();

						// The page is closed and reported closed before the login screen is shown,
						// with the login flag already set.
						OverlayManager.getInstance().onWebPageClosed();

						OverlayManager.getInstance().showLoginScreen();
					}

					return true;
				}
				else if (url.startsWith(RESULT_CLOSE)) {
					// close
					endActivity();

					OverlayManager.getInstance().onWebPageClosed();
					return true;
				}

				// support default success,error result.
				else if (url.startsWith(RESULT_PREFIX)) {
					String result = url.substring(RESULT_PREFIX.length());
					TradeSdk baseContextMgr = TradeSdk.getInstance();
					Bundle data = new Bundle();
					// query params.
					int queryIndex = url.indexOf('?');
					if (queryIndex != -1) {
						String params_str = url.substring(queryIndex + 1);
						String[] params = params_str.split("&");

						if (params != null) {
							for (String param : params) {
								String[] pair = param.split("=");
								if (pair != null) {
									data.putString(pair[0], pair.length > 1 ? pair[1] : "");

									Logger.verbose(pair[0] + " = " + data.getString(pair[0]));
								}
							}
						}
					}

					// Error is tested before success; each completes the campaign with the parsed
					// parameters and, when charge actions exist, reports status code 4 or 3.
					// Unknown results only log but are still marked handled and closed.
					if (result.startsWith(RESULT_ERROR)) {
						// error
						baseContextMgr.completeCampaign(false, data, null);

						if (baseContextMgr.getChargeActions() != null)
							baseContextMgr.getChargeActions().reportChargeStatus(4, 0);
					}
					else if (result.startsWith(RESULT_SUCCESS)) {
						// success
						baseContextMgr.completeCampaign(true, data, null);

						if (baseContextMgr.getChargeActions() != null)
							baseContextMgr.getChargeActions().reportChargeStatus(3, 0);
					}
					else
						Logger.warn("Unknown result : " + url);

					// Set before endActivity so onDestroy does not post its delayed failure
					// report.
					resultHandled = true;

					// 保证结果只通知一次
					endActivity();
					return true;
				}
				else if (url.startsWith(RESULT_LOGIN)) {
					// 通过fb/google等等登陆
					try {
						String result = URLDecoder.decode(url.substring(RESULT_LOGIN.length()), "UTF-8");
						Logger.debug("login result: " + result);
						JSONObject data = new JSONObject(result);

						// With a reward callback registered, that callback gets the outcome
						// (success only if "source" is present and "error" is not) and the page
						// closes without notifying the overlay.
						if (baseContextMgr.getRewardCallback() != null) {
							Logger.debug("0.8.x API Compatible login callback");

							if (!data.has("error") && data.has("source"))
								UserInfo.onFacebookResult(true, data.toString());
							else
								UserInfo.onFacebookResult(false, data.toString());

							closeActivity();
							return true;
						}

						if (data.has("error")) {
							// error

							// 登陆失败
							closeActivity();
							OverlayManager.getInstance().onWebPageClosed();
							return true;
						}
						else {
							// getString throws if "source" is absent, landing in the catch; any
							// source other than the one compared falls through to the shared close
							// at the end without updating the user.
							String source = data.getString("source");
							if (source == null || !source.equals("facebook"))
								;
							else {
								// email, name, uid and profilePicLink are required since getString
								// throws when absent; thirdName is optional and falls back to
								// name.
								String userName_facebook = data.getString("email");
								String userFirstName_facebook = data.getString("name");
								String userNameEx_facebook = data.optString("thirdName", null);
								if (userNameEx_facebook == null)
									userNameEx_facebook = userFirstName_facebook;
								String openID_facebook = data.getString("uid");
								String profileIconLink_facebook = data.getString("profilePicLink");
								int loginType = OverlayManager.getInstance().getLoginType();
								// A signed-in user gets the profile updated and, for login type 2
								// or 3, a verification page; otherwise the user is saved as a new
								// login.
								if (OverlayManager.getInstance().isLoggedIn()) {
									OverlayManager.getInstance().updateUserInfo(userName_facebook, userNameEx_facebook, openID_facebook, profileIconLink_facebook, true);
									OverlayManager.getInstance().setShowLogin(false);
									OverlayManager.getInstance().setLastLoginTime(System.currentTimeMillis());

									if (loginType == 2)
										// 出现验证页面
										OverlayManager.getInstance().showVerifyPage();
									else if (3 == loginType)
										OverlayManager.getInstance().openVerifyCodePage(null, "true");

									// 登录成功
									closeActivity();

									OverlayManager.getInstance().onWebPageClosed();

									return true;
								}
								else {
									// Saves the user, launches GameActivity in a new task with
									// TYPE go2loginSucc and the display name, then passes user_id,
									// user_name and type to notifyLoginResult.
									OverlayManager.getInstance().saveLoginUser("facebook", userName_facebook, userNameEx_facebook, openID_facebook, profileIconLink_facebook, true, data.toString());

									JSONObject loginSucc = new JSONObject();
									loginSucc.put("userName", userNameEx_facebook);

									Bundle args = new Bundle();
									args.putString("TYPE", "go2loginSucc");
									args.putString("JSON", loginSucc.toString());
									Intent intent = new Intent(TradeActivity.this, GameActivity.class);
									intent.putExtras(args);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);

									// 登陆成功
									Bundle loginData = new Bundle();
									loginData.putString("user_id", openID_facebook);
									loginData.putString("user_name", userFirstName_facebook);
									loginData.putString("type", "facebook");

									Logger.debug("facebook login callback:" + loginData.toString());
									OverlayManager.getInstance().notifyLoginResult(true, loginData);
								}
							}
						}
					}
					catch (Exception e) {
						Logger.error(e);
						// Without a reward callback, the exception falls through to the shared
						// close below.
						if (baseContextMgr.getRewardCallback() != null) {
							UserInfo.onFacebookResult(false, null);

							closeActivity();
							return true;
						}
					}

					// 关闭当前页面
					closeActivity();
					OverlayManager.getInstance().onWebPageClosed();
					return true;
				}
				else if (url.startsWith(ACTION_MARKET)) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
					}
					catch (Exception x) {
						Logger.error(x);
					}

					return true;
				}
				else if (url.startsWith(ACTION_SETRESULT)) {
					try {
						// Stored as raw text; sendWebResult parses it as JSON when the activity is
						// destroyed.
						String result = url.substring(ACTION_SETRESULT.length());

						Logger.debug("set result: " + result);

						TradeSdk.getInstance().setPendingPayload(result);
					}
					catch (Exception x) {
						Logger.error(x);
					}

					return true;
				}
				else if (url.startsWith(ACTION_SETCOMMAND)) {
					try {
						String result = url.substring(ACTION_SETCOMMAND.length());

						Logger.debug("set command: " + result);

						// Only the copytoclip command acts: message is passed unchanged,
						// successmsg is URL-decoded when present, and other commands are ignored.
						JSONObject json = ResourceLoader.parseJson(result);

						if (json.has("command")) {
							if (json.getString("command").equals("copytoclip")) {
								String sourcestr = json.getString("message");
								String successmsg = null;
								if (json.has("successmsg"))
									successmsg = URLDecoder.decode(json.getString("successmsg"), "UTF-8");
								TradeSdk.getInstance().copyToClipboard(sourcestr, successmsg);
							}
						}
					}
					catch (Exception x) {
						Logger.error(x);
					}

					return true;
				}

				return super.shouldOverrideUrlLoading(view, url);
			}
		}, new CordovaChromeClient(this, webView));

		// add another javascript interface
		jsBridge = new WebAppBridge(webView, this);
		// Added after init; page script reaches the bridge under this name on pages loaded
		// afterwards.
		webView.addJavascriptInterface(jsBridge, "_JsToAndPluginApi");

		// Uses the SDK reference from the user-agent step; onDestroy clears this callback.
		baseContextMgr.setPackageCallback(new ICallback() {
			@Override
			public void onResult(boolean success, Bundle result, Throwable error) {
				if (result != null && jsBridge != null)
					jsBridge.notifyInstalled(result);
			}
		});

		// With DEBUG on, the web cache is cleared on every creation.
		if (TradeService.DEBUG) {
			// 会把旧的页面全删除
			clearCache();
		}
		// Service names the page calls; RewardService is backed by FileSelection.
		addService("RewardService", FileSelection.class);
		addService("App", App.class);
		addService("Device", Device.class);
		addService("NetworkStatus", NetworkManager.class);
		addService("Notification", Notification.class);

		// The overlay holds this activity while visible; onStop clears it and onResume sets it
		// again.
		OverlayManager.getInstance().setActivity(this);

		// Loaded last, after whitelist, client, bridge and plugins are in place.
		super.loadUrl(getIntent().getStringExtra(EXTRA_URL));
	}

	@Override
	protected void onStop() {
		Logger.debug("TradeActivity onStop");

		OverlayManager.getInstance().setActivity(null);

		super.onStop();
	}

	@Override
	protected void onResume() {
		Logger.debug("Go2CenterActivity onResume");

		OverlayManager.getInstance().setActivity(this);

		super.onResume();
	}

	@Override
	public void onReceivedError(int errorCode, String description, String failingUrl) {
		Logger.warn(description + " [" + errorCode + "] @ " + failingUrl);

		spinnerStop();

		// ERROR_CONNECT leaves the page open; any other error, while no result is handled,
		// schedules a close after 3000 ms.
		if (errorCode != WebViewClient.ERROR_CONNECT && !resultHandled) {
			// delay 3 seconds then close my own.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					// Checked again because a result URL may be handled during the delay; failure
					// is reported only then, but the activity ends either way.
					if (!resultHandled) {
						TradeSdk baseContextMgr = TradeSdk.getInstance();
						baseContextMgr.failCampaign(false);

						resultHandled = true;
					}
					endActivity();
				}
			}, 3000);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// onDestroy clears this registration.
		TradeSdk.getInstance().setActivity(this);
	}

	// 取得 uri 对应的实际文件路径
	public String getPath(Uri uri) {
		// content URIs resolve through the _data column, file URIs by their path; other schemes,
		// an empty cursor or a query failure give null.
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			String[] projection = { "_data" };
			Cursor cursor = null;

			try {
				cursor = getContentResolver().query(uri, projection, null, null, null);
				// Throws when the provider has no _data column; the catch logs it and the method
				// returns null.
				int column_index = cursor.getColumnIndexOrThrow("_data");
				if (cursor.moveToFirst()) {
					return cursor.getString(column_index);
				}
			}
			catch (Exception e) {
				Logger.error(e);
			}
			finally {
				if (cursor != null)
					cursor.close();
			}
		}
		else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}

		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == FILE_SELECTER_CODE) {
			if (resultCode == RESULT_OK) {
				Uri uri = intent.getData();
				String uriPath = uri.getPath();
				String path = getPath(uri);

				// Receives null when getPath could not resolve the URI.
				FileSelection.sendCompressedImage(path);
				
				Logger.debug("File Selected: Uri=" + uri.toString() + " ; uriPath="+uriPath);
				Logger.debug("path=" + path);
			}
			
			super.onActivityResult(requestCode, resultCode, intent);	
		}
		else {
			TradeSdk baseContextMgr = TradeSdk.getInstance();
			
			Logger.debug("onActivityResult(" + requestCode + "," + resultCode
					+ "," + intent);
			// The billing helper sees other request codes first; Cordova handles them only when it
			// returns false.
			if (!baseContextMgr.getBillingHelper().handleActivityResult(requestCode, resultCode,
					intent)) {
				super.onActivityResult(requestCode, resultCode, intent);
			}
		}
	}

	@Override
	public void onDestroy() {
		Logger.debug("TradeActivity onDestroy");

		TradeSdk baseContextMgr = TradeSdk.getInstance();
		// Clears the activity and package callback registered earlier, then flushes outstanding
		// results.
		baseContextMgr.setActivity(null);
		baseContextMgr.setPackageCallback(null);

		sendWebResult();

		// A reward callback still registered at this point is sent a failure with no data.
		if (baseContextMgr.getRewardCallback() != null) {
			Logger.debug("TradeActivity onDestroy facebook login not call callback!!!");

			UserInfo.onFacebookResult(false, null);
		}

		ChargeActions chargeActions = baseContextMgr.getChargeActions();
		// A pending charge is completed as failed with sms_billing_wait_mt true and its track id,
		// then its pending state is cleared.
		if (chargeActions != null && chargeActions.isPending()) {
			String trackId = chargeActions.getPendingTrackId();

			Bundle data = new Bundle();
			data.putBoolean("sms_billing_wait_mt", true);
			data.putString("track_id", trackId);

			baseContextMgr.completeCampaign(false, data, null);

			chargeActions.setPendingState(false, null);
		}

		// If neither a result URL nor the error timer handled the page, failure and charge status
		// code 2 are reported 1000 ms later.
		if (!resultHandled) {
			// delay 1 second then report the failure.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					TradeSdk baseContextMgr = TradeSdk.getInstance();
					baseContextMgr.failCampaign(false);

					if (baseContextMgr.getChargeActions() != null) {
						baseContextMgr.getChargeActions().reportChargeStatus(2, 0);
					}
				}
			}, 1000);
		}

		super.onDestroy();
	}

	public void sendWebResult() {
		// Only resulttype "campaign" completes the campaign successfully, with five fields and
		// campaign_data URL-decoded; bad JSON or a missing field completes it as failed with null
		// data. The payload is cleared afterwards in every case, so it is sent once.
		TradeSdk baseContextMgr = TradeSdk.getInstance();
		String result = baseContextMgr.getPendingPayload();
		if (result != null) {
			try {
				JSONObject info = ResourceLoader.parseJson(result);
				String resulttype = info.getString("resulttype");

				if (resulttype.equals("campaign")) {
					String campaignid = info.getString("campaign_id");
					String campaignuid = info.getString("campaign_uid");
					String campaigndata = info.getString("campaign_data"); // url-encoded
					int resultcode = info.getInt("result_check_campaign");
					String campaigncode = info.getString("campaign_code");

					campaigndata = URLDecoder.decode(campaigndata, "UTF-8");

					Bundle data = new Bundle();
					data.putString("campaign_id", campaignid);
					data.putString("campaign_uid", campaignuid);
					data.putString("campaign_data", campaigndata);
					data.putInt("result_check_campaign", resultcode);
					data.putString("campaign_code", campaigncode);

					baseContextMgr.completeCampaign(true, data, null);
				}
			}
			catch (Exception x) {
				Logger.error(x);
				baseContextMgr.completeCampaign(false, null, null);
			}
			baseContextMgr.setPendingPayload(null);

		}
	}

	/**
	 * Every override here only calls super; URL routing lives in the anonymous subclass built in
	 * onCreate.
	 */
	public class CustomCordovaWebViewClient extends CordovaWebViewClient {
		public CustomCordovaWebViewClient(CordovaActivity cordova) {
			super(cordova);
		}

		/**
		 * Notify the host application that a page has started loading. This
		 * method is called once for each main frame load so a page with
		 * iframes or framesets will call onPageStarted one time for the main
		 * frame. This also means that onPageStarted will not be called when the
		 * contents of an embedded frame changes, i.e. clicking a link whose
		 * target is an iframe.
		 * 
		 * @param view
		 *            The webview initiating the callback.
		 * @param url
		 *            The url of the page.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		/**
		 * Notify the host application that a page has finished loading. This
		 * method is called only for main frame. When onPageFinished() is
		 * called, the rendering picture may not be updated yet.
		 * 
		 * @param view
		 *            The webview initiating the callback.
		 * @param url
		 *            The url of the page.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		/**
		 * Notify the host application to update its visited links database.
		 * 
		 * @param view
		 *            The WebView that is initiating the callback.
		 * @param url
		 *            The url being visited.
		 * @param isReload
		 *            True if this url is being reloaded.
		 */
		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
		}

		/*
		 * 如果引发了错误
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

}
