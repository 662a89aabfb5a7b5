/*
 * Holds shared, mutable static tuning values and the Mode enum. UiFactory reads distanceScale in
 * distanceBetween and reads usePlainXml to choose between .xml and .asq files.
 */
package game.screens;

public class GameConstants {
    public static int levelWidth = 300;
    public static int levelHeight = 170;
    public static int boardSize = 205;
    public static int baseId = 1996;
    public static int spawnCount = 10;
    public static int maxRetries = 14;
    public static int timeStep = 10;

    public static String audioExtension = ".ogg";
    public static float distanceScale = 0.00328125f;
    public static boolean usePlainXml = false;

    public enum Mode {
        Normal,
        Random,
        Direct,
        Exit
    }
}
