/*
 * Dispatches string actions from the game to account, SSO and toolbar operations, returning true
 * when an action is recognised and false otherwise. Most SSO actions build a signed JSON or
 * URL-encoded request from device fields held by the AppContext singleton. They send it through
 * that context's ApiClient, with a reply class that reports back to the caller's ICallback. The
 * overlay and loggedIn fields are shared state: reply handlers set loggedIn and push login events
 * into overlay, and getUserId reads both. Facebook login does not use the direct callback; it
 * parks the caller in AppContext.rewardCallback and finishes through onFacebookResult.
 */
package com.cytedor.trade.billing;

import android.content.Intent;
import android.os.Bundle;

import android.lib.json.parser.JsonParser;
import com.cytedor.trade.Actions;
import com.cytedor.trade.GameActivity;
import com.cytedor.trade.ICallback;
import com.cytedor.trade.TradeService;
import com.sdk.util.DeviceInfo;
import com.sdk.util.Logger;

import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import lib.core.util.crypto.hash.Hasher;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserInfo implements Actions {
	/**
	 * Toolbar, screenshot, customer-service and login-forwarding steps do nothing while this is
	 * null.
	 */
	GameSdk overlay = null;
	/**
	 * Set by the login and register reply handlers. getUserId uses the AppContext user id only
	 * when this is true.
	 */
	boolean loggedIn = false;

	/**
	 * Returns true for every recognised action, even when the action fails and reports the failure
	 * through the callback instead. It returns false only for a null or unknown action. Matching
	 * is exact for most sso/ names, by prefix for sso/set.user.info and the toolbar and screenshot
	 * actions, and case-insensitive for customer service.
	 */
	public boolean handleAction(String action, final ICallback callback, Bundle bundle) {
		// Declared final so the quick-login anonymous callback can capture it.
		final AppContext app = (AppContext) TradeService.getInstance();
		
		if(action == null) {
			return false;
		}
		else if(action.equals("sso/connect")) {
			connect(callback, bundle);
			return true;
		}
		else if(action.equals("init_cytedor_app_data")) {
			if(bundle != null) {
				if(bundle.containsKey("cytedor_app_id")) {
					String appId = bundle.getString("cytedor_app_id");
		            // Each key is applied on its own, so a bundle may update just the app id or
		            // just the secret key.
		            GameSdk.setAppId(appId);
				}
				if(bundle.containsKey("cytedor_secret_key")) {
					String secretKey = bundle.getString("cytedor_secret_key");
		            GameSdk.setSecretKey(secretKey);
				}
			}
			return true;
		}
		else if(action.equals("sso/quick_login")) {
			if(overlay != null) {
				overlay.resetLogin();
			}
			// connect first
			connect(new ICallback() {
				@Override
				public void onResult(boolean result, Bundle extras, Throwable error) {
					try {
						// On success, GameActivity is started in a new task with TYPE go2loginSucc
						// and the user name as JSON. The caller's callback then runs with the
						// original result, whether or not the connect succeeded.
						if(result && extras != null) {
							String userName = extras.getString("user_name");
							JSONObject json = new JSONObject();
							json.put("userName", userName);
							
							Bundle bundle = new Bundle();
							bundle.putString("TYPE", "go2loginSucc");
							bundle.putString("JSON", json.toString());

							Intent intent = new Intent(app.getContext(), GameActivity.class);
			    			intent.putExtras(bundle);
			    			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    			app.getContext().startActivity(intent);
						}
						
						// then pass the result on to the caller's callback
						if(callback != null) {
							callback.onResult(result, extras, error);
						}
					}
					catch(Exception ex) {
						Logger.log(ex);
					}
				}
			}, bundle);
			return true;
		}
		else if(action.equals("sso/register")) {
			// A missing bundle, username or password fails at once with no extras. Errors while
			// building the request, by contrast, carry error_code "0".
			if(bundle == null) {
				app.notifyCallback(callback, false, null, null);
				return true;
			}
			
			// get user info
			String username = bundle.getString("username");
			String password = bundle.getString("password");

			if(username == null || password == null) {
				app.notifyCallback(callback, false, null, null);
			}
			else {
				AppContext ctx = (AppContext) TradeService.getInstance();
				
				String cpUuid = null;
				if(bundle != null && bundle.containsKey("cp_uuid")) {
					cpUuid = bundle.getString("cp_uuid");
				}
				
				String ua = AppContext.getUserAgent();
				String screen = DeviceInfo.getScreenSize(ctx.context);
				String now = AppContext.getCurrentTimestamp();
				// The digest joins user agent, screen size, secret key, IMEI, username, password
				// and timestamp in that order. The same now value is sent as timeStamp, so both
				// must come from this one call.
				String auth = Hasher.hash( ua + screen + ctx.secretKey + ctx.imei + username + password + now );
				
				// form the argument
				JSONObject json = new JSONObject();
				try {
					json.put("appId", ctx.appId);
					json.put("imsi", ctx.imsi);
					json.put("imei", ctx.imei);
					if(cpUuid != null) {
						json.put("cp_uuid", cpUuid);
					}
					json.put("ua", ua);
					json.put("screen", screen);
					json.put("username", username);
					json.put("password", password);
					json.put("auth", auth);
					json.put("timeStamp", now);
					json.put("sc", AppContext.hashString(ctx.imsi));
			        json.put("lang", Locale.getDefault().getLanguage());
			        // keep the password out of the log
			        JSONObject logged = new JSONObject(json.toString());
			        logged.remove("password");
			        Logger.log("SsoRegister Params : " + logged.toString(4));
			        
			        ApiClient api = ctx.remoteService;
			        // The password is also passed to the reply handler, which forwards it to the
			        // overlay after a successful registration.
			        api.callSsoRegister(json, new SsoRegisterCallback(this, ctx, callback, password));
				}
				catch(JSONException ex) {
					Logger.log(ex);
					// default error
					Bundle extras = new Bundle();
					extras.putString("error_code", "0");
					ctx.notifyCallback(callback, false, extras, null);
				}
			}
			return true;
		}
		else if(action.equals("sso/login")) {
			// With no bundle, login goes to the overlay's own flow if an overlay exists; otherwise
			// the caller gets no callback.
			if(bundle == null) {
				if(overlay != null) {
					overlay.login("", callback, bundle);
				}
			}
			else {
				// login_type takes precedence over username and password. Only the value facebook
				// is handled, and any other type gets no callback.
				if(bundle.containsKey("login_type")) {
					String loginType = bundle.getString("login_type");
					if(loginType.equals("facebook")) {
						AppContext ctx = (AppContext) TradeService.getInstance();
						// Without a callback the facebook login is not started at all, because its
						// result is delivered only through rewardCallback.
						if(callback != null) {
							try {
								String cpUuid = "";
								if(bundle != null && bundle.containsKey("cp_uuid")) {
									cpUuid = bundle.getString("cp_uuid");
								}
								// The query string is built by hand, and only imei and cp_uuid are
								// URL-encoded. A cp_uuid that already contains % is treated as
								// encoded and appended as is: a%20b stays a%20b, while a b becomes
								// a+b.
								String urlStr = "appId=" + ctx.appId + "&imsi=" + ctx.imsi
										+ "&imei=" + URLEncoder.encode(ctx.imei, "UTF-8") + "&thirdType=facebook";
								if(!cpUuid.equals("")) {
									if(cpUuid.indexOf("%") != -1) {
										urlStr += "&cp_uuid=" + cpUuid;
									}
									else {
										urlStr += "&cp_uuid=" + URLEncoder.encode(cpUuid, "UTF-8");
									}
								}
								// save to app context
								ctx.rewardCallback = callback;

								ApiClient api = ctx.remoteService;
								api.facebookLogin(urlStr, new PlatformEventListener(this, ctx));
							}
							catch(Exception ex) {
								Logger.log(ex);
								// Errors while building or sending the request, such as an
								// encoding error, are reported through completeReward as a
								// failure.
								ctx.completeReward(false, null, null);
							}
						}
					}
				}
				else {
					// get user info
					String username = bundle.getString("username");
					String password = bundle.getString("password");
					
					// Missing credentials fall back to the overlay login flow instead of failing.
					if(username == null || password == null) {
						// overlay sso login
						if(overlay != null) {
							overlay.login("", callback, bundle);
						}
					}
					else {
						AppContext ctx = (AppContext) TradeService.getInstance();

						String ua = AppContext.getUserAgent();
						String screen = DeviceInfo.getScreenSize(ctx.context);
						String now = AppContext.getCurrentTimestamp();
						// The digest layout is the same as in sso/register, but the login request
						// carries no cp_uuid.
						String auth = Hasher.hash( ua + screen + ctx.secretKey + ctx.imei + username + password + now );
						
						// form the argument
						JSONObject json = new JSONObject();
						try {
							json.put("appId", ctx.appId);
							json.put("imsi", ctx.imsi);
							json.put("imei", ctx.imei);
							json.put("ua", ua);
							json.put("screen", screen);
							json.put("username", username);
							json.put("password", password);
							json.put("auth", auth);
							json.put("timeStamp", now);
							json.put("sc", AppContext.hashString(ctx.imsi));
							json.put("lang", Locale.getDefault().getLanguage());

							// keep the password out of the log
							JSONObject logged = new JSONObject(json.toString());
							logged.remove("password");
							Logger.log("SsoLogin Params : " + logged.toString(4));
					        
					        ApiClient api = ctx.remoteService;
					        api.callSsoLogin(json, new SsoLoginCallback(this, ctx, callback, password));
						}
						catch(JSONException ex) {
							Logger.log(ex);
							// default error
							Bundle extras = new Bundle();
							extras.putString("error_code", "0");
							ctx.notifyCallback(callback, false, extras, null);
						}
					}
				}
			}
			return true;
		}
		else if(action.equals("sso/tdparty/logout")) {
			if(bundle == null) {
				app.notifyCallback(callback, false, null, null);
				return true;
			}

			// The provider may be named by either login_type or provider, and both forms need
			// username. In facebookLogout, username becomes the ssoId of the request. A provider
			// other than facebook returns true with no callback.
			if(bundle.containsKey("login_type") && bundle.containsKey("username")) {
				// get user info
				String loginType = bundle.getString("login_type");
				// check login type
				if(loginType.equals("facebook")) {
					// call facebook logout
					facebookLogout(callback, bundle);
				}
				return true;
			}
			else if(bundle.containsKey("provider") && bundle.containsKey("username")) {
				// get user info
				String loginType = bundle.getString("provider");
				// check login type
				if(loginType.equals("facebook")) {
					// call facebook logout
					facebookLogout(callback, bundle);
				}
				return true;
			}
			else {
				app.notifyCallback(callback, false, null, null);
			}
			return true;
		}
		else if(action.equals("sso/logout")) {
			if(bundle == null) {
				app.notifyCallback(callback, false, null, null);
				return true;
			}

			try {
				AppContext ctx = (AppContext) TradeService.getInstance();
				
				String userInfo = GameSdk.getUserInfo();
				
				// The logout is sent as a user-info report with action 1. sso/set.user.info sends
				// the same fields, with action taken from its JSON or defaulting to 0.
				Bundle bd = new Bundle();
				bd.putString("appId", ctx.appId);
				bd.putString("ssoId", overlay.getSsoId() == null ? "" : overlay.getSsoId());
				bd.putString("platform", "android");
				bd.putString("packageId", ctx.context.getPackageName());
				bd.putString("sdkversion", "1.6_2015.06.25.1");
				if(userInfo != null) {
					JSONObject jo = new JSONObject(userInfo);
					// isNull covers both missing keys and JSON null, so absent player fields
					// become empty strings.
					String uid = jo.isNull("playerId") ? "" : jo.getString("playerId");
					String uname = jo.isNull("playername") ? "" : jo.getString("playername");
					String level = jo.isNull("level") ? "" : jo.getString("level");
					String zone = jo.isNull("gameZone") ? "" : jo.getString("gameZone");
					String gname = jo.isNull("gameName") ? "" : jo.getString("gameName");
					String gip = jo.isNull("gameIp") ? "" : jo.getString("gameIp");
					bd.putString("playerId", uid);
					bd.putString("playername", uname);
					bd.putString("level", level);
					bd.putString("gameZone", zone);
					bd.putString("gameName", gname);
					bd.putString("gameIp", gip);
				}
				else {
					bd.putString("playerId", "");
					bd.putString("playername", "");
					bd.putString("level", "");
					bd.putString("gameZone", "");
					bd.putString("gameName", "");
					bd.putString("gameIp", "");
				}
				bd.putInt("action", 1);
				// loginKey is the overlay account's product id, or empty when there is no overlay.
				bd.putString("loginKey", overlay != null ? overlay.getAccount().getProductId() : "");
				
				// convert bundle to url encoded parameter list
				String urlStr = encodeParams(bd);
		        
		        ApiClient api = ctx.remoteService;
		        api.sendUserInfo(urlStr, new SsoLogoutCallback(this, ctx, callback));
		        return true;
			}
			catch(Exception ex) {
				Logger.log(ex);
			}
			return true;
		}
		else if(action.equals("sso/check")) {
			if(bundle == null) {
				app.notifyCallback(callback, false, null, null);
				return true;
			}
			
			// get user info
			String username = bundle.getString("username");
			if(username == null) {
				app.notifyCallback(callback, false, null, null);
			}
			else {
				AppContext ctx = (AppContext) TradeService.getInstance();

				String now = AppContext.getCurrentTimestamp();
				// The check digest covers only the secret key, username and timestamp, with no
				// device fields.
				String auth = Hasher.hash( ctx.secretKey + username + now );
				
				// form the argument
				JSONObject json = new JSONObject();
				try {
					json.put("appId", ctx.appId);
					json.put("username", username);
					json.put("auth", auth);
					json.put("timeStamp", now);
					json.put("sc", AppContext.hashString(ctx.imsi));

					// The request holds no password, so unlike register and login it is logged
					// whole.
					Logger.log("SsoCheck Params : " + json.toString(4));
			        
			        ApiClient api = ctx.remoteService;
			        api.callSsoCheck(json, new SsoCheckCallback(this, ctx, callback));
				}
				catch(JSONException ex) {
					Logger.log(ex);
					// default error
					Bundle extras = new Bundle();
					extras.putString("error_code", "0");
					ctx.notifyCallback(callback, false, extras, null);
				}
			}
			return true;
		}
		else if(action.startsWith("sso/set.user.info")) {
			try {
				// get user info
				String userInfo = bundle.getString("user_info");
				// The user info is stored in the SDK only when an overlay exists and the string is
				// not null.
				if(overlay != null && userInfo != null) {
					GameSdk.setUserInfo(userInfo);
				}
				
				// On success this action never invokes the callback. Errors while building or
				// sending the report are only logged.
				try {
					AppContext ctx = (AppContext) TradeService.getInstance();
					JSONObject jo = new JSONObject(userInfo);
					
					Bundle bd = new Bundle();
					bd.putString("appId", ctx.appId);
					bd.putString("ssoId", overlay.getSsoId() == null ? "" : overlay.getSsoId());
					bd.putString("platform", "android");
					bd.putString("packageId", ctx.context.getPackageName());
					bd.putString("sdkversion", "1.6_2015.06.25.1");
					
					String uid = jo.isNull("playerId") ? "" : jo.getString("playerId");
					String uname = jo.isNull("playername") ? "" : jo.getString("playername");
					String level = jo.isNull("level") ? "" : jo.getString("level");
					String zone = jo.isNull("gameZone") ? "" : jo.getString("gameZone");
					String gname = jo.isNull("gameName") ? "" : jo.getString("gameName");
					String gip = jo.isNull("gameIp") ? "" : jo.getString("gameIp");
					bd.putString("playerId", uid);
					bd.putString("playername", uname);
					bd.putString("level", level);
					bd.putString("gameZone", zone);
					bd.putString("gameName", gname);
					bd.putString("gameIp", gip);
					// The action code comes from the JSON and defaults to 0.
					if(jo.has("action")) {
						bd.putInt("action", jo.getInt("action"));
					}
					else {
						bd.putInt("action", 0);
					}
					if(jo.has("loginKey")) {
						bd.putString("loginKey", jo.getString("loginKey"));
					}
					
					// convert bundle to url encoded parameter list
					String urlStr = encodeParams(bd);
			        
			        ApiClient api = ctx.remoteService;
			        api.sendUserInfo(urlStr, new SsoNoopCallback(this));
				}
				catch(Exception ex) {
					Logger.log(ex);
				}
			}
			catch(Exception ex) {
				Logger.log(ex);
				if(callback != null) {
					callback.onResult(false, null, ex);
				}
			}
			return true;
		}
		else if(action.startsWith("toolbar/show")) {
			if(overlay != null) {
				// buttons is a bitmask built from button names. Each flag is zeroed after its
				// first use, so a repeated name counts once: ["more","message","more"] gives
				// 1+4=5. Unknown names add nothing, and an empty or missing list shows all seven
				// buttons as 0x7F, which is 127.
				int buttons = 0;
				if(bundle != null) {
					String[] altButtons = bundle.getStringArray("toolbar_buttons");
					int flag_more = 1;
					int flag_service = 2;
					int flag_message = 4;
					int flag_ucenter = 8;
					int flag_fbgroup = 16;
					int flag_fbshare = 32;
					int flag_screenshot = 64;
					for(int i = 0; altButtons != null && i < altButtons.length; i++) {
						String altButton = altButtons[i];
						if(altButton.equals("more")) {
							buttons += flag_more;
							flag_more = 0;
						}
						else if(altButton.equals("service")) {
							buttons += flag_service;
							flag_service = 0;
						}
						else if(altButton.equals("message")) {
							buttons += flag_message;
							flag_message = 0;
						}
						else if(altButton.equals("ucenter")) {
							buttons += flag_ucenter;
							flag_ucenter = 0;
						}
						else if(altButton.equals("fb_group")) {
							buttons += flag_fbgroup;
							flag_fbgroup = 0;
						}
						else if(altButton.equals("fb_share")){
							buttons += flag_fbshare;
							flag_fbshare = 0;
						}
						else if(altButton.equals("screen_shot")) {
							buttons += flag_screenshot;
							flag_screenshot = 0;
						}
					}
				}
				if(buttons == 0) {
					buttons = 0x7F;
				}
				overlay.setToolbarButtons(buttons);
				// The button mask is set on the overlay before the toolbar is shown through the
				// GameSdk singleton.
				GameSdk.getInstance().showToolbar();
			}
			return true;
		}
		else if(action.startsWith("toolbar/hide")) {
			if(overlay != null) {
				GameSdk.getInstance().hideToolbar();
			}
			return true;
		}
		else if(action.startsWith("set.screenshot.handler")) {
			if(overlay != null) {
				// The caller's callback is stored as the screenshot handler rather than called
				// now.
				overlay.setScreenshotHandler(callback);
			}
			return true;
		}
		else if(action.equalsIgnoreCase("cytedor/customer_service")) {
			if(overlay != null) {
				overlay.showPage(2);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Creates or fetches the device-bound account without credentials, so the digest leaves out
	 * username and password. The reply id is saved as the user id, and register is passed on as
	 * user_register when present. The overlay gets a nologin event rather than login, and unlike
	 * the login reply handler this path does not set loggedIn.
	 */
	private void connect(ICallback callback, Bundle bundle) {
		final AppContext app = (AppContext) TradeService.getInstance();
	
		String cpUuid = null;
		if(bundle != null && bundle.containsKey("cp_uuid")) {
			cpUuid = bundle.getString("cp_uuid");
		}
		
		String ua = AppContext.getUserAgent();
		String screen = DeviceInfo.getScreenSize(app.context);
		final String now = AppContext.getCurrentTimestamp();
		String auth = Hasher.hash( ua + screen + app.secretKey + app.imei + now );
		
		// form the argument
		JSONObject json = new JSONObject();
		try {
			json.put("appId", app.appId);
			json.put("imsi", app.imsi);
			json.put("imei", app.imei);
			if(cpUuid != null) {
				json.put("cp_uuid", cpUuid);
			}
			json.put("ua", ua);
			json.put("screen", screen);
			json.put("auth", auth);
			json.put("timeStamp", now);
			json.put("sc", AppContext.hashString(app.imsi));
	        json.put("lang", Locale.getDefault().getLanguage());
	        Logger.log("SsoConnect Params : " + json.toString(4));
	        
			ApiClient api = app.remoteService;
			api.callSsoConnect(json, new ApiClient.JsonCallback() {
				@Override
				public void onResult(JSONObject json) {
					Bundle extras = new Bundle();
					if(json == null) {
						// default error
						extras.putString("error_code", "0");
						app.notifyCallback(callback, false, extras, null);
					}
					else {
			            try {
			    	        Logger.log("SsoConnect Result : " + json.toString(4));
			            	
							if(json.has("id")) {
								String userId = "" + json.get("id");
								String userName = "";
								if(json.has("username")) {
									userName = "" + json.get("username");
								}
								// save the result
								extras.putString("user_id", userId);
								extras.putString("user_name", userName);
								if(json.has("register")) {
									extras.putInt("user_register", json.getInt("register"));
								}
								extras.putString("extra", json.toString());
								
								// save user id to storage
		                        saveUserId(userId);
								app.notifyCallback(callback, true, extras, null);

								// sync with overlay
								if(overlay != null) {
									Bundle ext = new Bundle();
									ext.putString("sid", userId);
									ext.putString("id", userName);
									if(json.has("loginKey")) {
										ext.putString("loginKey", json.getString("loginKey"));
									}
									overlay.notifyEvent("nologin", ext);
								}
							}
							else {
								if(json.has("error")) {
									extras.putString("error_code", json.getString("error"));
								}
								else {
									extras.putString("error_code", "0");
								}
								extras.putString("extra", json.toString());
								app.notifyCallback(callback, false, extras, null);
							}
						}
			            catch(JSONException ex) {
			            	Logger.log(ex);
			            	extras.putString("error_code", "0");
			            	app.notifyCallback(callback, false, extras, null);
			            }
					}
				}
			});
		}
		catch(JSONException ex) {
			Logger.log(ex);
			// default error
			Bundle extras = new Bundle();
			extras.putString("error_code", "0");
			app.notifyCallback(callback, false, extras, null);
		}
	}
	
	/**
	 * Stores the id under UNIQUE_USER_ID in AppContext storage. It is static so reply handlers in
	 * other classes can call it without an instance.
	 */
	public static void saveUserId(String userId) {
		AppContext app = (AppContext) TradeService.getInstance();
		app.getStorage().put("UNIQUE_USER_ID", userId);

		Logger.log("Save User Id : " + userId);
	}

	/**
	 * Resolves the id in order. First comes the AppContext user id when loggedIn; then the overlay
	 * account's sid if the account is consumable, or the shared key if it is acknowledged; then
	 * "0". This method never returns null; for example, with loggedIn false and no overlay it
	 * gives "0".
	 */
	public String getUserId() {
		String userId = null;
		if(loggedIn) {
			AppContext app = (AppContext) TradeService.getInstance();
			userId = app.getUserId();
		}
		if(userId == null && overlay != null) {
			UserAccount account = overlay.getAccount();
			if(account != null) {
				if(account.consumable) {
					userId = account.getSid().toString();
				}
				else if(account.acknowledged) {
					userId = UserAccount.getSharedKey();
				}
			}
		}
		if(userId == null) {
			userId = "0";
		}
		return userId;
	}

	/**
	 * Turns each bundle entry into a UTF-8 form-encoded pair, converting values to text with "" +.
	 * An int such as action becomes its digits, and a null value becomes the text null.
	 */
	private static String encodeParams(Bundle bundle) {
		List<NameValuePair> paramList = new LinkedList<NameValuePair>();
    	for(String key : bundle.keySet()) {
    		NameValuePair param = new BasicNameValuePair(key, "" + bundle.get(key));
    		paramList.add(param);
    	}
    	String urlStr = URLEncodedUtils.format(paramList, "UTF-8");
    	return urlStr;
	}

	/**
	 * Finishes a Facebook login parked in rewardCallback and does nothing if none is parked. On
	 * failure it passes the raw result as extra. On success it parses the result, which must
	 * contain name, thirdName, uid and profilePicLink; email is optional and defaults to empty.
	 */
	public static void onFacebookResult(boolean success, String result) {
		Bundle bundle = null;
		AppContext app = (AppContext) TradeService.getInstance();
		if(app.rewardCallback != null) {
			try {
				if(!success) {
					if(result != null) {
						bundle = new Bundle();
						bundle.putString("extra", result);
					}
					app.completeReward(false, bundle, null);
				}
				else {
					if(result == null) {
						app.completeReward(false, null, null);
					}
					else {
						JSONObject json = JsonParser.parse(result);
						String thirdEmail = json.has("email") ? json.getString("email") : "";
						String thirdName = json.getString("name");
						// required fields; a missing one fails the login
						json.getString("thirdName");
						String userId = json.getString("uid");
						json.getString("profilePicLink");
						bundle = new Bundle();
						bundle.putString("user_id", userId);
						// user_name is taken from thirdName, not from name.
						bundle.putString("user_name", thirdName);
						bundle.putString("extra", result);
						bundle.putString("email", thirdEmail);
						bundle.putString("type", "facebook");
						Logger.log("facebook callback rsp:" + bundle.toString());
						app.completeReward(true, bundle, null);
					}
				}
			}
			catch(Exception ex) {
				Logger.log(ex);
				app.completeReward(false, null, null);
			}
		}
	}

	/**
	 * Signs the logout with appId, timestamp, username as ssoId, the provider name and the secret
	 * key, in that order. It reports the listener's failure and success codes to the caller; any
	 * other code gives no callback.
	 */
	private void facebookLogout(ICallback callback, Bundle bundle) {
		final AppContext app = (AppContext) TradeService.getInstance();
		try {
			String thirdId = "";
			if(bundle != null && bundle.containsKey("username")) {
				thirdId = bundle.getString("username");
			}
			
			// This timestamp is milliseconds from System.currentTimeMillis, not
			// AppContext.getCurrentTimestamp as in the other requests.
			String now = System.currentTimeMillis() + "";
			String auth = Hasher.hash(app.appId + now + thirdId + "facebook" + app.secretKey);
			String imei = URLEncoder.encode(app.imei, "UTF-8");
			String params = "appId=" + app.appId + "&imsi=" + app.imsi + "&imei=" + imei +
					"&thirdType=facebook&auth=" + auth + "&ssoId=" + thirdId + "&timeStamp=" + now;
			
			ApiClient api = app.remoteService;

			GameSdk.ShareCallback listener = new GameSdk.ShareCallback() {
				@Override
				public void onEvent(int outputCode, String result) {
					Bundle bundle = null;
					if(result != null) {
						bundle = new Bundle();
						bundle.putString("extra", result);
					}
					// 25: logout failed, 26: logout succeeded
					if(outputCode == SDK_STATE_FACEBOOK_LOGOUT_FAILED) {
						app.notifyCallback(callback, false, bundle, null);
					}
					else if(outputCode == SDK_STATE_FACEBOOK_LOGOUT_SUCC) {
						app.notifyCallback(callback, true, bundle, null);
					}
				}
			};
			try {
				api.callFacebookLogout(params, listener);
			}
			catch(Exception ex) {
				Logger.log(ex);
				// A call that throws is passed to the listener as a logout failure with an empty
				// extra, so the caller gets the same callback shape as for a failure reported by
				// the server.
				listener.onEvent(SDK_STATE_FACEBOOK_LOGOUT_FAILED, "");
			}
		}
		catch(Exception ex) {
			Logger.log(ex);
			app.notifyCallback(callback, false, null, null);
		}
	}

}
