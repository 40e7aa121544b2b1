/*
 * Wraps the app's default SharedPreferences behind one lazily created shared instance. It reads a
 * lock flag, view-type flags, the theme and the last screen brightness, each with a fixed default
 * when nothing has been stored yet.
 */
package com.valdevia.vp1;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class SettingsStore {
    public static SettingsStore instance;

    public final SharedPreferences prefs;

    public SettingsStore(Context appContext) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /**
     * Not synchronized. The cached instance holds the application context, so it does not keep the
     * calling activity alive.
     */
    public static SettingsStore getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsStore(context.getApplicationContext());
        }

        return instance;
    }

    public boolean isLocked() {
        return prefs.getBoolean("lock", false);
    }

    public boolean isMainViewType() {
        return prefs.getBoolean("main_view_type", true);
    }


    public int getTheme() {
        return prefs.getInt("theme", 6);
    }

    public boolean isViewType() {
        return prefs.getBoolean("view_type", true);
    }

    public void setLastBrightness(float brightness) {
        // commit() writes synchronously and blocks the calling thread until the value is stored.
        prefs.edit()
                .putFloat("last_brightness", brightness)
                .commit();
    }

    public float getLastBrightness() {
        return prefs.getFloat("last_brightness", 0.5f);
    }

}
