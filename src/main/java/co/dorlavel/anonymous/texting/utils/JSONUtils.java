package co.dorlavel.anonymous.texting.utils;

import org.json.JSONObject;

/**
 * Reads values from a JSONObject that may be null; a missing key gives false, 0, "" or null.
 */
public class JSONUtils {

    public static boolean getBoolean(JSONObject object, String key) {
        return object != null && object.optBoolean(key);
    }

    public static int getInteger(JSONObject object, String key) {
        return object == null ? 0 : object.optInt(key);
    }

    public static String getString(JSONObject object, String key) {
        return object == null ? "" : object.optString(key);
    }

    public static JSONObject getJSONObject(JSONObject object, String key) {
        return object == null ? null : object.optJSONObject(key);
    }
}
