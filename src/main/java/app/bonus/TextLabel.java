package app.bonus;

import com.cyrira.jewelsancient.GameApp;

public class TextLabel extends i6.h_2 {
    private String styleName = "";
    private boolean numeric = false;
    private boolean pendingFormat = false;

    public void onCreated() {

    }
    public void setFontScale(float scale){
        R0(scale);
    }
    /**
     * This constructor leaves styleName empty, so U0 never replaces the font.
     */
    public TextLabel(String text, p5.c_2 font) {
        super(text, new i6.h_2.a_2(font, new o5.b_2(1,1,1,1)));
        this.p0(1);
        // Numeric means optional sign and digits, with an optional fraction that must end in
        // whitespace: "12" and "1.5 " match, "1.5" does not.
        numeric=text.matches("^[-+]?\\d+(\\.\\d+\\s)?$");
        if (text.equals("")) {
            pendingFormat = true;
            return;
        }
    }
    public TextLabel(String text, String skin) {

        super(text, new i6.h_2.a_2(((GameApp)f5.i_2.a.o()).getProgress().getFont(skin,text,
                text.matches("^[-+]?\\d+(\\.\\d+\\s)?$")),
                new o5.b_2(1,1,1,1)));
        this.p0(1);
        styleName=skin;
        numeric=text.matches("^[-+]?\\d+(\\.\\d+\\s)?$");
        if (text.isEmpty()) {
            pendingFormat = true;
        }
    }
    @Override
    public void U0(CharSequence newText) {
        // Only the first U0 after an empty initial text re-decides numeric; a numeric text with a
        // style also switches to the numeric font. After that, numeric stays fixed.
        if (pendingFormat) {
            numeric = newText.toString().matches("^[-+]?\\d+(\\.\\d+\\s)?$");
            if (numeric && !styleName.isEmpty()) {
                T0(new i6.h_2.a_2(((GameApp) f5.i_2.a.o()).getProgress().getFont(styleName, newText.toString(), true),
                        new o5.b_2(1, 1, 1, 1)));
            }
            pendingFormat = false;
        }
        // Non-numeric styled text fetches a font on every call, passing the new text.
        if (!numeric && !styleName.isEmpty()) {
            T0(new i6.h_2.a_2(
                    ((GameApp)f5.i_2.a.o()).getProgress().getTextFont(styleName,newText.toString())
                    ,new o5.b_2(1,1,1,1)));
        }
        super.U0(newText);
    }


}
