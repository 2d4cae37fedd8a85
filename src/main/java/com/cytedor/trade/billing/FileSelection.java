package com.cytedor.trade.billing;

import android.graphics.Bitmap;
import android.util.Base64;

import android.azw.azw.azw.azw_2.ResourceLoader;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;

import java.io.ByteArrayOutputStream;

/**
 * The page plugin registered as "RewardService": hands an image that the user chose to the page.
 */
public class FileSelection extends CordovaPlugin {
	private static final int MAX_SIDE = 800;

	/**
	 * Static, so images go to the web view of the last plugin initialized.
	 */
	private static CordovaWebView pageView = null;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		pageView = webView;
	}

	/**
	 * Scales the image down to MAX_SIDE, compresses it as JPEG and hands it, Base64-encoded, to
	 * the page's onImageSelected.
	 */
	public static void sendCompressedImage(String path) {
		Bitmap bitmap = path == null ? null : ResourceLoader.loadBitmap(path, -1, -1);
		if (pageView == null || bitmap == null)
			return;
		// Example: 1600x1200 gives a scale of 0.5, so 800x600. Images already within MAX_SIDE are
		// not enlarged.
		float scale = (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (scale < 1)
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		String data = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		// NO_WRAP keeps the data on one line inside the script string. Base64 output has no quotes
		// to break the literal.
		pageView.loadUrl("javascript:onImageSelected('data:image/jpeg;base64," + data + "')");
	}
}
