/*
 * Returns the same device id on every call, until the app's data is cleared. It looks in memory
 * first, then in the app's private preferences, and only then makes a new id and stores it. The
 * method is synchronized, so two first calls at once make and store only one id.
 */
package com.qualerio.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The device id the game gets from Utils.getDeviceInfo: made once and kept in the app's own
 * preferences, so it is the same across calls and starts. It is the ANDROID_ID when the system
 * gives a real one, else a random UUID.
 */
public class UniqueIDUtils {
    private static final String PREFS = "qualerio_device";
    private static final String KEY_ID = "unique_id";
    /**
     * The value some early Android 2.2 devices gave every device.
     */
    private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

    /**
     * The in-memory copy: once set, later calls skip the preferences entirely.
     */
    private static String sUniqueID;

    public static synchronized String getUniqueID(Context context) {
        if (!TextUtils.isEmpty(sUniqueID)) {
            return sUniqueID;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, "");
        if (TextUtils.isEmpty(id)) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // An empty ANDROID_ID or the known shared value falls back to a random 36-character
            // UUID with dashes.
            id = TextUtils.isEmpty(androidId) || BROKEN_ANDROID_ID.equals(androidId)
                    ? UUID.randomUUID().toString() : androidId;
            // apply writes in the background; sUniqueID holds the id for this process in the
            // meantime.
            prefs.edit().putString(KEY_ID, id).apply();
        }
        sUniqueID = id;
        return id;
    }
}
