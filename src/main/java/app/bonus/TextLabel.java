package app.bonus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.cyrira.jewelsancient.GameApp;
import com.badlogic.gdx.utils.Align;

public class TextLabel extends Label {
    private String styleName = "";
    private boolean numeric = false;
    private boolean pendingFormat = false;

    public void onCreated() {

    }
    public void setFontScale(float scale){
        super.setFontScale(scale);
    }
    /**
     * This constructor leaves styleName empty, so setText never replaces the font.
     */
    public TextLabel(String text, BitmapFont font) {
        super(text, new Label.LabelStyle(font, new Color(1,1,1,1)));
        this.setOrigin(Align.center);
        // Numeric means optional sign and digits, with an optional fraction: "12" and "1.5" match.
        numeric=text.matches("^[-+]?\\d+(\\.\\d+)?$");
        if (text.equals("")) {
            pendingFormat = true;
            return;
        }
    }
    public TextLabel(String text, String style) {

        super(text, new Label.LabelStyle(((GameApp)Gdx.app.getApplicationListener()).getFontProvider().getFont(style,text,
                text.matches("^[-+]?\\d+(\\.\\d+)?$")),
                new Color(1,1,1,1)));
        this.setOrigin(Align.center);
        styleName=style;
        numeric=text.matches("^[-+]?\\d+(\\.\\d+)?$");
        if (text.isEmpty()) {
            pendingFormat = true;
        }
    }
    @Override
    public void setText(CharSequence newText) {
        // Only the first setText after an empty initial text re-decides numeric; a numeric text with a
        // style also switches to the numeric font. After that, numeric stays fixed.
        if (pendingFormat) {
            numeric = newText.toString().matches("^[-+]?\\d+(\\.\\d+)?$");
            if (numeric && !styleName.isEmpty()) {
                setStyle(new Label.LabelStyle(((GameApp) Gdx.app.getApplicationListener()).getFontProvider().getFont(styleName, newText.toString(), true),
                        new Color(1, 1, 1, 1)));
            }
            pendingFormat = false;
        }
        // Non-numeric styled text fetches a font on every call, passing the new text.
        if (!numeric && !styleName.isEmpty()) {
            setStyle(new Label.LabelStyle(
                    ((GameApp)Gdx.app.getApplicationListener()).getFontProvider().getTextFont(styleName,newText.toString())
                    ,new Color(1,1,1,1)));
        }
        super.setText(newText);
    }


}
