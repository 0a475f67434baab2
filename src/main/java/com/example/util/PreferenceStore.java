/*
 * Static getters and setters for two JSON strings stored under separate keys in one private
 * preferences file. Callers parse and serialize the JSON themselves; this class stores only text.
 */
package com.example.util;

import android.content.Context;
import android.content.SharedPreferences;

// Each list is kept as one JSON string in the app's SharedPreferences; a list never saved reads as "".
public class PreferenceStore {
    private static final String PREFS = "caller_location";
    private static final String SEARCHED_CONTACTS = "searched_contacts";
    private static final String BLOCKED_CONTACTS = "blocked_contacts";

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE limits the file to this app.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getSearchedContacts(Context context) {
        return prefs(context).getString(SEARCHED_CONTACTS, "");
    }

    public static void saveSearchedContacts(Context context, String json) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // following get in the same process already sees the new value.
        prefs(context).edit().putString(SEARCHED_CONTACTS, json).apply();
    }

    public static String getBlockedContacts(Context context) {
        return prefs(context).getString(BLOCKED_CONTACTS, "");
    }

    public static void saveBlockedContacts(Context context, String json) {
        prefs(context).edit().putString(BLOCKED_CONTACTS, json).apply();
    }
}
