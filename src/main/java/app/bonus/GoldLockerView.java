/*
 * Draws a locker with six gold pieces stacked in rows of three, two and one. A shine animation
 * plays over the pieces one at a time, from the last piece toward the first. goldPieces keeps
 * creation order: the bottom row left to right, then the middle row, then the top piece. A
 * self-rescheduling action walks currentIndex down that list every 3 to 6 seconds. takeLastPiece
 * pops pieces off the same list's end for callers.
 */
package app.bonus;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import game.screens.ScreenAssets;
import game.anim.FrameAnimation;

import java.util.ArrayList;
import java.util.List;

public class GoldLockerView extends Group {
    /**
     * Public and mutable. takeLastPiece shrinks this list, which narrows the indices the shine
     * loop can reach.
     */
    public List<Actor> goldPieces;

    /**
     * Index of the next piece to shine. It drops by one after each shine and wraps to the last
     * piece when it goes below zero.
     */
    private int currentIndex;

    public GoldLockerView() {
        addActor(new RegionImage(ScreenAssets.getMainIcon().findRegion("big_locker"), 140, 140));

        goldPieces = new ArrayList<>();

        float pieceW = ScreenAssets.getMainIcon().findRegion("big_locker_gold").getRegionWidth() * (140f / 180f);
        float pieceH = ScreenAssets.getMainIcon().findRegion("big_locker_gold").getRegionHeight() * (140f / 180f);

        // Pieces in a row are 40 times this factor apart, about 31.1 units.
        float pieceScale = 140f / 180f;

        // bottom row
        for (int i = 0; i < 3; i++) {
            Actor gold = new RegionImage(ScreenAssets.getMainIcon().findRegion("big_locker_gold"), pieceW, pieceH);
            // For i = 0, 1 and 2, x is about 24.9, 56.0 and 87.1, and y is about 29.6 for all
            // three.
            gold.setPosition(32f * 140 / 180f + i * pieceScale * 40f, 38f * 140 / 180f);
            addActor(gold);
            goldPieces.add(gold);
        }

        //  middle row (2 items)
        float offsetX = 32f * 140 / 180f + pieceW / 2;
        for (int i = 0; i < 2; i++) {
            Actor gold = new RegionImage(ScreenAssets.getMainIcon().findRegion("big_locker_gold"), pieceW, pieceH);
            // The middle row starts half a piece width further right than the bottom row, and its
            // y of about 52.1 lifts it above that row.
            gold.setPosition(offsetX + i * pieceScale * 40f, 67f * 140 / 180f);
            addActor(gold);
            goldPieces.add(gold);
        }

        //  top row (1 item)
        Actor gold = new RegionImage(ScreenAssets.getMainIcon().findRegion("big_locker_gold"), pieceW, pieceH);
        // Shifted another half piece width to the right of the middle row's start, at y about
        // 74.7.
        gold.setPosition(offsetX + pieceW / 2, 96f * 140 / 180f);
        addActor(gold);
        goldPieces.add(gold);

        // The first shine goes to the top piece, the last one added.
        currentIndex = goldPieces.size() - 1;

        scheduleShineAnimation();

        setSize(140, 140);
    }

    /**
     * Queues one shine after a random whole number of seconds from 3 to 6, then requeues itself
     * from inside the runnable. If currentIndex is below zero, it restarts at the last piece; if
     * no pieces remain, it returns without requeueing. The chain continues only while currentIndex
     * is inside the list, so a list shortened by takeLastPiece below that index ends it.
     */
    private void scheduleShineAnimation() {
        addAction(Actions.sequence(
                Actions.delay(MathUtils.random(3, 6)),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {

                        if (currentIndex < 0) {
                            currentIndex = goldPieces.size() - 1;
                            if (currentIndex < 0) return;
                        }

                        if (currentIndex < goldPieces.size()) {
                            Actor gold = goldPieces.get(currentIndex);

                            // A new animation actor is made for every shine and sized over its
                            // piece. Inserting it directly after the piece draws it above that
                            // piece but below pieces added later.
                            Actor shine = new FrameAnimation(ScreenAssets.getMainIconEffect().findRegions("big_locker_gold_shine"), 0.08f, 1);
                            shine.setSize(gold.getWidth(), gold.getHeight());
                            shine.setPosition(gold.getX(), gold.getY());
                            addActorAfter(gold, shine);

                            currentIndex--;

                            scheduleShineAnimation();
                        }
                    }
                })
        ));
    }

    /**
     * Takes pieces from the end: the top piece first, then the middle and bottom rows from right
     * to left. Returns null once the list is empty. The returned actor stays attached to this
     * group.
     */
    public Actor takeLastPiece() {
        if (goldPieces.size() > 0) {
            Actor lastGold = goldPieces.get(goldPieces.size() - 1);
            goldPieces.remove(goldPieces.size() - 1);
            return lastGold;
        }
        return null;
    }
}
