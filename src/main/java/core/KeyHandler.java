/*
 * Handles the back key, Android BACK or desktop ESCAPE, passing its key code.
 */
package core;

/**
 * Receives the back key (Android BACK, desktop ESCAPE).
 */
public interface KeyHandler {
    boolean onKeyBack(int keyCode);
}
