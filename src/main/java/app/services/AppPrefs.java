/*
 * Wraps libGDX Preferences with typed getters that fall back to defaults when a key is missing.
 * Keys that hold progress are built by prefixing the pack number, such as "<pack>_Stars<level>".
 * Setters only change the in-memory Preferences until save flushes them, and recover takes the
 * Preferences again. Level counts come from LevelData once per pack and are kept in memory.
 */
package app.services;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.IntIntMap;
import logic.LevelData;

/**
 * The game's saved state over libGDX Preferences: plain keys, coins, level progress per pack
 * (3 = main map, 1 = hard map), modes and counters. Nothing is written to disk before save().
 */
public class AppPrefs {
    private static final String NAME = "com.cyrira.jewelsancient";

    /** The packs with a level map: 1 = hard map, 3 = main map. */
    private static final int[] PACKS = {1, 3};

    /**
     * Balance returned when no coin key has been stored yet.
     */
    private static final int START_COINS = 200;

    /** Fails on one level in challenge mode before the switch to normal mode is offered. */
    private static final int CHALLENGE_FAILS = 3;

    private Preferences prefs;
    private final IntIntMap levelCounts = new IntIntMap();

    public AppPrefs() {
        // Every getter and setter goes through this Preferences object, which recover replaces.
        prefs = Gdx.app.getPreferences(NAME);
    }

    // Plain keys

    public int getInt(String key) {
        return prefs.getInteger(key, 0);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInteger(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.putInteger(key, value);
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.putBoolean(key, value);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.putLong(key, value);
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        prefs.putString(key, value);
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public void save() {
        prefs.flush();
    }

    /** Takes the Preferences again, dropping changes not yet saved where the backend keeps them apart. */
    public void recover() {
        prefs = Gdx.app.getPreferences(NAME);
    }

    // Coins

    public int getCoins() {
        // A new player reads START_COINS until a first addCoins stores a real value.
        return prefs.getInteger("Coin", START_COINS);
    }

    /** A negative amount spends coins. */
    public void addCoins(int amount) {
        // Adds to the current balance, defaults included, with no floor, so spending more than the
        // balance stores a negative number.
        prefs.putInteger("Coin", getCoins() + amount);
    }

    /** Counts the coins spent in all ("UseCoin"), which opens the coin video offer on the map. */
    public void addSpentCoins(int amount) {
        prefs.putInteger("UseCoin", getInt("UseCoin") + amount);
    }

    // Sessions, rating, ads

    public int getSessionCount() {
        return getInt("launch_count");
    }

    /** True when a rate prompt is due again: not rated yet and 3 days since the last prompt. */
    public boolean isRatePromptDue() {
        // A missing or zero "date_firstlaunch" never makes the prompt due. Three days is
        // 259,200,000 ms.
        long last = getLong("date_firstlaunch", 0L);
        return !getBoolean("dontshowagain") && last > 0
                && System.currentTimeMillis() - last >= 3L * 24 * 60 * 60 * 1000;
    }

    /** Counts one more rewarded video and returns the new count. */
    public int increaseRewardedCount() {
        // The count is only changed in memory; it lasts only if save is called later.
        int count = getInt("RewardedCount") + 1;
        putInt("RewardedCount", count);
        return count;
    }

    // Levels

    /** The number of level files the pack ships, counted once. */
    public int getLevelCount(int pack) {
        // Counted once per pack for the life of this object, and the count stays fixed afterwards.
        if (!levelCounts.containsKey(pack)) {
            levelCounts.put(pack, LevelData.levelCount(pack));
        }
        return levelCounts.get(pack, 0);
    }

    public int getMaxUnlocked(int pack) {
        // Level 1 is always unlocked, even before anything is stored.
        return getInt(pack + "_LastLevel", 1);
    }

    /** The key under which the current pack's highest unlocked level is stored. */
    public String getCurrentKey() {
        return getCurrentPack() + "_LastLevel";
    }

    public boolean isLevelUnlocked(int pack, int level) {
        return level <= getMaxUnlocked(pack);
    }

    /** Unlocks every level of the pack up to this one. */
    public void unlockLevel(int pack, int level) {
        // The stored level only ever grows, so unlocking an earlier level changes nothing.
        if (level > getMaxUnlocked(pack)) {
            putInt(pack + "_LastLevel", level);
        }
    }

    /** Levels of the pack won at least once (every win gives a star). */
    public int getCompleted(int pack) {
        int count = 0;
        // Scans levels 1 to the pack's level count, so stars stored past that count are ignored.
        for (int level = 1; level <= getLevelCount(pack); level++) {
            if (getLevelStars(pack, level) > 0) count++;
        }
        return count;
    }

    public int getLevelStars(int pack, int level) {
        return getInt(pack + "_Stars" + level);
    }

    public void setStars(int pack, int level, int stars) {
        putInt(pack + "_Stars" + level, stars);
    }

    public int getMapStars(int pack) {
        int stars = 0;
        for (int level = 1; level <= getLevelCount(pack); level++) {
            stars += getLevelStars(pack, level);
        }
        return stars;
    }

    /** A pack with levels keeps a best score per level; any other map keeps one best score. */
    public boolean hasMapProgress(int pack) {
        // True only for packs whose level count is above zero.
        return getLevelCount(pack) > 0;
    }

    public int getMapBest(int pack) {
        return getInt(pack + "_Best");
    }

    public void setMapBest(int pack, int score) {
        putInt(pack + "_Best", score);
    }

    public int getLevelBest(int pack, int level) {
        return getInt(pack + "_Best" + level);
    }

    public void setLevelBest(int pack, int level, int score) {
        putInt(pack + "_Best" + level, score);
    }

    /** Drops the loss count of the level-skip offer for this level, in every pack. */
    public void clearLevelState(int level) {
        for (int pack : PACKS) {
            // Only packs 1 and 3 are cleared; a key under any other pack stays.
            prefs.remove(pack + "_PassLevel" + level);
        }
    }

    public int getCurrentPack() {
        // Pack 3 is the default when none is stored.
        return getInt("CurrentPack", 3);
    }

    public void setCurrentPack(int pack) {
        putInt("CurrentPack", pack);
    }

    public int getCurrentLevel(int pack) {
        return getInt(pack + "_CurrentLevel", 1);
    }

    public void setCurrentLevel(int pack, int level) {
        putInt(pack + "_CurrentLevel", level);
    }

    /** Comma-separated level ids whose tiles the map unlocks when it next polls. */
    public String getPendingStars() {
        return getString("PendingStars");
    }

    public void setPendingStars(String ids) {
        putString("PendingStars", ids);
    }

    // Hard map and challenge mode

    public boolean isHardUnlocked() {
        return getBoolean("HardUnlocked");
    }

    public void unlockHard() {
        putBoolean("HardUnlocked", true);
    }

    public boolean isChallengeMode() {
        return getBoolean("ChallengeMode");
    }

    public void setChallengeMode(boolean on) {
        putBoolean("ChallengeMode", on);
    }

    /** True after repeated fails on a level whose challenge was not offered yet. */
    public boolean shouldOfferChallenge(int level) {
        // Fails are read under the current pack, while "CurrentChallenge" holds a single level id
        // shared by all packs.
        return getInt(getCurrentPack() + "_Fail" + level) >= CHALLENGE_FAILS
                && getInt("CurrentChallenge") != level;
    }

    public void setCurrentChallenge(int id) {
        putInt("CurrentChallenge", id);
    }
}
