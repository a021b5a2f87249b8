/*
 * Static wrapper over the app's default SharedPreferences, with a Gson instance that stores
 * objects as JSON strings. initialize must run before any other method, because every getter and
 * setter dereferences the static preferences and gson fields, which are null until then.
 * initialize also caches several preference key strings from resources in ResourceKeys. Writes use
 * apply(), so the in-memory values change at once and are saved to disk asynchronously.
 */
package app.media2;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.ralroza.videoslide.R;
import com.google.gson.Gson;

import java.lang.reflect.Type;

public class Prefs {
    public static SharedPreferences preferences;
    public static Gson gson;

    public static boolean getBoolean(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    public static int getInt(String key, int def) {
        return preferences.getInt(key, def);
    }

    /**
     * When the key is absent the string is null, and Gson's fromJson returns null for null input,
     * so callers get null rather than an exception.
     */
    public static <T> T getObject(String key, Class<T> classOfT) {
        String json = preferences.getString(key, null);
        return gson.fromJson(json, classOfT);
    }

    /**
     * Like getObject, but takes a reflection Type, so a generic type such as a parameterised list
     * can be restored with its element type.
     */
    public static <T> T getList(String key, Type typeOfT) {
        String json = preferences.getString(key, null);
        return gson.fromJson(json, typeOfT);
    }

    public static void initialize(Context context) {
        // Uses the application context so the static field keeps no reference to an Activity.
        preferences = PreferenceManager
                .getDefaultSharedPreferences(context.getApplicationContext());
        gson = new Gson();
        ResourceKeys.keyPrivacyPolicy = context.getString(R.string.key_privacy_policy);
        ResourceKeys.keyMoreApps = context.getString(R.string.key_more_apps);
        ResourceKeys.keyRateApp = context.getString(R.string.key_rate_app);
        ResourceKeys.keyShareApp = context.getString(R.string.key_share_app);
        ResourceKeys.keyAbout = context.getString(R.string.key_about);
        ResourceKeys.keyMainScreen = context.getString(R.string.key_main_screen);
        ResourceKeys.keySendFeedback = context.getString(R.string.key_send_feedback);
    }

    public static void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * Serialises with the shared Gson; read the value back with getObject or getList using a
     * matching class or type.
     */
    public static void putObject(String key, Object obj) {
        preferences.edit().putString(key, gson.toJson(obj)).apply();
    }

    public static void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Preference key strings resolved from resources; each stays null until initialize has run.
     */
    public static class ResourceKeys {
        public static String keyPrivacyPolicy;
        public static String keyMoreApps;
        public static String keyRateApp;
        public static String keyShareApp;
        public static String keyAbout;
        public static String keyMainScreen;
        public static String keySendFeedback;
    }
}
