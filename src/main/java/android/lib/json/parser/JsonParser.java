package android.lib.json.parser;

import org.json.JSONException;
import org.json.JSONObject;

/** Turns a server's response text into a JSONObject. */
public final class JsonParser {

    private JsonParser() {
    }

    /** The JSON object in text, or null when text is null or not a JSON object. */
    public static JSONObject parse(String text) {
        // Unlike ResourceLoader.parseJson, null or malformed text gives null and never an
        // exception.
        if (text == null)
            return null;
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
