package com.cytedor.trade.billing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.common.download.task.DownloadTask;
import com.sdk.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WebAppBridge {
	WebView webView;
	private Activity activity;
	private String monitorCallbackId = null;
	public WebAppBridge(WebView webView, Activity activity) {
		this.webView = webView;
		this.activity = activity;
	}
	
	public void notifyInstalled(Bundle params) {
		if (params == null || monitorCallbackId == null) {
			return;
		}
		
		try {
			JSONObject jo = new JSONObject();
			jo.put("id", params.getString("id"));
			jo.put("ver", params.getString("ver"));
			callJs(monitorCallbackId, "success", jo.toString());
		} catch (Exception e) {
			Logger.log(e);
		}
	}
	
	@JavascriptInterface
	public String exec(final String callbackId, String className, 
			final String action, String param) {
		String ret = "";
		try {
			if (!action.equals("loggerDebug")) {
				Logger.log("web exec: action= " + action + " args= " + param);
			}
			final AppContext app = AppContext.getInstance();
			JSONArray jsonParams = null;
			
			if (param != null) {
				jsonParams = new JSONArray(param);
			}
			
			if ("downloadApp".equals(action)) {
				String rewardCallbackId = jsonParams.getString(0);
				String url = jsonParams.isNull(1) ? null : jsonParams.getString(1);
				String aid = jsonParams.isNull(2) ? null : jsonParams.getString(2);
				String json = jsonParams.isNull(3) ? null : jsonParams.getString(3);
				
				if (url != null && url.equals("")) {
					url = null;
				}
				if (aid != null && aid.equals("")) {
					aid = null;
				}
				
				if (json != null && !json.equals("")) {
					String id = android.azw.azw.azw.azw_2.ResourceLoader.parseJson(json).getString("app");
					app.trackAppEvent(id, json, 1);
				}
				
				app.runRewardAction(rewardCallbackId, url, aid, 1);
				
				callJs(callbackId, "success", "");
			}
			else if ("getDeviceInfo".equals(action)) {
				callJs(callbackId, "success", app.buildDeviceInfo().toString());
			}
			else if ("getPushDeviceInfo".equals(action)) {
				if (app.getPushManager() == null || app.getPushManager().getClient() == null) {
					callJs(callbackId, "error", null);
				} else
				callJs(callbackId, "success", app.getPushManager().getClient().toJson().toString());
			}
			else if ("downloadFile".equals(action)) {
				String url = jsonParams.getString(0);
				String wifiStr = jsonParams.isNull(1) ? null : jsonParams.getString(1);
				boolean wifiOnly = false;
				if (wifiStr != null && wifiStr.equals("true")) {
					wifiOnly = true;
				}
				else {
					wifiOnly = false;
				}
				Logger.log("Download file url : " + url);
				DownloadTask task = app.downloadQueue.createTask(url, wifiOnly);
				task.setAutoInstall(true);
				task.setTimeout(3600 * 24);
				Logger.log("Download file di : " + task);
				
				// 返回百分比
				int percent = task.getPercent();
				JSONObject jo = new JSONObject();
				jo.put("percent", percent);
				callJs(callbackId, "success", jo.toString());
			}
			else if ("downloadFilePercent".equals(action)) {
				String url = jsonParams.getString(0);
				int listIndex = jsonParams.getInt(1);
				int itemIndex = jsonParams.getInt(2);
				
				// 返回百分比
				DownloadTask task = app.downloadQueue.findTask(url);
				int percent = 0;
				if (task != null) {
					percent = task.getPercent();
				}
				JSONObject jo = new JSONObject();
				jo.put("percent", percent);
				jo.put("listIndex", listIndex);
				jo.put("itemIndex", itemIndex);
				callJs(callbackId, "success", jo.toString());
			}
			else if ("downloadFileStop".equals(action)) {
				String url = jsonParams.getString(0);

				DownloadTask task = app.downloadQueue.findTask(url);
				if (task != null) {
					task.stop();
					task.setCancelled(true);
				}
				callJs(callbackId, "success", "");
			}
			else if ("downloadFileRemove".equals(action)) {
				String url = jsonParams.getString(0);

				DownloadTask task = app.downloadQueue.findTask(url);
				if (task != null) {
					task.remove(true);
				}
				callJs(callbackId, "success", "");
			}
			else if ("downloadFileInfo".equals(action)) {
				String url = jsonParams.getString(0);
				String filename = jsonParams.getString(1);
				int index = jsonParams.getInt(2);
				
				//　返回百分比
				DownloadTask task = app.downloadQueue.findTask(url);
				if (task != null) {
					int percent = task.getPercent();

					int state = 0;
					switch (task.getState()) {
						case 0:
						case 1:
							state = 1; // downloading
							break;
						case -1:
							state = 2; // error
							break;
						case 2:
							percent = 100; // finished
					}
					JSONObject jo = new JSONObject(); 
					jo.put("percent", percent);
					jo.put("state", state);
					jo.put("listIndex", filename);
					jo.put("itemIndex", index);
					callJs(callbackId, "success", jo.toString());
				} else {
					JSONObject jo = new JSONObject();
					jo.put("percent", 0);
					jo.put("state", 0);
					jo.put("listIndex", filename);
					jo.put("itemIndex", index);
					callJs(callbackId, "success", jo.toString());
				}
			}
			else if ("installedAppsInfo".equals(action)) {
				JSONArray ja = app.getInstalledPackagesJson();
				if (ja != null) {
					callJs(callbackId, "success", ja.toString());
				} else {
					callJs(callbackId, "success", null);
				}
			}
			else if ("loggerDebug".equals(action)) {
				String message = jsonParams.getString(0);
				if (message != null) {
					Logger.log("web log:" + message);
				}
			}
			else if ("webAppInstallMonitor".equals(action)) {
				monitorCallbackId = callbackId;
			}
			else if ("webAppDownloadTrack".equals(action)) {
				String appid = jsonParams.isNull(0) ? null : jsonParams.getString(0);
				String data = jsonParams.isNull(1) ? null : jsonParams.getString(1);
				if (appid != null
						&& data != null
						&& !data.equals("")) {
					app.trackAppEvent(appid, data, 1);
				}
			}
			else if ("webOpenBrowser".equals(action)) {
				String url = jsonParams.isNull(0) ? null : jsonParams.getString(0);
				if (url != null) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri uri = Uri.parse(url);
					intent.setData(uri);
					app.getContext().startActivity(intent);
				}
			}
		} catch (Exception e) {
			Logger.log(e);
			callJs(callbackId, "error", null);
		}
		return ret;
	}
	
	private void callJs(final String callbackId, final String status, final String payload) {
		Runnable callJs = new Runnable() {
			@Override
			public void run() {
				String js = null;
				if (payload != null && !payload.equals("")) {
					js = "try {"
							+ "androidToJsCallback(\""
							+ callbackId 
							+ "\", \"" 
							+ status 
							+ "\"," 
							+payload
							+ ");"
							+ "}"
							+"catch(e){console.log('android callback error!');}"
							;
				} else {
					js = "try {"
							+ "androidToJsCallback(\""
							+ callbackId 
							+ "\", \"" 
							+ status 
							+ "\", null);"
							+ "}"
							+"catch(e){console.log('android callback error!');}"
							;
				}
				if (js != null) {
					webView.loadUrl("javascript:" + js);
				}
			}
		};
		
		try {
			if (activity != null) {
				activity.runOnUiThread(callJs);
			}
		} catch (Exception e) {
			Logger.log(e);
		}
	}
}
