/*
 * Reads typed values from a JSONObject and treats a missing key and an explicit JSON null alike.
 * getString and the nonNull readers return a default, the nullable readers return null, and
 * optString returns an empty string. Every method calls isNull first, so json itself must not be
 * null.
 */
package th.co.bridavio.util;

import org.json.JSONObject;

public final class JsonHelper {

    public static String getString(JSONObject json, String key) {
        return getString(json, key, null);
    }

    public static String getString(JSONObject json, String key, String defaultValue) {
        if (json.isNull(key)) {
            return defaultValue;
        } else {
            // optString turns non-string values into text, so a number 5 comes back as "5".
            return json.optString(key, defaultValue);
        }
    }

    public static double nonNullDouble(JSONObject json, String key) {
        return nonNullDouble(json, key, 0.0);
    }

    public static double nonNullDouble(JSONObject json, String key, double defaultValue) {
        if (json.isNull(key)) {
            return defaultValue;
        } else {
            // optDouble also parses numeric strings, and it falls back to the default when the
            // value cannot be read as a number.
            return json.optDouble(key, defaultValue);
        }
    }

    public static int nonNullInt(JSONObject json, String key) {
        return nonNullInt(json, key, 0);
    }

    public static int nonNullInt(JSONObject json, String key, int defaultValue) {
        if (json.isNull(key)) {
            return defaultValue;
        } else {
            return json.optInt(key, defaultValue);
        }
    }

    public static long nonNullLong(JSONObject json, String key) {
        return nonNullLong(json, key, 0L);
    }

    public static long nonNullLong(JSONObject json, String key, long defaultValue) {
        if (json.isNull(key)) {
            return defaultValue;
        } else {
            return json.optLong(key, defaultValue);
        }
    }

    public static Double nullableDouble(JSONObject json, String key) {
        if (json.isNull(key)) {
            return null;
        } else {
            Double value = json.optDouble(key);

            // optDouble gives NaN for values it cannot convert, and this maps NaN to null, so
            // "abc" reads as null.
            return value.isNaN() ? null : value;
        }
    }

    public static Integer nullableInt(JSONObject json, String key) {
        if (json.isNull(key)) {
            return null;
        } else {
            // An empty string value reads as null instead of the 0 that optInt would give.
            return (!json.optString(key).isEmpty()) ? json.optInt(key) : null;
        }
    }

    public static Long nullableLong(JSONObject json, String key) {
        if (json.isNull(key)) {
            return null;
        } else {
            return (!json.optString(key).isEmpty()) ? json.optLong(key) : null;
        }
    }

    public static String optString(JSONObject json, String key) {
        if (json.isNull(key)) {
            return "";
        } else {
            return json.optString(key);
        }
    }

}
