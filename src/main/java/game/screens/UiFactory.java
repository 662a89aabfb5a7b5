package game.screens;

import f5.i_2;

import g6.f_2;
import g6.j_2;

import app.bonus.TextureImage;
import app.bonus.MenuButton;
import app.bonus.RegionImage;
import app.bonus.TextLabel;

import game.action.b0_2;
import game.action.w0_2;

import crypto.TextCipher;

import lang.Localization;

import p5.o_2;
import p5.r_2;

/**
 * Static builders for buttons, backgrounds and action sequences. Positions and sizes are fixed
 * pixel numbers.
 */
public class UiFactory {
    public static MenuButton createTitleButton(String title) {
        MenuButton b = new MenuButton(ScreenAssets.getDialogScreen().k("btn_wood_button"));
        TextLabel textLabel = new TextLabel(title, "fntTitle");
        textLabel.R0(Localization.getInstance().getFontScale("wood_button"));
        // x = (b.K() - textLabel.c()) / 2, so K 200 and c 120 give 40; y stays 20.
        textLabel.r0((b.K() - textLabel.c()) / 2f, 20);
        b.L0(textLabel);
        return b;
    }

    /**
     * Any Exception, including a decode failure, yields null, so callers must check the result.
     */
    public static String readTextOrNull(String path) {
        try {
            return TextCipher.decode(path);
        } catch (Exception e) {
            return null;
        }
    }

    public static String readTextRawOrNull(String path) {
        try {
            return TextCipher.convert(path);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Falls back to (0, 0) when the actor is null, H() is null or Q() is false.
     */
    public static d6.m_2 toLocalPoint(f_2 a, d6.m_2 p) {
        if (a != null && a.H() != null && a.Q())
            return a.X(p);
        return new d6.m_2(0, 0);
    }

    public static void pulseAnimation(f_2 a, float time) {
        a.k(b0_2.g(
                b0_2.F(
                        b0_2.c(0.3f, time),
                        b0_2.e(0.02f),
                        b0_2.c(1.0f, time),
                        b0_2.e(0.02f))));
    }

    public static void animateSlideIn(final TextLabel textLabel, float start, float finish) {
        textLabel.l0(1, 1, 1, 0);
        textLabel.k(b0_2.E(b0_2.n(b0_2.c(1, 0.150f),
                        b0_2.h(0, finish, start)),
                b0_2.c(0, 0.150f),
                b0_2.v(new Runnable() {
                    @Override
                    public void run() {
                        textLabel.c0();
                    }
                })));
    }

    public static void animateBounce(f_2 a, float x, float delta, final w0_2 callback) {
        a.l0(1, 1, 1, 0);
        a.k(b0_2.n(b0_2.c(1, 0.100f),
                b0_2.E(b0_2.n(b0_2.k(x, a.z() + delta, 1.0f), b0_2.y(0.5f, 0.5f)),
                        b0_2.c(0, 0.100f),
                        callback)));
    }

    public static void fadeInOut(f_2 a, final w0_2 action) {
        a.l0(1, 1, 1, 0);
        a.k(b0_2.n(b0_2.c(1, 0.1f),
                b0_2.E(b0_2.i(0, 50, 0.9f, d6.f_2.a),
                        b0_2.c(0, 0.1f), action)));
    }

    public static void zoomToPoint(f_2 a, float x, float y, float width, float height, final w0_2 action) {
        float distance = (float) Math.sqrt((x - (a.L() + a.K() / 2f)) * (x - (a.L() + a.K() / 2f)) + (y - (a.N() + a.z() / 2f)) * (y - (a.N() + a.z() / 2f)));
        // Speed is distance × 0.003: a distance of 100 gives 0.3, and anything under about 28.3 is
        // raised to the 0.085 floor.
        float speed = distance * 0.3f / 100f;
        if(speed < 0.085f)
            speed = 0.085f;

        // The halves are subtracted only after the distance is measured; doing it earlier would
        // change the speed.
        x -= a.K() / 2f;
        y -= a.z() / 2f;

        // If a.K() is 0, the float division gives infinity or NaN.
        float s  = width / a.K();
        a.k(b0_2.D(b0_2.n(b0_2.z(s,s,speed),b0_2.k(x,y,speed)),action));
    }

    public static void zoomToPointFloat(f_2 a, float x, float y, float width, float height, final w0_2 action) {
        float distance = (float) Math.sqrt((x - (a.L() + a.K() / 2f)) * (x - (a.L() + a.K() / 2f)) + (y - (a.N() + a.z() / 2f)) * (y - (a.N() + a.z() / 2f)));
        float speed = distance * 0.3f / 100f;
        if(speed < 0.085f)
            speed = 0.085f;

        x -= a.K() / 2f;
        y -= a.z() / 2f;

        float s  = width / a.K();
        // Same as zoomToPoint except the move uses CustomActions.floatTo, which gets no speed.
        a.k(b0_2.D(b0_2.n(b0_2.z(s,s,speed),actions.CustomActions.floatTo(x,y)),action));
    }

    public static void zoomToActor(f_2 woodButton, f_2 clicBtn, final w0_2 action) {
        // If toLocalPoint falls back, the target starts at (0, 0) before the half-size offsets.
        d6.m_2 woodZoom = toLocalPoint(clicBtn, new d6.m_2(clicBtn.K() / 2f, clicBtn.z() / 2f));
        float distance = (float) Math.sqrt((woodZoom.b - (woodButton.L() + woodButton.K() / 2f)) * (woodZoom.b - (woodButton.L() + woodButton.K() / 2f)) + (woodZoom.c - (woodButton.N() + woodButton.z() / 2f)) * (woodZoom.c - (woodButton.N() + woodButton.z() / 2f)));

        float speed = distance * 0.3f / 100f;
        if(speed < 0.085f)
            speed = 0.085f;

        woodZoom.b -= woodButton.K() / 2f;
        woodZoom.c -= woodButton.z() / 2f;

        // value = clicBtn.F() × clicBtn.K() / woodButton.K(), so F 1 with K 100 and 200 gives 0.5.
        float value  = clicBtn.F() * clicBtn.K() / woodButton.K();
        woodButton.k(b0_2.D(
                b0_2.n(b0_2.z(value, value, speed),
                        b0_2.k(woodZoom.b, woodZoom.c, speed)), action));
    }

    public static void zoomToActorFloat(f_2 woodButton, f_2 clicBtn, final w0_2 action) {
        // Same as zoomToActor except the move uses CustomActions.floatTo.
        d6.m_2 woodZoom = toLocalPoint(clicBtn, new d6.m_2(clicBtn.K() / 2f, clicBtn.z() / 2f));
        float distance = (float) Math.sqrt((woodZoom.b - (woodButton.L() + woodButton.K() / 2f)) * (woodZoom.b - (woodButton.L() + woodButton.K() / 2f)) + (woodZoom.c - (woodButton.N() + woodButton.z() / 2f)) * (woodZoom.c - (woodButton.N() + woodButton.z() / 2f)));

        float speed = distance * 0.3f / 100f;
        if(speed < 0.085f)
            speed = 0.085f;

        woodZoom.b -= woodButton.K() / 2f;
        woodZoom.c -= woodButton.z() / 2f;

        float value  = clicBtn.F() * clicBtn.K() / woodButton.K();
        woodButton.k(b0_2.D(
                b0_2.n(b0_2.z(value, value, speed),
                        actions.CustomActions.floatTo(woodZoom.b, woodZoom.c)), action));
    }

    public static void fadeIn(f_2 actor, final w0_2 action) {
        actor.l0(1, 1, 1, 0);
        actor.A0(true);
        actor.k(b0_2.E(b0_2.b(0), b0_2.c(1, 0.4f), action));
    }

    public static void fadeOutSlide(f_2 actor, final w0_2 action) {
        actor.k(b0_2.D(b0_2.c(0, 0.3f), action));
    }

    public static void slideInFromLeft(f_2 actor, final w0_2 action) {
        float w;
        // With no H(), w defaults to 800. The actor starts at -w and ends at (w - 640) / 2, which
        // is 80 for w = 800.
        if (actor.H() != null)
            w = actor.H().i0();
        else
            w = 800;
        actor.r0(-w, actor.N());
        actor.A0(true);
        actor.k(b0_2.D(b0_2.k((w - 640) / 2f, actor.N(), 0.4f), action));
    }

    public static void dropIn(f_2 actor, final w0_2 action) {
        // The original N() is saved before r0 changes the position, so the drop returns to it.
        float y = actor.N();
        actor.r0(actor.L(), 1344);
        actor.A0(true);
        actor.k(b0_2.E(b0_2.b(0),
                b0_2.n(b0_2.c(1, 0.1f),
                        b0_2.l(actor.L(), y, 0.4f, d6.f_2.Q)), action));
    }

    public static void dropOut(f_2 actor, final w0_2 action) {
        actor.k(b0_2.D(b0_2.n(b0_2.c(0, 0.4f), b0_2.k(actor.L(), -1344, 0.4f)), action));
    }

    public static void slideUp(f_2 actor, final w0_2 action) {
        actor.k(b0_2.D(b0_2.h(800, 0, 0.3f), action));
    }

    /**
     * Euclidean distance times distanceScale: (0,0) to (300,400) is 500, giving 1.640625.
     */
    public static float distanceBetween(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt(
                (x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1)) * GameConstants.distanceScale;
    }

    public static boolean hasFile(String f) {
        return i_2.e.a(f).c();
    }

    public static boolean hasFileAlt(String f) {
        // String.replace swaps every ".xml", including any inside directory names.
        if (!GameConstants.useBinaryAssets)
            f = f.replace(".xml", ".asq");
        return i_2.e.a(f).c();
    }

    public static String readXmlText(String f) {
        // Unless plain XML is enabled, the encoded .asq variant is read and decoded
        if (!GameConstants.useBinaryAssets) {
            String binary = f.replace(".xml", ".asq");
            // A decode failure returns null here; the plain branch has no such catch.
            return readTextOrNull(i_2.e.a(binary).p("UTF-8"));
        }
        return i_2.e.a(f).p("UTF-8");
    }

    public static String readText(String f) {
        return i_2.e.a(f).p("UTF-8");
    }

    public static MenuButton createVideoFreeButton(String freeButton) {
        MenuButton b = new MenuButton(ScreenAssets.getDialogScreen().k("btn_video_free"));
        b.p0(1);

        f_2 a = new RegionImage(ScreenAssets.getDialogScreen().k("video"));
        a.r0(17, 16);
        b.L0(a);

        // x = a.L() + a.K(). With a.L() 17 and a.K() 40, the label sits at 57 and gets b.K() - 60
        // for B0.
        float x = a.L() + a.K();

        TextLabel label = new TextLabel(freeButton, "button");
        label.r0(x, 20);
        label.B0(b.K() - x - 3);
        label.P0(1);
        label.R0(Localization.getInstance().getFontScale("free_button"));
        b.L0(label);

        return b;
    }

    public static MenuButton createFreeButton() {
        return createVideoFreeButton(Localization.getInstance().getString("free"));
    }

    public static MenuButton createGreenButton(r_2 r, String text, float fontScale) {
        MenuButton b = new MenuButton(ScreenAssets.getDialogScreen().k("btn_green_medium"));

        j_2 group = new j_2();

        RegionImage img = new RegionImage(r);
        img.r0(7, (b.z() - img.z()) / 2f + 2);
        group.L0(img);

        // A fontScale of 0 or less builds an image-only group and ignores text.
        if (fontScale > 0) {
            TextLabel label = new TextLabel(text, "button");
            label.r0(img.L() + img.K() + 3, img.N());
            label.R0(fontScale);
            group.L0(label);
            group.w0(label.L() + label.c(), b.z());
        } else {
            group.w0(img.L() + img.c(), img.z());
        }
        // The x offset is (b.K() - group.K()) / 2, as in createTitleButton.
        group.r0((b.K() - group.K()) / 2f, 0);
        b.L0(group);

        return b;
    }

    /**
     * The offsets -20, 40 and -20 sum to 0, and their times (a quarter, a half, a quarter) sum to
     * duration. c steps to 0.6 then 1.0 in two halves. Keep both balanced when editing.
     */
    public static g6.a_2 createBounceAction(float duration, int cycles) {
        return b0_2.q(cycles,
                b0_2.n(b0_2.D(b0_2.c(0.6f, duration / 2f),
                        b0_2.c(1.0f, duration / 2f)),
                        b0_2.E(
                                b0_2.s(-20, duration / 4f, d6.f_2.a),
                                b0_2.s(40, duration / 2f, d6.f_2.a),
                                b0_2.s(-20, duration / 4f, d6.f_2.a))));
    }

    public static MenuButton createWoodLongButton(r_2 r, String text, float fontScale) {
        MenuButton b = new MenuButton(ScreenAssets.getDialogScreen().k("btn_wood_long"));

        j_2 group = new j_2();

        f_2 img = new RegionImage(r);
        img.r0(0, (b.z() - img.z()) / 2f);
        group.L0(img);

        TextLabel label = new TextLabel(text, "fntTitle");
        label.r0(img.K() + 5, 20);
        label.R0(fontScale);
        group.L0(label);
        group.w0(label.L() + label.c(), b.z());
        group.r0((b.K() - group.K()) / 2f, 0);
        b.L0(group);

        return b;
    }

    public static j_2 createWinBackgroundSimple() {
        j_2 group = new j_2();

        f_2 tex = new TextureImage(ScreenAssets.getDialogScreen().k("win_bg_bottom"));
        group.L0(tex);

        f_2 bg = new TextureImage(ScreenAssets.getDialogScreen().k("win_bg_top"));
        bg.r0(0, tex.z());
        group.L0(bg);

        group.w0(tex.K(), tex.z() + bg.z());

        return group;
    }

    public static j_2 createWinBackgroundThree() {
        j_2 group = new j_2();

        f_2 bg0 = new TextureImage(ScreenAssets.getDialogScreen().k("win_bg_bottom"));
        group.L0(bg0);

        f_2 bg1 = new TextureImage(ScreenAssets.getDialogScreen().k("win_bg_center"));
        bg1.r0(0, bg0.z());
        group.L0(bg1);

        f_2 bg2 = new TextureImage(ScreenAssets.getDialogScreen().k("win_bg_top"));
        // Placed at bg1.N() + bg1.z(). The w0 call below sums all three z() values, so adding a
        // layer means updating both.
        bg2.r0(0, bg1.N() + bg1.z());
        group.L0(bg2);

        group.w0(bg0.K(), bg0.z() + bg1.z() + bg2.z());

        return group;
    }

    public static MenuButton createSkipButton() {
        MenuButton b = new MenuButton(ScreenAssets.getDialogScreen().k("btn_video_free"));
        b.p0(1);

        TextLabel label = new TextLabel(Localization.getInstance().getString("skip"), "button");
        label.r0(5, 20);
        label.B0(b.K() - 10);
        label.P0(1);
        label.R0(Localization.getInstance().getFontScale("free_button"));
        b.L0(label);

        return b;
    }

    public static sprite.XmlSprite createSprite(String name, String packName) {
        // name and packName take no extension: "gem" and "gems" give sprite/gem.xml and
        // sprite/gems.pak.
        return new sprite.XmlSprite("sprite/" + name + ".xml", ScreenAssets.loadPak("sprite/" + packName + ".pak"));
    }

    public static sprite.XmlSprite createSpriteWith(String name, o_2 pack) {
        return new sprite.XmlSprite("sprite/" + name + ".xml", pack);
    }
}
