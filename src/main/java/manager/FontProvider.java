/*
 * Caches one BitmapFont per style: fonts/<style>.fnt is loaded on the first request, and the same
 * object is returned after that until dispose frees them all.
 */
package manager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * One bitmap font per label style, loaded once from fonts/<style>.fnt. Every style has all the
 * glyphs the texts need, so numbers and words share the style's font.
 */
public class FontProvider {
    private final ObjectMap<String, BitmapFont> fonts = new ObjectMap<>();

    public BitmapFont getFont(String style, String text, boolean numeric) {
        BitmapFont font = fonts.get(style);
        if (font == null) {
            font = new BitmapFont(Gdx.files.internal("fonts/" + style + ".fnt"));
            fonts.put(style, font);
        }
        return font;
    }

    public BitmapFont getTextFont(String style, String text) {
        return getFont(style, text, false);
    }

    /** True when texts use a font other than the style fonts; all styles here are bitmap fonts. */
    public boolean isAlternateFont() {
        return false;
    }

    public void dispose() {
        for (BitmapFont font : fonts.values()) {
            font.dispose();
        }
        // Clearing the map makes a later getFont load a fresh font instead of returning a disposed
        // one.
        fonts.clear();
    }
}
