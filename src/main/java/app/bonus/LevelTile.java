package app.bonus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import manager.SoundManager;
import com.cyrira.jewelsancient.GameApp;
import game.screens.ScreenAssets;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import app.services.AppPrefs;
import com.badlogic.gdx.utils.Align;

public class LevelTile extends Group {
    private int level;
    public boolean unlocked;
    public boolean touchable=true;
    private RegionImage background;
    private float pressY;
    private SoundManager.GameAction soundType=SoundManager.GameAction.Select;

    /**
     * Locked tiles show only the lock art and the number. Unlocked ones go through showStars, the
     * same path tryUnlock uses.
     */
    public LevelTile(int level, int stars, boolean unlocked) {
        this.level = level;

        this.unlocked = unlocked;
        if (!unlocked) {
            this.setTouchable(Touchable.disabled);

            background = new RegionImage(ScreenAssets.getDefaultScreen().findRegion("lock"));
            setSize(background.getWidth(), background.getHeight());
            addActor(background);

            TextLabel levelLabel = new TextLabel(Integer.toString(level),"fntTitle_white");
            levelLabel.setWidth(background.getWidth());
            levelLabel.setAlignment(Align.center);
            levelLabel.setPosition(0,58);
            levelLabel.setFontScale(0.8f);
            addActor(levelLabel);
        } else {
            showStars(stars);
        }
        setOrigin(Align.center);
    }

    /**
     * Sets disabled for the length of the sequence; the last step, after action, sets enabled
     * again.
     */
    private void playPressEffect(RunnableAction action) {
        setTouchable(Touchable.disabled);
        GameApp app=(GameApp)Gdx.app.getApplicationListener();
        app.getSoundManager().playSound(soundType);


        clearActions();
        addAction(Actions.sequence(
                Actions.parallel(Actions.scaleBy(7,7f, 0.4f), Actions.alpha(0.2f, 0.4f)),
                Actions.scaleTo(1, 1f),
                Actions.alpha(1f),
                action,                        // (execute logic if any)
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        setTouchable(Touchable.enabled); // re-enable touch
                    }
                })
        ));
    }
    public void addPressAction(RunnableAction action) {
        this.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                pressY = y;
                return true;
            }

            /**
             * Triggered when the touch is released.
             * @param event The input event
             * @param x The X position of the touch relative to the actor.
             * @param y The Y position of the touch relative to the actor.
             * @param pointer The pointer that was released.
             * @param button The mouse button that was released.
             */
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                float dy = y - pressY;
                // Down at y=30 and up at y=38 differ by 8 and count as a press. Up at y=41 differs
                // by 11 and does not.
                if (Math.abs(dy) < 10 ) { // small threshold for click vs drag
                    RunnableAction pressAction=new RunnableAction();
                    pressAction.setRunnable(action.getRunnable());
                    playPressEffect(pressAction);
                }
            }
        });
    }

    /**
     * Does nothing once unlocked. Otherwise it checks prefs for the current mode, and if the level
     * is unlocked there, it runs clearChildren() before showStars(0).
     */
    public void tryUnlock() {
        AppPrefs prefs=((GameApp)Gdx.app.getApplicationListener()).getSettings();
        if (!unlocked && prefs.isLevelUnlocked(prefs.getCurrentPack(), level)) {
            unlocked = true;
            clearChildren();
            showStars(0); // show stars as inactive initially
        }
    }

    // show stars (used both in constructor and after unlocking)
    private void showStars(int starCount) {
        this.setTouchable(Touchable.enabled);

        background = new RegionImage(ScreenAssets.getDefaultScreen().findRegion("active"));
        setSize(background.getWidth(), background.getHeight());
        addActor(background);

        EffectActor fx=new EffectActor("effects/level_bubble.xml", ScreenAssets.getDefaultScreen());
        fx.setHeight(fx.getHeight()-40);
        // E.g. getWidth()=180 and fx.getWidth()=100 give x=5.
        fx.setPosition((getWidth()-fx.getWidth())/2-35,20);
        addActor(fx);
        fx.start();

        TextLabel levelLabel = new TextLabel(Integer.toString(level), "fntTitle");
        levelLabel.setWidth(background.getWidth());
        levelLabel.setAlignment(Align.center);
        levelLabel.setPosition(0,47);
        levelLabel.setFontScale(0.8f);
        addActor(levelLabel);

        // show stars
        Actor star1 = (starCount >= 1) ? new RegionImage(ScreenAssets.getDefaultScreen().findRegion("star_active")) :new RegionImage(ScreenAssets.getDefaultScreen().findRegion("star_inactive"));
        // Stars here are only positioned; unlike LevelBadge, no setSize is called on them.
        star1.setPosition(52,99);
        addActor(star1);

        Actor star2 = (starCount >= 2) ? new RegionImage(ScreenAssets.getDefaultScreen().findRegion("star_active")) :new RegionImage(ScreenAssets.getDefaultScreen().findRegion("star_inactive"));
        star2.setPosition(96,113);
        addActor(star2);

        Actor star3 = (starCount >= 3) ? new RegionImage((ScreenAssets.getDefaultScreen().findRegion("star_active"))) :new RegionImage(ScreenAssets.getDefaultScreen().findRegion("star_inactive"));
        star3.setPosition(141,99);
        addActor(star3);
    }


}
