// Stand-in for the web-page activity of the Cordova (PhoneGap) library; only the members TradeActivity
// uses.
package org.apache.cordova;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import org.apache.cordova.api.CordovaInterface;

public class CordovaActivity extends Activity implements CordovaInterface {
	private static final String TAG = "CordovaActivity";

	protected CordovaWebView appView;

	private final Bundle properties = new Bundle();
	private ProgressDialog spinnerDialog;

	public Activity getActivity() {
		return this;
	}

	/** Keeps the web view as appView, shows it and hooks the given clients to it. */
	public void init(CordovaWebView webView, CordovaWebViewClient client, CordovaChromeClient chromeClient) {
		appView = webView;
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(client);
		webView.setWebChromeClient(chromeClient);
		setContentView(webView);
	}

	public void loadUrl(String url) {
		if (url == null) {
			Log.w(TAG, "loadUrl: no url");
			return;
		}
		spinnerStart();
		appView.loadUrl(url);
	}

	public void setIntegerProperty(String name, int value) {
		// Stored but never read here; Cordova reads integer properties such as loadUrlTimeoutValue
		// to time out page loads.
		properties.putInt(name, value);
	}

	/** "loadingDialog" is "title,message": the spinner shown while a page loads. */
	public void setStringProperty(String name, String value) {
		properties.putString(name, value);
	}

	private void spinnerStart() {
		String loading = properties.getString("loadingDialog");
		if (loading == null || isFinishing())
			return;
		int comma = loading.indexOf(',');
		String title = comma < 0 ? "" : loading.substring(0, comma);
		String message = comma < 0 ? loading : loading.substring(comma + 1);
		// The caller joins possibly missing extras, which gives the text "null".
		if (title.equals("null"))
			title = "";
		if (message.equals("null"))
			message = "";
		if (title.length() == 0 && message.length() == 0)
			return;

		spinnerStop();
		spinnerDialog = ProgressDialog.show(this, title, message, true, true, new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				spinnerDialog = null;
			}
		});
	}

	public void spinnerStop() {
		if (spinnerDialog != null) {
			if (spinnerDialog.isShowing())
				spinnerDialog.dismiss();
			spinnerDialog = null;
		}
	}

	public void endActivity() {
		finish();
	}

	public void clearCache() {
		if (appView != null)
			appView.clearCache(true);
	}

	/** Called by the web view client when a page fails to load. */
	public void onReceivedError(int errorCode, String description, String failingUrl) {
		// Only logs and stops the spinner; Cordova also loads the errorUrl property if one is set,
		// or otherwise shows an alert and ends the activity.
		Log.w(TAG, description + " [" + errorCode + "] @ " + failingUrl);
		spinnerStop();
	}

	@Override
	protected void onDestroy() {
		spinnerStop();
		super.onDestroy();
	}
}
