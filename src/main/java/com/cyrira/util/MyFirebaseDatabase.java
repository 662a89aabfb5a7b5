package com.cyrira.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the signed-in user's id and the last level reached in each pack, kept in memory.
 */
public class MyFirebaseDatabase {
    private String userID;
    private final Map<String, Integer> lastLevels = new HashMap<>();

    public synchronized void setUserID(String userID) {
        this.userID = userID;
    }

    public synchronized void updateLastLevel(int pack, int level) {
        lastLevels.put(String.valueOf(pack), level);
    }

    public synchronized int getLastLevelOfUser(String key) {
        Integer level = lastLevels.get(key);
        return level == null ? 0 : level;
    }
}
