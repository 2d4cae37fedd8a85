package com.cytedor.trade;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.galsalix.fromstar.th.R;
import com.sdk.util.Logger;

import org.json.JSONObject;

/**
 * Shows an overlay notice and closes: TYPE "go2loginSucc" with JSON {"userName"} is the login
 * success notice.
 */
public class GameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any other TYPE shows nothing. finish runs in every case, so the activity never stays
		// open.
		if ("go2loginSucc".equals(getIntent().getStringExtra("TYPE"))) {
			try {
				// A missing or malformed JSON extra is logged and no toast shows. A missing
				// userName gives "".
				String userName = new JSONObject(getIntent().getStringExtra("JSON")).optString("userName");
				Toast.makeText(getApplicationContext(), getString(R.string.login_success, userName), Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				Logger.error(e);
			}
		}
		finish();
	}
}
