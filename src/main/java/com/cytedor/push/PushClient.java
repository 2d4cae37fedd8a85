package com.cytedor.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/** This device's push registration: its ids and a token made once and kept in preferences. */
public class PushClient {
    private static final String PREFS = "com.cytedor.push";
    private static final String KEY_TOKEN = "registration_token";

    /** What the client needs from its host. */
    public interface Delegate {
        Context getContext();

        void onEvent(String event, JSONObject data);
    }

    private final Delegate delegate;

    public PushClient(Delegate delegate) {
        this.delegate = delegate;
    }

    /** packageName, platform ("android"), deviceId (ANDROID_ID, "" when unknown) and token. */
    public JSONObject toJson() {
        Context context = delegate.getContext();
        JSONObject json = new JSONObject();
        try {
            json.put("packageName", context.getPackageName());
            json.put("platform", "android");
            String deviceId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // A null ANDROID_ID is sent as an empty string.
            json.put("deviceId", deviceId == null ? "" : deviceId);
            json.put("token", getToken(context));
        } catch (JSONException e) {
            // Every key here is a fixed string, so a JSONException is not expected; it is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
        return json;
    }

    /**
     * Static and synchronized so that concurrent first calls cannot make two tokens. commit writes
     * the token before it is returned, and it stays until the app's data is cleared.
     */
    private static synchronized String getToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }
}
