package com.cytedor.trade.billing;

import android.os.Bundle;

import com.common.download.task.DownloadTask;
import com.sdk.util.Logger;
import com.cytedor.trade.Actions;
import com.cytedor.trade.ICallback;
import com.cytedor.trade.TradeService;

import org.json.JSONObject;

public final class OfferwallActions implements Actions {
	public boolean dispatch(String action, final ICallback callback, Bundle params) {
		if (action == null)
			return false;
		boolean ret = false;
		final AppContext app = (AppContext) TradeService.getInstance();
		try {
			if (action.startsWith("offerwall.get.data")) {
				ret = true;
				String encodedParams = app.encodeParams(params);
				if (encodedParams != null) {
					ApiClient.StringCallback sc = new ApiClient.StringCallback() {
						@Override
						public void onResult(String result) {
							if (result != null && callback != null) {
								Bundle bb = new Bundle();
								bb.putString("offerwall_data", result);
								app.notifyCallback(callback, true, bb, null);
							}
							else if (result == null) {
								app.notifyCallback(callback, false, null, null);
							}
						}
					};
					new OfferwallThread(app.remoteService, encodedParams, app, sc).start();
				}
				else {
					app.notifyCallback(callback, false, null, null);
				}
			}
			else if (action.startsWith("offerwall.app.download")) {
				ret = true;
				if (params != null
						&& params.containsKey("offerwall.app.url")) {
					String url = params.getString("offerwall.app.url");
					if (params.containsKey("offerwall_app_id") 
							&& params.containsKey("channel")) {
						String appid = params.getString("offerwall_app_id");
						String channel = params.getString("channel");
						String gid = "";
						if (params.containsKey("offerwall_app_gid")) {
							gid = params.getString("offerwall_app_gid");
						}
						
						String data = null;
						JSONObject jo = new JSONObject();
						jo.put("ch", channel);
						jo.put("event", "download");
						jo.put("id", gid);
						jo.put("app", appid);
						jo.put("url", url);
						data = jo.toString();
						app.trackAppEvent(appid, data, 1);
					}
					
					boolean wifiOnly = true;
					if (params.containsKey("offerwall.download.wifionly")) {
						wifiOnly = params.getBoolean("offerwall.download.wifionly");
					}
					boolean autoInstall = true;
					if (params.containsKey("offerwall.download.autoinstall")) {
						autoInstall = params.getBoolean("offerwall.download.autoinstall");
					}
					DownloadTask task = app.downloadQueue.createTask(url, wifiOnly);
					task.setAutoInstall(autoInstall);
					task.setTimeout(3600 * 24);
					app.notifyCallback(callback, true, null, null);
				}
				else {
					app.notifyCallback(callback, false, null, null);
				}
			}
			else if (action.startsWith("offerwall.app.stopdownload")) {
				ret = true;
				if (params != null
						&& params.containsKey("offerwall.app.url")) {
					String url = params.getString("offerwall.app.url");
					DownloadTask task = app.downloadQueue.findTask(url);
					if (task != null) {
						task.stop();
						task.setCancelled(true);
					}
					app.notifyCallback(callback, true, null, null);
				}
				else {
					app.notifyCallback(callback, false, null, null);
				}
			}
			else if (action.startsWith("offerwall.app.percent")) {
				ret = true;
				if (params != null
						&& params.containsKey("offerwall.app.url")) {
					String url = params.getString("offerwall.app.url");
					DownloadTask task = app.downloadQueue.findTask(url);
					int per = 0;
					if (task != null) {
						per = task.getPercent();
					}
					Bundle b = new Bundle();
					b.putInt("percent", per);
					app.notifyCallback(callback, true, b, null);
				}
				else {
					app.notifyCallback(callback, false, null, null);
				}
			}
			else if (action.startsWith("offerwall.app.filepath")) {
				ret = true;
				if (params != null
						&& params.containsKey("offerwall.app.url")) {
					String url = params.getString("offerwall.app.url");
					DownloadTask task = app.downloadQueue.findTask(url);
					String path = "";
					if (task != null) {
						path = task.getFile().getAbsolutePath();
					}
					Bundle b = new Bundle();
					b.putString("path", path);
					app.notifyCallback(callback, true, b, null);
				}
				else {
					app.notifyCallback(callback, false, null, null);
				}
			}
			else if (action.startsWith("offerwall.app.report")) {
				ret = true;
				if (params.containsKey("offerwall_app_id")
						&& params.containsKey("offerwall.status")) {
					String appid = params.getString("offerwall_app_id");
					if (params.containsKey("offerwall.status")) {
						String status = params.getString("offerwall.status");
						if (status.equals("install")) {
							app.trackAppEvent(appid, null, 2);
						}
						else if (status.equals("launch")) {
							app.trackAppEvent(appid, null, 1);
						}
						else if (status.equals("download") && params.containsKey("channel")) {
							String channel = params.getString("channel");
							String gid = "";
							if (params.containsKey("offerwall_app_gid")) {
								gid = params.getString("offerwall_app_gid");
							}
							
							String data = null;
							JSONObject jo = new JSONObject();
							jo.put("ch", channel);
							jo.put("event", "download");
							jo.put("id", gid);
							jo.put("app", appid);
							data = jo.toString();
							app.trackAppEvent(appid, data, 1);
						}
					}
					app.notifyCallback(callback, true, null, null);
				}
				else {
					app.notifyCallback(callback, false, null, null);
				}
			}
		} catch (Exception e) {
			Logger.log(e);
			ret = false;
		}

		return ret;
	}
}
