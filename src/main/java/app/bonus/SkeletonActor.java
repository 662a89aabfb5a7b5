/*
 * Plays a skeleton enemy on a 140×140 area: an explosion effect on creation, a shadow, a heart bar
 * and a looping idle animation. Each hit shrinks the heart group by 28, adds a blood image and
 * swaps the idle loop for a one-shot hurt animation. When the hurt animation ends, the idle loop
 * returns, or after the fifth hit a death animation plays and the parent container is removed.
 * pierce plays its own one-shot animation in the same swap pattern without touching health.
 */
package app.bonus;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import game.anim.FrameAnimation;
import app.services.AdCallbacks;
import game.screens.ScreenAssets;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

public class SkeletonActor extends Group {
    FrameAnimation skeletonAnim;
    /**
     * Non-null only while a hurt animation is running. hit uses it to avoid stacking a second one.
     */
    FrameAnimation hurtAnim = null;
    /**
     * Five hits of 28 each take 140 off the heart group's height.
     */
    int hitsLeft = 5;

    ClipGroup heartGroup;
    public SkeletonActor() {
        EffectActor effectActor = new EffectActor("effects/explosion.xml", ScreenAssets.getMainIconEffect());
        effectActor.setPosition(70, 70);
        addActor(effectActor);
        // Started at once so the burst plays as the skeleton appears.
        effectActor.start();


        RegionImage shadow = new RegionImage(ScreenAssets.getMainIconEffect().findRegion("skeleton_shadow"));
        shadow.setOrigin(Align.bottom);
        shadow.setScale(0.7777778F);
        // The shadow is centered using its unscaled width. Because the origin is bottom-center,
        // scaling keeps it centered on the 140-wide area.
        shadow.setPosition((140 - shadow.getWidth()) / 2, -1);
        addActor(shadow);

        RegionImage bar = new RegionImage(ScreenAssets.getMainIconEffect().findRegion("skeleton_heart_bg"));
        bar.setOrigin(Align.bottomLeft);
        bar.setScale(0.7777778F);
        bar.setPosition(2, 0);
        addActor(bar);

        TextureRegion r = ScreenAssets.getMainIconEffect().findRegion("skeleton_heart_full");
        RegionImage heartImage = new RegionImage(r, r.getRegionWidth() * 0.7777778F, r.getRegionHeight() * 0.7777778F);
        // hit shrinks this group's height, which is how the remaining health is shown.
        heartGroup = new ClipGroup();
        heartGroup.setSize(heartImage.getWidth(), heartImage.getHeight());
        heartGroup.addActor(heartImage);
        heartGroup.setPosition(bar.getX(), bar.getY());
        addActor(heartGroup);


        float startY = -19.444445F;
        skeletonAnim = new FrameAnimation(ScreenAssets.getMainIconEffect().createSprites("skeleton_normal"), 0.12F);
        skeletonAnim.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);
        // A bottom-center origin keeps the feet in place under scaling, and startY drops the
        // animation slightly below the base.
        skeletonAnim.setOrigin(skeletonAnim.getWidth() / 2, 0);
        skeletonAnim.setScale(0.7777778F);
        skeletonAnim.setPosition((140 - skeletonAnim.getWidth()) / 2, startY);
        addActor(skeletonAnim);

        setSize(140, 140);
    }

    public Actor hit() {
        if (hitsLeft > 0) {
            // Height drops by 28 over 1s. A sequence holding one action behaves like that action
            // alone.
            heartGroup.addAction(Actions.sequence(Actions.sizeBy(0, -28, 1.0F)));
            hitsLeft--;

            RegionImage blood = new RegionImage(ScreenAssets.getMainIcon().findRegion("skeleton_blood"));
            // The height is read before the shrink action has run, so the blood starts at the
            // bar's top as it was before this hit.
            blood.setPosition(0, heartGroup.getHeight());
            addActor(blood);

            // A hit during a running hurt animation still costs health and adds blood but does not
            // start another animation. The pending listener then sees the reduced hitsLeft.
            if (hurtAnim == null) {
                hurtAnim = new FrameAnimation(ScreenAssets.getMainIconEffect().createSprites("skeleton_hurt"), 0.1F, 1);
                hurtAnim.setOrigin(hurtAnim.getWidth() / 2, 0);
                hurtAnim.setScale(0.7777778F);
                hurtAnim.setPosition(skeletonAnim.getX(), skeletonAnim.getY());
                hurtAnim.setCompletionListener(new AdCallbacks.SimpleCallback() {
                    @Override
                    public void onDone() {
                        hurtAnim = null;
                        // hitsLeft is checked when the animation ends, so a fifth hit that landed
                        // mid-animation still leads to death here.
                        if (hitsLeft == 0) {
                            FrameAnimation dieAnim = new FrameAnimation(ScreenAssets.getMainIconEffect().createSprites("skeleton_die"), 0.1F, 1);
                            dieAnim.setOrigin(dieAnim.getWidth() / 2, 0);
                            dieAnim.setScale(0.7777778F);
                            dieAnim.setPosition(skeletonAnim.getX(), skeletonAnim.getY());
                            dieAnim.setCompletionListener(new AdCallbacks.SimpleCallback() {
                                @Override
                                public void onDone() {
                                    // the death animation has finished: drop the whole parent container
                                    getParent().remove();
                                }
                            });
                            addActor(dieAnim);

                        } else {
                            // The idle loop is restarted and shown again, undoing the hide done
                            // before the hurt animation.
                            skeletonAnim.restart();
                            skeletonAnim.setVisible(true);
                        }
                    }
                });

                // The listener reverses this with restart() and setVisible(true), but only when the
                // skeleton survives.
                skeletonAnim.setVisible(false);
                addActor(hurtAnim);
            }

            return blood;
        } else {
            // At zero hits left, further calls change nothing and return null, so callers must
            // handle a missing blood actor.
            return null;
        }
    }

    /**
     * Hides the idle loop while the pierce animation plays and restores it when that ends. Unlike
     * hit, there is no guard, so each call adds its own animation.
     */
    public void pierce() {
        FrameAnimation thunderAnim = new FrameAnimation(ScreenAssets.getMainIconEffect().createSprites("skeleton_through"), 0.1F, 1);
        thunderAnim.setOrigin(thunderAnim.getWidth() / 2, 0);
        thunderAnim.setScale(0.7777778F);
        thunderAnim.setPosition(skeletonAnim.getX(), skeletonAnim.getY());
        thunderAnim.setCompletionListener(new AdCallbacks.SimpleCallback() {
            @Override
            public void onDone() {
                skeletonAnim.restart();
                skeletonAnim.setVisible(true);
            }
        });

        skeletonAnim.setVisible(false);
        addActor(thunderAnim);
    }
}
