package game.screens;

public class LinearMath {

    /**
     * Example: progress 0.5, start 10, end 20 and duration 1 give 15.
     */
    public static float scaleValue(double progress, float startValue, float endValue, double duration) {
        return (float) (startValue + (progress * (endValue - startValue)) / duration);
    }

}
