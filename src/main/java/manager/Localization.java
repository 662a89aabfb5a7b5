/*
 * Keeps one Localization per running application listener and loads two property maps for the
 * chosen language. The constructor reads the stored language from prefs, falls back to the device
 * language or English, and calls setLanguage. setLanguage reloads both maps and writes the
 * language back only when it changed. text and getFloat then read the loaded maps, with defaults.
 */
package manager;

import app.services.AppPrefs;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.PropertiesUtils;
import com.badlogic.gdx.utils.StreamUtils;
import com.cyrira.jewelsancient.GameApp;

import java.io.IOException;
import java.io.Reader;

/**
 * The game's texts (lang/<language>.properties) and the font scale each language gives a label
 * (lang/<language>_scale.properties). The language is kept in prefs as "CurrentLanguage"; the
 * first start takes the device language when it is supported, otherwise English.
 */
public class Localization {
    private static final String[] LANGUAGES = {"en", "es"};

    private static Localization instance;

    private final GameApp app;

    private final ObjectMap<String, String> texts = new ObjectMap<>();
    private final ObjectMap<String, String> scales = new ObjectMap<>();

    public static Localization getInstance() {
        // A new instance is made when the application listener has changed, so a restarted app
        // does not keep the old app's prefs and maps.
        if (instance == null || instance.app != Gdx.app.getApplicationListener()) instance = new Localization();
        return instance;
    }

    private Localization() {
        app = (GameApp) Gdx.app.getApplicationListener();
        AppPrefs prefs = app.getSettings();
        String stored = prefs.getString("CurrentLanguage");
        if (!isSupported(stored)) {
            // A stored value that is missing or unsupported is replaced by the device language if
            // supported, otherwise by English.
            stored = isSupported(app.getDeviceLanguage()) ? app.getDeviceLanguage() : "en";
        }
        setLanguage(stored);
    }

    public boolean isSupported(String lang) {
        for (String supported : LANGUAGES) {
            if (supported.equals(lang)) return true;
        }
        return false;
    }

    /** Loads the language's texts and scales and keeps it in prefs. */
    public void setLanguage(String lang) {
        // An unsupported code falls back to English, so the loaded files always belong to a
        // language in LANGUAGES.
        if (!isSupported(lang)) lang = "en";
        load("lang/" + lang + ".properties", texts);
        load("lang/" + lang + "_scale.properties", scales);
        AppPrefs prefs = ((GameApp) Gdx.app.getApplicationListener()).getSettings();
        // Prefs are written and saved only when the value actually changes.
        if (!lang.equals(prefs.getString("CurrentLanguage"))) {
            prefs.putString("CurrentLanguage", lang);
            prefs.save();
        }
    }

    /** The text for the key; the key itself when the language has none. */
    public String text(String key) {
        return texts.get(key, key);
    }

    /** The font scale for the key; 1 when the language sets none. */
    public float getFloat(String key) {
        String value = scales.get(key);
        // A value that is not a number makes parseFloat throw NumberFormatException.
        return value == null ? 1f : Float.parseFloat(value);
    }

    private static void load(String path, ObjectMap<String, String> into) {
        // The map is cleared first, so keys from the previous language do not survive a switch.
        into.clear();
        FileHandle file = Gdx.files.internal(path);
        Reader reader = file.reader("UTF-8");
        try {
            PropertiesUtils.load(into, reader);
        } catch (IOException e) {
            throw new GdxRuntimeException("Cannot read " + path, e);
        } finally {
            // The reader is closed whether or not loading fails.
            StreamUtils.closeQuietly(reader);
        }
    }
}
