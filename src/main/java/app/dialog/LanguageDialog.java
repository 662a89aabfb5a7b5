/*
 * Builds a settings dialog where the player picks English or, when Localization supports it, the
 * device language, and toggles sound and music. The pending choice lives in the language field,
 * seeded from the saved "CurrentLanguage" preference. Clicking an option changes that field and
 * cross-fades two tick images so only the chosen one stays visible. Nothing is stored until OK,
 * whose transition calls applyLanguage and then closes the scene. Cancel closes without touching
 * the preference.
 */
package app.dialog;

import app.bonus.MenuButton;
import app.bonus.MusicButton;
import app.bonus.RegionImage;
import app.bonus.SoundButton;
import app.bonus.TextLabel;
import app.bonus.TextureImage;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.cyrira.jewelsancient.GameApp;
import game.screens.ScreenAssets;
import game.screens.UiFactory;
import manager.Localization;

public class LanguageDialog extends BaseScene {
    private TextLabel titleLabel;
    /**
     * Stays null when the device language is "en" or unsupported, because the device-language row
     * is then never built.
     */
    private RegionImage localeTick;
    private RegionImage englishTick;
    /**
     * True only when the device language is not "en" and Localization reports it supported; it
     * decides whether a second option row is laid out.
     */
    private boolean localeSupported;
    /**
     * The selection not yet saved, compared against "en" or the device language code by both click
     * handlers and by the initial tick visibility.
     */
    private String language;

    @Override
    protected void buildLayout() {
        super.buildLayout();

        Actor titleBg = new TextureImage(ScreenAssets.getDialogScreen().findRegion("dlg_title"));
        titleBg.setPosition(139, 694);
        content.addActor(titleBg);

        titleLabel = new TextLabel(Localization.getInstance().text("setting_dlg_title"), "fntTitle");
        titleLabel.setWidth(titleBg.getWidth() - 30);
        titleLabel.setPosition(titleBg.getX() + 15, titleBg.getY() + 20);
        titleLabel.setAlignment(Align.center);
        titleLabel.setFontScale(Localization.getInstance().getFloat("title_ask_exit"));
        content.addActor(titleLabel);

        Actor panel = UiFactory.createWinBackgroundThree();
        // Y is the bottom edge, so this puts the panel's top 26 units below the title background:
        // with the title at 694 and a panel height H, the panel sits at 668 - H.
        panel.setPosition(77, titleBg.getY() - 26 - panel.getHeight());
        content.addActor(panel);

        TextLabel chooseLabel = new TextLabel(Localization.getInstance().text("choose_language"), "dialog_text");
        chooseLabel.setAlignment(Align.left);
        chooseLabel.setPosition(panel.getX() + 30, panel.getY() + 350);
        chooseLabel.setFontScale(0.75f);
        content.addActor(chooseLabel);

        localeSupported = false;

        // If the saved value is neither "en" nor the device language, both ticks start hidden and
        // neither option looks selected.
        language = prefs.getString("CurrentLanguage");

        String locale = ((GameApp) Gdx.app.getApplicationListener()).getDeviceLanguage();

        if (!locale.equals("en")) {
            localeSupported = Localization.getInstance().isSupported(locale);
        }

        // By default the English row centres in the left 240-unit slot of the panel; when the
        // device row exists, x moves to the panel's midpoint and English takes the right half.
        float x = panel.getX();
        float y = chooseLabel.getY() - 60;

        if (localeSupported) {
            Group btnLocale = new Group();
            Actor iconLocale = new MenuButton(ScreenAssets.getDialogScreen().findRegion("icon_coin_bg"), 38, 38);
            iconLocale.setPosition(0, 5);
            btnLocale.setTouchable(Touchable.enabled);
            btnLocale.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float localX, float localY) {
                    // Acts only when the selection actually changes, so repeated clicks do not
                    // restart the fades.
                    if (!language.equals(((GameApp) Gdx.app.getApplicationListener()).getDeviceLanguage())) {
                        language = ((GameApp) Gdx.app.getApplicationListener()).getDeviceLanguage();
                        englishTick.addAction(Actions.sequence(Actions.alpha(0, 0.3f)));
                        localeTick.addAction(Actions.alpha(1, 0.2f));
                    }
                }
            });
            btnLocale.addActor(iconLocale);

            localeTick = new RegionImage(ScreenAssets.getDialogScreen().findRegion("tick_done"), 50, 50);
            localeTick.setPosition(iconLocale.getX(), iconLocale.getY());
            localeTick.setTouchable(Touchable.disabled);
            btnLocale.addActor(localeTick);

            // The tick starts fully transparent unless the saved language is the device language;
            // the click handler later fades its alpha back to 1.
            if (!language.equals(((GameApp) Gdx.app.getApplicationListener()).getDeviceLanguage())) {
                localeTick.setColor(1, 1, 1, 0);
            }

            TextLabel localeLabel = new TextLabel(((GameApp) Gdx.app.getApplicationListener()).getLanguageName(((GameApp) Gdx.app.getApplicationListener()).getDeviceLanguage()), "dialog_text");
            localeLabel.setAlignment(Align.left);
            localeLabel.setPosition(iconLocale.getX() + iconLocale.getWidth() + 5, 0);
            localeLabel.setFontScale(0.65f);
            btnLocale.addActor(localeLabel);

            btnLocale.setWidth(localeLabel.getX() + localeLabel.getPrefWidth());
            btnLocale.setHeight(localeTick.getHeight());

            // Centres the row in a 240-unit slot: a row 140 wide lands at panel.x + 50.
            btnLocale.setPosition(panel.getX() + (240 - btnLocale.getWidth()) / 2, y);
            content.addActor(btnLocale);

            x = panel.getX() + panel.getWidth() / 2;
        }

        Group btnEnglish = new Group();

        Actor iconEnglish = new MenuButton(ScreenAssets.getDialogScreen().findRegion("icon_coin_bg"), 38, 38);
        iconEnglish.setPosition(0, 5);
        btnEnglish.setTouchable(Touchable.enabled);
        btnEnglish.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float localX, float localY) {
                if (!language.equals("en")) {
                    language = "en";
                    // The device-language option only exists when that language is supported
                    if (localeTick != null) {
                        localeTick.addAction(Actions.sequence(Actions.alpha(0, 0.3f)));
                    }
                    englishTick.addAction(Actions.alpha(1, 0.2f));
                }
            }
        });
        btnEnglish.addActor(iconEnglish);

        englishTick = new RegionImage(ScreenAssets.getDialogScreen().findRegion("tick_done"), 50, 50);
        englishTick.setPosition(iconEnglish.getX(), iconEnglish.getY());
        englishTick.setTouchable(Touchable.disabled);
        btnEnglish.addActor(englishTick);

        // Mirrors the device row: English's tick is visible only when the saved choice is "en".
        if (!language.equals("en")) {
            englishTick.setColor(1, 1, 1, 0);
        }

        TextLabel englishLabel = new TextLabel(((GameApp) Gdx.app.getApplicationListener()).getLanguageName("en"), "dialog_text");
        englishLabel.setAlignment(Align.left);
        englishLabel.setPosition(iconEnglish.getX() + iconEnglish.getWidth() + 5, 0);
        englishLabel.setFontScale(0.65f);
        btnEnglish.addActor(englishLabel);

        btnEnglish.setHeight(englishTick.getHeight());
        btnEnglish.setWidth(englishLabel.getX() + englishLabel.getPrefWidth());
        // Same centring as the device row, but from x, which is either the panel's left edge or
        // its midpoint.
        btnEnglish.setPosition(x + (240 - btnEnglish.getWidth()) / 2, y);
        content.addActor(btnEnglish);

        TextLabel soundLabel = new TextLabel(Localization.getInstance().text("sound_setting"), "dialog_text");
        soundLabel.setAlignment(Align.left);
        soundLabel.setPosition(panel.getX() + 30, y - 75);
        soundLabel.setFontScale(0.75f);
        content.addActor(soundLabel);

        Actor btnSound = new SoundButton();
        btnSound.setPosition(panel.getX() + 77, soundLabel.getY() - 95);
        content.addActor(btnSound);

        Actor btnMusic = new MusicButton();
        // Puts the music button 35 to the right of the OK button's x, just as the sound button
        // sits 33.5 to the right of Cancel.
        btnMusic.setPosition(panel.getX() + 43.5f + 242 + 35, btnSound.getY());
        content.addActor(btnMusic);

        // Cancel closes after the transition without calling applyLanguage, so any pending choice
        // is dropped.
        MenuButton btnCancel = createButton(Localization.getInstance().text("cancel"));
        btnCancel.setPosition(panel.getX() + 43.5f, panel.getY() + 25);
        content.addActor(btnCancel);
        btnCancel.addClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                runTransition(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        closeScene();
                    }
                }));
            }
        }));

        MenuButton btnOk = createButton(Localization.getInstance().text("ok"));
        btnOk.setPosition(panel.getX() + 43.5f + 242, btnCancel.getY());
        content.addActor(btnOk);

        btnOk.addClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                runTransition(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The language is applied before the scene closes, all inside the
                        // transition's end callback.
                        applyLanguage();
                        closeScene();
                    }
                }));
            }
        }));
    }

    /**
     * Makes a dialog button from the "btn_video_free" region with a centred caption 20 units up;
     * the label is as wide as the button, which is what lets Align.center centre it horizontally.
     */
    private MenuButton createButton(String text) {
        MenuButton btn = new MenuButton(ScreenAssets.getDialogScreen().findRegion("btn_video_free"));
        btn.setOrigin(Align.center);

        TextLabel label = new TextLabel(text, "button");
        label.setPosition(0, 20);
        label.setWidth(btn.getWidth());
        label.setAlignment(Align.center);
        btn.addActor(label);

        return btn;
    }
    /**
     * Writes only when the pending choice differs from the stored one. If it differs and
     * Localization does not support it, "en" is used instead. The preference is saved before
     * Localization switches. For example, with "en" stored and a supported device language "de"
     * chosen, it stores "de", saves, then calls setLanguage("de").
     */
    private void applyLanguage() {
        if (!this.language.equals(this.prefs.getString("CurrentLanguage"))) {
            this.prefs.getString("CurrentLanguage");
            if (!Localization.getInstance().isSupported(this.language)) {
                this.language = "en";
            }

            this.prefs.putString("CurrentLanguage", this.language);
            this.prefs.save();
            Localization.getInstance().setLanguage(this.language);
        }

    }
}
