/*
 * Groups the callback interfaces the app passes between screens, dialogs and services. BoardEvents
 * is how the board and its piece views report hits, effects, scores and turn state to the play
 * screen. The others carry the result of an ad, a purchase or an offer back to whoever asked.
 */
package app.services;

import com.badlogic.gdx.scenes.scene2d.Actor;
import logic.Collectibles;

/**
 * Callback types for ads, dialogs and purchases.
 */
public class AdCallbacks {

    /** One event without data: a dialog closed, an ad is ready, an action ended. */
    public interface SimpleCallback {
        void onDone();
    }

    /** A rewarded ad: onRewarded when the reward is earned, onClosed when it ends without one. */
    public interface RewardCallback {
        void onRewarded();

        void onClosed();
    }

    /** A bought item, given as the actor to fly to its place. */
    public interface ItemCallback {
        void onItem(Actor item);
    }

    /** The out-of-moves offer: extra moves taken (shown from x, y) or the offer declined. */
    public interface ResultCallback {
        void onResult(int moves, float x, float y);

        void onCancel();
    }

    /**
     * What the board (app.bonus.BoardView) tells the play screen. Each *Hit(Actor) hands over the
     * cell's actor that was hit, so that its art can fly to the goal icon.
     */
    public interface BoardEvents {
        void onSLockerHit(Actor target);

        /**
         * The board gives the target actor. The callback runs when the flight ends, and PieceView
         * then enchants the cell.
         */
        void onPointFly(Actor target, SimpleCallback callback);

        void onSuperChainHit(Actor target);

        /** No move was left and the board was reshuffled. */
        void onNoMatches();

        /**
         * PieceView hands over an explosion burst placed in stage coordinates and already started.
         */
        void onEffectAdded(Actor effect);

        /** Time ran out with the goals not reached. */
        void onGameOver();

        /** Points won at (x, y) in the board's coordinates. */
        void onScore(float x, float y, int points);

        void onBigSLockerHit(Actor target);

        void onBoxHit(Actor target);

        void onSpecialBlockerHit(Actor target);

        void onCellTypeHit(Actor target);

        /** The booster the player has selected, or None. */
        Collectibles.BoosterKind getActiveBooster();

        /** The stage of this segment is done; the board waits to scroll to the next segment. */
        void onSegmentMove();

        /**
         * PieceView sends the centre of the cell in the board root's coordinates, with
         * PieceRules.TIME_BONUS seconds.
         */
        void onTimeBonus(float x, float y, float seconds);

        void onStretchHit();

        void onFlipBlockerHit(Actor target);

        /** The round is over (no moves left, or the end-of-round bonus is done). */
        void onOutOfMoves();

        /** The board is ready again: boosters can be chosen (ends the booster tutorial). */
        void onBoosterBlurEnd();

        /** A move was made; counted is false for the end-of-round bonus moves. */
        void onMoveFinished(boolean counted);

        void onIceHit(Actor target);

        /** A cascade reached this turn (2 = the first refill matched). */
        void onComboMade(int turn);

        void onPower2Hit(Actor target);

        /**
         * PieceView calls this only when the coin's cell has a block.
         */
        void onCoinHit(Actor target);

        /** A jewel was cleared; wild when it was a special jewel. */
        void onJewelHit(Actor target, Collectibles.JewelKind kind, boolean wild);

        void onBlockerHit(Actor target);

        void onBigLockerGoldHit(Actor target);

        /** Called after onMoveFinished(true). */
        void onMoveCounted();

        void onTorchHit(Actor target);

        /** The board is busy (boosters cannot be chosen), or the booster tutorial starts. */
        void onBoosterBlur();

        void onSpecialBlockerSpawned();

        void onSpiderHit(Actor target);

        /**
         * With a power layer present, this comes only after the power has dropped one cell below
         * the board.
         */
        void onPowerHit(Actor target);

        /** The selected booster was used on the board. */
        void onBoosterUsed();

        void onRockHit(Actor target);

        void onChainHit(Actor target);

        /** The goals of the stage are reached (again after showIntroDialog). */
        void onStageCleared();

        void onBugHit(Actor target);

        void onLionHit(Actor target);

        void onGoldCellHit(Actor target);

        void onSkeletonHit(Actor target);

        /**
         * PieceView passes its magic points minus one. The callback sends one point to a jewel.
         */
        void onMagicCharacter(int index, SimpleCallback callback);

        void onKeyBlockerHit(Actor target);

        void onBigPyramidHit(Actor target);

        void onColorLockerHit(Actor target);
    }
}
