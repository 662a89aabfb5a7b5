package app.bonus;

import g6.f_2;
import g6.j_2;
import game.anim.FrameAnimation;
import game.core.AdCallbacks;
import game.screens.ScreenAssets;
import game.action.b0_2;

/**
 * Skeleton with five hits. Each hit() returns a blood image until the hits run out. The hurt
 * animation of the last hit ends in a death animation.
 */
public class SkeletonActor extends j_2 {
    FrameAnimation skeletonAnim;
    FrameAnimation hurtAnim = null;
    /**
     * Counts down once per accepted hit(). At zero, hit() returns null and changes nothing.
     */
    int hitsLeft = 5;

    ClipGroup heartGroup;
    public SkeletonActor() {
        EffectActor effectActor = new EffectActor("effects/explosion.xml", ScreenAssets.getMainIconEffect());
        effectActor.r0(70, 70);
        L0(effectActor);
        effectActor.start();


        RegionImage shadow = new RegionImage(ScreenAssets.getMainIconEffect().k("skeleton_shadow"));
        shadow.p0(4);
        shadow.u0(0.7777778F);
        shadow.r0((140 - shadow.K()) / 2, -1);
        L0(shadow);

        RegionImage bar = new RegionImage(ScreenAssets.getMainIconEffect().k("skeleton_heart_bg"));
        bar.p0(12);
        bar.u0(0.7777778F);
        bar.r0(2, 0);
        L0(bar);

        p5.r_2 r = ScreenAssets.getMainIconEffect().k("skeleton_heart_full");
        RegionImage heartImage = new RegionImage(r, r.c() * 0.7777778F, r.b() * 0.7777778F);
        heartGroup = new ClipGroup();
        heartGroup.w0(heartImage.K(), heartImage.z());
        heartGroup.L0(heartImage);
        heartGroup.r0(bar.L(), bar.N());
        L0(heartGroup);


        float startY = -19.444445F;
        skeletonAnim = new FrameAnimation(ScreenAssets.getMainIconEffect().j("skeleton_normal"), 0.12F);
        skeletonAnim.setPlayMode(p5.a_2.b_2.LOOP_PINGPONG);
        skeletonAnim.o0(skeletonAnim.K() / 2, 0);
        skeletonAnim.u0(0.7777778F);
        skeletonAnim.r0((140 - skeletonAnim.K()) / 2, startY);
        L0(skeletonAnim);

        w0(140, 140);
    }

    /**
     * Returns the new blood image, or null once hitsLeft is 0.
     */
    public f_2 hit() {
        if (hitsLeft > 0) {
            heartGroup.k(b0_2.C(b0_2.H(0, -28, 1.0F)));
            hitsLeft--;

            RegionImage blood = new RegionImage(ScreenAssets.getMainIcon().k("skeleton_blood"));
            blood.r0(0, heartGroup.z());
            L0(blood);

            // A hit while a hurt animation is still running only counts down. No second hurt
            // animation is started, and the running one reads the updated hitsLeft when it ends.
            if (hurtAnim == null) {
                hurtAnim = new FrameAnimation(ScreenAssets.getMainIconEffect().j("skeleton_hurt"), 0.1F, 1);
                hurtAnim.o0(hurtAnim.K() / 2, 0);
                hurtAnim.u0(0.7777778F);
                hurtAnim.r0(skeletonAnim.L(), skeletonAnim.N());
                hurtAnim.setCompletionListener(new AdCallbacks.SimpleCallback() {
                    @Override
                    public void onDone() {
                        // Cleared first so that the next hit after this point builds a fresh hurt
                        // animation.
                        hurtAnim = null;
                        // hitsLeft is read when the animation ends, not when it began. A hit that
                        // reaches zero mid-animation still leads to the death animation.
                        if (hitsLeft == 0) {
                            FrameAnimation skeleton_die = new FrameAnimation(ScreenAssets.getMainIconEffect().j("skeleton_die"), 0.1F, 1);
                            skeleton_die.o0(skeleton_die.K() / 2, 0);
                            skeleton_die.u0(0.7777778F);
                            skeleton_die.r0(skeletonAnim.L(), skeletonAnim.N());
                            skeleton_die.setCompletionListener(new AdCallbacks.SimpleCallback() {
                                @Override
                                public void onDone() {
                                    // the death animation has finished: drop the whole parent container
                                    D().c0();
                                }
                            });
                            L0(skeleton_die);

                        } else {
                            skeletonAnim.restart();
                            skeletonAnim.A0(true);
                        }
                    }
                });

                // The listener reverses this with restart() and A0(true), but only when the
                // skeleton survives.
                skeletonAnim.A0(false);
                L0(hurtAnim);
            }

            return blood;
        } else {
            return null;
        }
    }

    /**
     * Plays the through animation once over the skeleton and then restarts the loop. It never
     * touches hitsLeft, and each call adds another animation.
     */
    public void pierce() {
        FrameAnimation thunderAnim = new FrameAnimation(ScreenAssets.getMainIconEffect().j("skeleton_through"), 0.1F, 1);
        thunderAnim.o0(thunderAnim.K() / 2, 0);
        thunderAnim.u0(0.7777778F);
        thunderAnim.r0(skeletonAnim.L(), skeletonAnim.N());
        thunderAnim.setCompletionListener(new AdCallbacks.SimpleCallback() {
            @Override
            public void onDone() {
                skeletonAnim.restart();
                skeletonAnim.A0(true);
            }
        });

        skeletonAnim.A0(false);
        L0(thunderAnim);
    }
}
