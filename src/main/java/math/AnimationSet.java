package math;

/** A screen's set of animations; BaseScreen makes one, nothing reads it yet. */
public class AnimationSet {
}
