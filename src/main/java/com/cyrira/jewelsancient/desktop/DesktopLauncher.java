/*
 * Runs the shared GameApp in a 480x800 portrait desktop window at 60 frames per second, with
 * DesktopPlatform serving as its PlatformServices.
 */
package com.cyrira.jewelsancient.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.cyrira.jewelsancient.GameApp;

/**
 * Starts the game in a portrait desktop window.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Jewels Ancient");
        // The window is taller than it is wide, which gives the portrait layout.
        config.setWindowedMode(480, 800);
        config.setForegroundFPS(60);
        new Lwjgl3Application(new GameApp(new DesktopPlatform()), config);
    }
}
