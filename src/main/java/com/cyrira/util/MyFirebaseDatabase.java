/*
 * Holds the signed-in user's id and an in-memory map from each pack's last-level key,
 * "<pack>_LastLevel", to a level number. The map is filled by updateLastLevel and read by
 * getLastLevelOfUser, which also raises the stored pref to match. All methods are synchronized.
 */
package com.cyrira.util;

import app.services.AppPrefs;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the signed-in user's id and the last level reached in each pack, kept in memory under
 * the prefs key of the pack's last level ("3_LastLevel").
 */
public class MyFirebaseDatabase {
    private final AppPrefs prefs;
    private String userID;
    private final Map<String, Integer> lastLevels = new HashMap<>();

    public MyFirebaseDatabase(AppPrefs prefs) {
        this.prefs = prefs;
    }

    public synchronized void setUserID(String userID) {
        this.userID = userID;
    }

    public synchronized void updateLastLevel(int pack, int level) {
        // With pack 3 the key is "3_LastLevel", the same key the prefs use.
        lastLevels.put(pack + "_LastLevel", level);
    }

    /** Loads the last level stored under the prefs key; one higher than the device's goes into the prefs. */
    public synchronized int getLastLevelOfUser(String key) {
        Integer level = lastLevels.get(key);
        if (level == null) {
            // An unknown key returns 0 and leaves the prefs untouched.
            return 0;
        }
        // The stored level only ever goes up, with 1 as the default when nothing is stored: a
        // stored 3 and a recorded 5 write 5; a recorded 2 leaves 3 and still returns 2.
        if (level > prefs.getInt(key, 1)) {
            prefs.putInt(key, level);
            prefs.save();
        }
        return level;
    }
}
