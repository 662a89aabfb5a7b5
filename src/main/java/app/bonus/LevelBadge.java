/*
 * Builds a level-select badge whose look depends on whether the level is unlocked, then lets
 * callers attach a tap action. A locked badge shows a lock background and a white level number,
 * and it ignores touch. An unlocked badge shows a gem tag, a background, a particle effect, the
 * level number and three stars lit according to starCount. addPressAction records the touch-down y
 * in pressY and checks it on release. A short tap calls playPressEffect, which plays a sound,
 * animates the badge, runs the caller's runnable and then re-enables touch.
 */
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
import com.badlogic.gdx.utils.Align;

public class LevelBadge extends Group {
    private int level;
    public boolean touchable=true;
    private RegionImage background;
    private float pressY;
    private SoundManager.GameAction soundType=SoundManager.GameAction.Select;

    /**
     * starCount only matters when unlocked; any value of 3 or more lights all three stars.
     */
    public LevelBadge(int level, int starCount, boolean unlocked) {
        this.level = level;

         {
            if (!unlocked) {
                this.setTouchable(Touchable.disabled);

                // The locked badge takes its size from this region, so later child positions are
                // relative to it.
                background = new RegionImage(ScreenAssets.getDefaultScreen().findRegion("hard_lock"));
                setSize(background.getWidth(), background.getHeight());
                addActor(background);

                TextLabel levelLabel = new TextLabel(level+"", "fntTitle_white");
                levelLabel.setWidth(background.getWidth());
                levelLabel.setAlignment(Align.center);
                levelLabel.setPosition(0,69);
                levelLabel.setFontScale(0.67f);
                addActor(levelLabel);
            } else {
                this.setTouchable(Touchable.enabled);

                // The tag is added before the background, so it is drawn underneath it.
                RegionImage tag = new RegionImage(ScreenAssets.getDefaultScreen().findRegion("active_gem"));
                tag.setPosition(14,10);
                addActor(tag);

                background = new RegionImage(ScreenAssets.getDefaultScreen().findRegion("hard_active"));
                setSize(background.getWidth(), background.getHeight());
                addActor(background);

                EffectActor fx=new EffectActor("effects/level_bubble.xml", ScreenAssets.getDefaultScreen());
                // The effect's height is cut by 40 before it is positioned, so the centring below
                // uses the reduced size.
                fx.setHeight(fx.getHeight()-40);
                // E.g. getWidth()=160 and fx.getWidth()=100 give x=5.
                fx.setPosition((getWidth()-fx.getWidth())/2-25,32);
                fx.setScale(0.85f);
                // fx goes in through addActorBefore with background as the first argument, not through addActor.
                addActorBefore(background,fx);
                fx.start();

                TextLabel levelLabel = new TextLabel(level + "", "fntTitle");
                levelLabel.setWidth(background.getWidth());
                levelLabel.setAlignment(Align.center);
                levelLabel.setPosition(0,69);
                levelLabel.setFontScale(0.67f);
                addActor(levelLabel);

                // show stars
                Actor star1 = (starCount >= 1)
                        ? new RegionImage(ScreenAssets.getDefaultScreen().findRegion("star_active"))
                        : new RegionImage(ScreenAssets.getDefaultScreen().findRegion("star_inactive"));
                // A fixed size of 34 by 34 replaces the region's own size, so the hard-coded
                // positions stay valid.
                star1.setSize(34,34);
                star1.setPosition(8,129);
                addActor(star1);

                Actor star2 = (starCount >= 2)
                        ? new RegionImage(ScreenAssets.getDefaultScreen().findRegion("star_active"))
                        : new RegionImage(ScreenAssets.getDefaultScreen().findRegion("star_inactive"));
                star2.setSize(34,34);
                star2.setPosition(47,140);
                addActor(star2);

                Actor star3 = (starCount >= 3)
                        ? new RegionImage(ScreenAssets.getDefaultScreen().findRegion("star_active"))
                        : new RegionImage(ScreenAssets.getDefaultScreen().findRegion("star_inactive"));
                star3.setSize(34,34);
                star3.setPosition(84,129);
                addActor(star3);
            }
        }

        // The origin is set after setSize in both branches, so the scaling in playPressEffect
        // grows from the badge's centre.
        setOrigin(Align.center);
    }

    /**
     * Touch is disabled first and clearActions drops any running sequence, so further taps are
     * ignored until the final run step enables touch again.
     */
    private void playPressEffect(RunnableAction action) {
        setTouchable(Touchable.disabled);
        GameApp app=(GameApp)Gdx.app.getApplicationListener();
        app.getSoundManager().playSound(soundType);
        clearActions();
        // The badge scales by 7 and fades to 0.2 together over 0.4s, then snaps back to scale 1
        // and full alpha before the caller's action runs.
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
    /**
     * Each call adds one more listener, so calling it twice runs the press effect twice per tap.
     */
    public void addPressAction(RunnableAction action) {
        this.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning true makes this listener receive the matching touchUp.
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
                // Only vertical movement is checked; for example pressY=50 and a release at y=58
                // gives dy=8, which counts as a tap, while y=62 gives 12 and is ignored.
                if (Math.abs(dy) < 10 ) { // small threshold for click vs drag
                    // A fresh RunnableAction is filled from action.getRunnable() on each release.
                    RunnableAction pressAction=new RunnableAction();
                    pressAction.setRunnable(action.getRunnable());
                    playPressEffect(pressAction);
                }
            }
        });
    }


}
