package app.bonus;

import audio.AssetManager;
import com.cyrira.jewelsancient.GameApp;
import game.screens.ScreenAssets;
import game.action.b0_2;
import game.action.w0_2;

public class LevelBadge extends g6.j_2 {
    private int level;
    public boolean touchable=true;
    private RegionImage background;
    private float pressX;
    private AssetManager.GameAction soundType=AssetManager.GameAction.Select;

    /**
     * Locked badges show only the lock art and the number. Unlocked ones add the gem tag, the
     * effect and three stars. A starCount below 1 shows every star inactive, and a starCount above
     * 3 looks the same as 3.
     */
    public LevelBadge(int level, int starCount, boolean unlocked) {
        this.level = level;

         {
            if (!unlocked) {
                this.y0(g6.r_2.disabled);

                background = new RegionImage(ScreenAssets.getDefaultScreen().k("hard_lock"));
                w0(background.K(), background.z());
                L0(background);

                TextLabel levelLabel = new TextLabel(level+"", "fntTitle_white");
                levelLabel.B0(background.K());
                levelLabel.P0(1);
                levelLabel.r0(0,69);
                levelLabel.R0(0.67f);
                L0(levelLabel);
            } else {
                this.y0(g6.r_2.enabled);

                RegionImage tag = new RegionImage(ScreenAssets.getDefaultScreen().k("active_gem"));
                tag.r0(14,10);
                L0(tag);

                background = new RegionImage(ScreenAssets.getDefaultScreen().k("hard_active"));
                w0(background.K(), background.z());
                L0(background);

                EffectActor fx=new EffectActor("effects/level_bubble.xml", ScreenAssets.getDefaultScreen());
                fx.n0(fx.z()-40);
                // E.g. K()=160 and fx.K()=100 give x=5.
                fx.r0((K()-fx.K())/2-25,32);
                fx.u0(0.85f);
                // fx goes in through O0 with background as the first argument, not through L0.
                O0(background,fx);
                fx.start();

                TextLabel levelLabel = new TextLabel(level + "", "fntTitle");
                levelLabel.B0(background.K());
                levelLabel.P0(1);
                levelLabel.r0(0,69);
                levelLabel.R0(0.67f);
                L0(levelLabel);

                // show stars
                g6.f_2 star1 = (starCount >= 1)
                        ? new RegionActor(ScreenAssets.getDefaultScreen().k("star_active"))
                        : new RegionActor(ScreenAssets.getDefaultScreen().k("star_inactive"));
                star1.w0(34,34);
                star1.r0(8,129);
                L0(star1);

                g6.f_2 star2 = (starCount >= 2)
                        ? new RegionActor(ScreenAssets.getDefaultScreen().k("star_active"))
                        : new RegionActor(ScreenAssets.getDefaultScreen().k("star_inactive"));
                star2.w0(34,34);
                star2.r0(47,140);
                L0(star2);

                g6.f_2 star3 = (starCount >= 3)
                        ? new RegionActor(ScreenAssets.getDefaultScreen().k("star_active"))
                        : new RegionActor(ScreenAssets.getDefaultScreen().k("star_inactive"));
                star3.w0(34,34);
                star3.r0(84,129);
                L0(star3);
            }
        }

        p0(1);
    }

    /**
     * Sets disabled for the length of the sequence; the last step, after action, sets enabled
     * again.
     */
    private void playPressEffect(w0_2 action) {
        y0(g6.r_2.disabled);
        GameApp app=(GameApp)f5.i_2.a.o();
        app.getAssetManager().playSound(soundType);
        o();
        k(b0_2.G(
                b0_2.n(b0_2.w(7,7f, 0.4f), b0_2.c(0.2f, 0.4f)),
                b0_2.y(1, 1f),
                b0_2.b(1f),
                action,                        // (execute logic if any)
                b0_2.v(new Runnable() {
                    @Override
                    public void run() {
                        y0(g6.r_2.enabled); // re-enable touch
                    }
                })
        ));
    }
    public void addPressAction(w0_2 action) {
        this.l(new g6.l_2() {
            @Override
            public boolean i(g6.k_2 event, float x, float y, int pointer, int button) {
                // Stores y despite the field name; only vertical movement is compared on release.
                pressX = y;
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
            public void k(g6.k_2 event, float x, float y, int pointer, int button) {
                float dx = y - pressX;
                // Down at y=30 and up at y=38 differ by 8 and count as a press. Up at y=41 differs
                // by 11 and does not.
                if (Math.abs(dx) < 10 ) { // small threshold for click vs drag
                    // A fresh w0_2 is filled from action.h() on each release.
                    w0_2 runnel2=new w0_2();
                    runnel2.j(action.h());
                    playPressEffect(runnel2);
                }
            }
        });
    }


}
