/*
 * Builds a headless libGDX application around GameApp with a mocked PlatformServices, a proxy GL
 * and fixed 480x800 graphics, and lets a test step frames itself. startWith saves prefs, creates
 * and resizes the game and runs two frames. frames, seconds, tap and back then advance it, while
 * find and findAll walk the actor tree of whichever screen is current. stop disposes the game, and
 * each harness uses its own preferences directory.
 */
package com.cyrira.jewelsancient;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import app.bonus.RegionImage;
import app.bonus.TextLabel;
import app.screen.BaseScreen;
import app.services.AdCallbacks;
import app.services.AppPrefs;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Runs GameApp headless, as the desktop launcher builds it but with a mocked device, frame by frame
 * on the test thread: GL is a plain proxy (shaders compile and link), the window is 480x800.
 */
public final class GameHarness {
    public final PlatformServices platform = mock(PlatformServices.class);
    /**
     * The game gets the mock, so every device call it makes is answered by the stubs set in the
     * constructor.
     */
    public final GameApp game = new GameApp(platform);
    /** What the next rewarded video does: true = watched to the end, false = closed early. */
    public boolean watchVideos = true;

    private GameHarness() {
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        // A random directory per harness keeps one test's saved levels and boosters out of
        // another's.
        config.preferencesDirectory = ".prefs-test/" + UUID.randomUUID();
        // The empty mainLoop leaves the game's lifecycle calls to startWith and frames, on the
        // test thread.
        new HeadlessApplication(game, config) {
            @Override
            protected void mainLoop() {
                // the test drives the frames
            }
        };
        // A plain proxy, not a Mockito mock: it is called thousands of times a frame.
        GL20 gl = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class}, (proxy, m, args) -> {
            switch (m.getName()) {
                // Creation returns handle 1 because libGDX's shader loading treats a zero handle
                // as failure.
                case "glCreateShader":
                case "glCreateProgram":
                    return 1;
                case "glGetShaderiv":
                case "glGetProgramiv":
                    // For compile and link status, 1 is written into the result buffer so every
                    // shader counts as compiled and linked; other queries leave the buffer
                    // untouched.
                    return status((Integer) args[1], (IntBuffer) args[2]);
                default:
                    Class<?> r = m.getReturnType();
                    // Every other call returns the zero of its return type, or null for objects
                    // and void.
                    return r == int.class ? 0 : r == boolean.class ? false : r == float.class ? 0f : null;
            }
        });
        // Installed after the application is built, so the game's later GL and graphics calls
        // reach these.
        Gdx.gl = Gdx.gl20 = gl;
        Gdx.graphics = new MockGraphics() {
            @Override public int getWidth() { return 480; }
            @Override public int getHeight() { return 800; }
            @Override public int getBackBufferWidth() { return 480; }
            @Override public int getBackBufferHeight() { return 800; }
            // A fixed 1/60 s per frame ties game time to frame count: seconds(0.6f) runs 36
            // frames.
            @Override public float getDeltaTime() { return 1 / 60f; }
        };
        doAnswer(inv -> {
            AdCallbacks.RewardCallback cb = inv.getArgument(0);
            // The callback runs at once, inside the show call, so the reward or close reaches the
            // game before the call returns.
            if (watchVideos) cb.onRewarded(); else cb.onClosed();
            return null;
        }).when(platform).showRewardedVideo(any());
        // Every availability check reports done immediately.
        doAnswer(inv -> {
            ((AdCallbacks.SimpleCallback) inv.getArgument(0)).onDone();
            return null;
        }).when(platform).checkRewardedVideo(any());
        when(platform.getDeviceLanguage()).thenReturn("es");
        // A language name comes back as its own code.
        when(platform.getLanguageName(any())).thenAnswer(inv -> inv.getArgument(0));
    }

    private static Object status(int pname, IntBuffer out) {
        if (pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS) out.put(0, 1);
        return null;
    }

    /** Creates the game and runs its first frames. */
    public static GameHarness start() {
        return startWith(prefs -> { });
    }

    /** Runs n frames: posted runnables, then act and draw. */
    public GameHarness frames(int n) {
        for (int i = 0; i < n; i++) {
            ((HeadlessApplication) Gdx.app).executeRunnables();
            game.render();
        }
        return this;
    }

    /** Runs frames for the given seconds of game time. */
    public GameHarness seconds(float s) {
        return frames(Math.round(s * 60));
    }

    public BaseScreen screen() {
        return game.getCurrentScreen();
    }

    /** Touches the middle of the actor through the screen's input, as a finger would. */
    public GameHarness tap(Actor actor) {
        Vector2 p = screenPoint(actor);
        // Down and up hit the same point with no frame between them.
        screen().touchDown((int) p.x, (int) p.y, 0, 0);
        screen().touchUp((int) p.x, (int) p.y, 0, 0);
        return frames(1);
    }

    /** The middle of the actor in screen coordinates, where a finger touches it. */
    public Vector2 screenPoint(Actor a) {
        // The point goes from the actor's local centre to stage and then screen coordinates; the
        // touch calls truncate it to int.
        return screen().stageToScreenCoordinates(a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2)));
    }

    /** Presses the back key (headless input keeps no processor: the key goes where GameApp sends it). */
    public GameHarness back() {
        screen().onKeyBack(com.badlogic.gdx.Input.Keys.BACK);
        return frames(1);
    }

    /** Every actor on the current screen of the given type that passes the test. */
    public <T extends Actor> Array<T> findAll(Class<T> type, Predicate<T> test) {
        Array<T> out = new Array<>();
        collect(screen().getRoot(), type, test, out);
        return out;
    }

    public <T extends Actor> T find(Class<T> type, Predicate<T> test) {
        Array<T> all = findAll(type, test);
        // Of several matches, the first in depth-first order of the actor tree is returned.
        if (all.isEmpty()) throw new AssertionError("no " + type.getSimpleName() + " on " + screen().getClass().getSimpleName());
        return all.first();
    }

    private static <T extends Actor> void collect(Actor a, Class<T> type, Predicate<T> test, Array<T> out) {
        // Visibility only decides whether an actor is added; the children of an invisible group
        // are still searched.
        if (type.isInstance(a) && a.isVisible() && test.test(type.cast(a))) out.add(type.cast(a));
        if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) collect(c, type, test, out);
    }

    /** Whether the actor or one inside it is a TextLabel showing exactly this text. */
    public static boolean hasLabel(Actor a, String text) {
        // Unlike findAll, this also counts labels inside invisible actors.
        if (a instanceof TextLabel && ((TextLabel) a).getText().toString().equals(text)) return true;
        if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) if (hasLabel(c, text)) return true;
        return false;
    }

    /** The atlas region an image shows, or the first image of a button; "" for none. */
    public static String region(Actor a) {
        // For a group only the first child is tried, so an image placed after another child reads
        // as "".
        if (a instanceof Group && ((Group) a).hasChildren()) a = ((Group) a).getChildren().first();
        Object r = a instanceof RegionImage ? ((RegionImage) a).getRegion() : null;
        return r instanceof AtlasRegion ? ((AtlasRegion) r).name : "";
    }

    /** The value of a field of any access, declared by the object's class or one above it. */
    public static Object field(Object o, String name) {
        // Searching upward from the object's class means a field redeclared in a subclass hides
        // the one above it.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // declared further up
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name + " in " + o.getClass().getSimpleName());
    }

    /** Ends the game and closes the headless application. */
    public void stop() {
        game.dispose();
        Gdx.app.exit();
    }

    /** Like start(), with prefs set up first (saved before the game reads them). */
    public static GameHarness startWith(java.util.function.Consumer<AppPrefs> setup) {
        GameHarness h = new GameHarness();
        AppPrefs prefs = new AppPrefs();
        setup.accept(prefs);
        prefs.save();
        // create and resize run here on the test thread; the two frames then run posted runnables
        // and the first renders.
        h.game.create();
        h.game.resize(480, 800);
        h.frames(2);
        return h;
    }
}
