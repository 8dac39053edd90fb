package snr.keikopos.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings store (grid layouts, printer settings), kept in SharedPreferences.
 * Written in Java so that callers may read a setting as a property or through its getter.
 */
public class AppSettingService {
    private static SharedPreferences prefs;

    /** Opens the store; called once at the app's start. */
    public static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    public String getItem(String key) {
        return prefs.getString(key, null);
    }

    public void setItem(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
