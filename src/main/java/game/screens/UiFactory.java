/*
 * Builds scene2d widgets and actions for the game screens and reads text assets. Button and
 * background builders take regions from ScreenAssets.getDialogScreen and place TextLabel,
 * RegionImage or TextureImage children by measured sizes, scaling text from Localization keys. The
 * animation helpers that take a RunnableAction queue it last in their sequence, so the callback
 * fires after the motion. The zoom helpers share one timing rule: duration is 0.003 s per pixel of
 * distance, with a floor of 0.085 s. File helpers read internal UTF-8 files and switch to decoded
 * .asq files unless GameConstants.usePlainXml is set.
 */
package game.screens;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import app.bonus.TextureImage;
import app.bonus.MenuButton;
import app.bonus.RegionImage;
import app.bonus.TextLabel;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;

import crypto.TextCipher;

import manager.Localization;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;

public class UiFactory {
    public static MenuButton createTitleButton(String title) {
        MenuButton b = new MenuButton(ScreenAssets.getDialogScreen().findRegion("btn_wood_button"));
        TextLabel textLabel = new TextLabel(title, "fntTitle");
        // The scale is set before getPrefWidth is read on the next line, so the centering uses
        // whatever width the label reports after scaling.
        textLabel.setFontScale(Localization.getInstance().getFloat("wood_button"));
        // x = (b.getWidth() - textLabel.getPrefWidth()) / 2, so getWidth 200 and getPrefWidth 120 give 40; y stays 20.
        textLabel.setPosition((b.getWidth() - textLabel.getPrefWidth()) / 2f, 20);
        b.addActor(textLabel);
        return b;
    }

    /**
     * Any Exception from TextCipher.decode becomes null, so callers, including readXmlText, must
     * handle a null result.
     */
    public static String readTextOrNull(String text) {
        try {
            return TextCipher.decode(text);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same null-on-Exception contract as readTextOrNull, but it goes through TextCipher.convert.
     */
    public static String readTextRawOrNull(String text) {
        try {
            return TextCipher.convert(text);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Falls back to (0, 0) when the actor is null, getStage() is null or hasParent() is false.
     */
    public static Vector2 toStagePoint(Actor a, Vector2 p) {
        // libGDX's localToStageCoordinates writes into p and returns it, so on success the
        // caller's vector is changed. On fallback p is left untouched.
        if (a != null && a.getStage() != null && a.hasParent())
            return a.localToStageCoordinates(p);
        return new Vector2(0, 0);
    }

    /**
     * Loops forever, and each cycle lasts 2 × time + 0.04 s; time 0.5 gives 1.04 s. It stops only
     * when the action is removed.
     */
    public static void pulseAnimation(Actor a, float time) {
        a.addAction(Actions.forever(
                Actions.sequence(
                        Actions.alpha(0.3f, time),
                        Actions.delay(0.02f),
                        Actions.alpha(1.0f, time),
                        Actions.delay(0.02f))));
    }

    /**
     * The parallel step ends when its longer child does, so duration 1 gives 1 s of rising, then
     * 0.15 s of fading, then the label removes itself from its parent.
     */
    public static void animateSlideIn(final TextLabel textLabel, float duration, float rise) {
        textLabel.setColor(1, 1, 1, 0);
        textLabel.addAction(Actions.sequence(Actions.parallel(Actions.alpha(1, 0.150f),
                        Actions.moveBy(0, rise, duration)),
                Actions.alpha(0, 0.150f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        textLabel.remove();
                    }
                })));
    }

    /**
     * The destination y is a.getHeight() + y rather than y alone. scaleTo without a duration
     * halves the scale at once. The 0.1 s fade-in overlaps the 1.1 s sequence, so callback runs
     * after about 1.1 s.
     */
    public static void animateBounce(Actor a, float x, float y, final RunnableAction callback) {
        a.setColor(1, 1, 1, 0);
        a.addAction(Actions.parallel(Actions.alpha(1, 0.100f),
                Actions.sequence(Actions.parallel(Actions.moveTo(x, a.getHeight() + y, 1.0f), Actions.scaleTo(0.5f, 0.5f)),
                        Actions.alpha(0, 0.100f),
                        callback)));
    }

    public static void fadeInOut(Actor a, final RunnableAction action) {
        a.setColor(1, 1, 1, 0);
        // Rises 50 units over 0.9 s while fading in, then fades out over 0.1 s before action runs,
        // 1.0 s in all.
        a.addAction(Actions.parallel(Actions.alpha(1, 0.1f),
                Actions.sequence(Actions.moveBy(0, 50, 0.9f, Interpolation.linear),
                        Actions.alpha(0, 0.1f), action)));
    }

    public static void zoomToPoint(Actor a, float x, float y, float width, float height, final RunnableAction action) {
        // Distance is measured from the actor's unscaled center to (x, y). The speed is distance ×
        // 0.003, so 100 gives 0.3 s and 20 gives 0.06 s, which the floor raises to 0.085 s.
        float distance = (float) Math.sqrt((x - (a.getX() + a.getWidth() / 2f)) * (x - (a.getX() + a.getWidth() / 2f)) + (y - (a.getY() + a.getHeight() / 2f)) * (y - (a.getY() + a.getHeight() / 2f)));
        float speed = distance * 0.3f / 100f;
        if(speed < 0.085f)
            speed = 0.085f;

        // (x, y) arrives as the wanted center; subtracting half the unscaled size turns it into
        // the bottom-left corner that moveTo expects.
        x -= a.getWidth() / 2f;
        y -= a.getHeight() / 2f;

        // If a.getWidth() is 0, the float division gives infinity or NaN.
        float scale  = width / a.getWidth();
        a.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(scale,scale,speed),Actions.moveTo(x,y,speed)),action));
    }

    public static void zoomToPointFloat(Actor a, float x, float y, float width, float height, final RunnableAction action) {
        float distance = (float) Math.sqrt((x - (a.getX() + a.getWidth() / 2f)) * (x - (a.getX() + a.getWidth() / 2f)) + (y - (a.getY() + a.getHeight() / 2f)) * (y - (a.getY() + a.getHeight() / 2f)));
        float speed = distance * 0.3f / 100f;
        if(speed < 0.085f)
            speed = 0.085f;

        x -= a.getWidth() / 2f;
        y -= a.getHeight() / 2f;

        float scale  = width / a.getWidth();
        // Only scaleTo uses speed here. The position change is handed to
        // actions.CustomActions.floatTo with the corner point and no duration, so its timing is
        // decided there.
        a.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(scale,scale,speed),actions.CustomActions.floatTo(x,y)),action));
    }

    public static void zoomToActor(Actor actor, Actor target, final RunnableAction action) {
        // If toStagePoint falls back, the target starts at (0, 0) before the half-size offsets.
        Vector2 dest = toStagePoint(target, new Vector2(target.getWidth() / 2f, target.getHeight() / 2f));
        // The target center is in stage coordinates but is compared with the actor's getX/getY, so
        // the distance and destination match only when the actor's parent sits at the stage
        // origin.
        float distance = (float) Math.sqrt((dest.x - (actor.getX() + actor.getWidth() / 2f)) * (dest.x - (actor.getX() + actor.getWidth() / 2f)) + (dest.y - (actor.getY() + actor.getHeight() / 2f)) * (dest.y - (actor.getY() + actor.getHeight() / 2f)));

        float speed = distance * 0.3f / 100f;
        if(speed < 0.085f)
            speed = 0.085f;

        dest.x -= actor.getWidth() / 2f;
        dest.y -= actor.getHeight() / 2f;

        // scale = target.getScaleX() × target.getWidth() / actor.getWidth(), so getScaleX 1 with getWidth 100 and 200 gives 0.5.
        float scale  = target.getScaleX() * target.getWidth() / actor.getWidth();
        actor.addAction(Actions.sequence(
                Actions.parallel(Actions.scaleTo(scale, scale, speed),
                        Actions.moveTo(dest.x, dest.y, speed)), action));
    }

    public static void zoomToActorFloat(Actor actor, Actor target, final RunnableAction action) {
        Vector2 dest = toStagePoint(target, new Vector2(target.getWidth() / 2f, target.getHeight() / 2f));
        float distance = (float) Math.sqrt((dest.x - (actor.getX() + actor.getWidth() / 2f)) * (dest.x - (actor.getX() + actor.getWidth() / 2f)) + (dest.y - (actor.getY() + actor.getHeight() / 2f)) * (dest.y - (actor.getY() + actor.getHeight() / 2f)));

        float speed = distance * 0.3f / 100f;
        if(speed < 0.085f)
            speed = 0.085f;

        dest.x -= actor.getWidth() / 2f;
        dest.y -= actor.getHeight() / 2f;

        float scale  = target.getScaleX() * target.getWidth() / actor.getWidth();
        // Same as zoomToActor except the move goes through actions.CustomActions.floatTo, which
        // receives no duration from speed.
        actor.addAction(Actions.sequence(
                Actions.parallel(Actions.scaleTo(scale, scale, speed),
                        actions.CustomActions.floatTo(dest.x, dest.y)), action));
    }

    public static void fadeIn(Actor actor, final RunnableAction action) {
        // setColor and the instant Actions.alpha(0) both start from transparent. setVisible(true)
        // is needed because a hidden actor would run the fade without being drawn.
        actor.setColor(1, 1, 1, 0);
        actor.setVisible(true);
        actor.addAction(Actions.sequence(Actions.alpha(0), Actions.alpha(1, 0.4f), action));
    }

    public static void fadeOut(Actor actor, final RunnableAction action) {
        // Leaves the actor visible at alpha 0; hiding or removing it is up to action.
        actor.addAction(Actions.sequence(Actions.alpha(0, 0.3f), action));
    }

    public static void slideInFromLeft(Actor actor, final RunnableAction action) {
        float w;
        // With no getStage(), w defaults to 800. The actor starts at -w and ends at (w - 640) / 2, which
        // is 80 for w = 800.
        if (actor.getStage() != null)
            w = actor.getStage().getWidth();
        else
            w = 800;
        actor.setPosition(-w, actor.getY());
        actor.setVisible(true);
        // The x moves to (w - 640) / 2 over 0.4 s while y stays at its value when the action was
        // built.
        actor.addAction(Actions.sequence(Actions.moveTo((w - 640) / 2f, actor.getY(), 0.4f), action));
    }

    public static void dropIn(Actor actor, final RunnableAction action) {
        // The original getY() is saved before setPosition changes the position, so the drop returns to it.
        float y = actor.getY();
        // Starts at y 1344. The moveTo reads getX() now, so a later x change is overridden, and
        // Interpolation.bounceIn shapes the 0.4 s fall.
        actor.setPosition(actor.getX(), 1344);
        actor.setVisible(true);
        actor.addAction(Actions.sequence(Actions.alpha(0),
                Actions.parallel(Actions.alpha(1, 0.1f),
                        Actions.moveTo(actor.getX(), y, 0.4f, Interpolation.bounceIn)), action));
    }

    public static void dropOut(Actor actor, final RunnableAction action) {
        // Fades out while moving to y -1344 over the same 0.4 s, and leaves the actor visible and
        // in place in its parent.
        actor.addAction(Actions.sequence(Actions.parallel(Actions.alpha(0, 0.4f), Actions.moveTo(actor.getX(), -1344, 0.4f)), action));
    }

    public static void slideOutRight(Actor actor, final RunnableAction action) {
        // A relative move of 800 to the right over 0.3 s, from wherever the actor is.
        actor.addAction(Actions.sequence(Actions.moveBy(800, 0, 0.3f), action));
    }

    public static float distanceBetween(float x1, float y1, float x2, float y2) {
        // Euclidean distance times GameConstants.distanceScale; (0, 0) to (300, 400) is 500,
        // giving 1.640625.
        return (float) Math.sqrt(
                (x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1)) * GameConstants.distanceScale;
    }

    public static boolean hasFile(String path) {
        return Gdx.files.internal(path).exists();
    }

    public static boolean hasFileAlt(String path) {
        // replace swaps every ".xml" in the path, not only the suffix, so "a.xml" becomes "a.asq".
        if (!GameConstants.usePlainXml)
            path = path.replace(".xml", ".asq");
        return Gdx.files.internal(path).exists();
    }

    public static String readXmlText(String path) {
        // Unless plain XML is enabled, the encoded .asq variant is read and decoded
        if (!GameConstants.usePlainXml) {
            String binary = path.replace(".xml", ".asq");
            // A missing file makes readString throw, while a decode failure returns null through
            // readTextOrNull.
            return readTextOrNull(Gdx.files.internal(binary).readString("UTF-8"));
        }
        return Gdx.files.internal(path).readString("UTF-8");
    }

    public static String readText(String path) {
        return Gdx.files.internal(path).readString("UTF-8");
    }

    public static MenuButton createVideoFreeButton(String text) {
        MenuButton b = new MenuButton(ScreenAssets.getDialogScreen().findRegion("btn_video_free"));
        // The centered origin makes scale and rotation actions, such as createBounceAction, pivot
        // around the button's middle.
        b.setOrigin(Align.center);

        Actor icon = new RegionImage(ScreenAssets.getDialogScreen().findRegion("video"));
        icon.setPosition(17, 16);
        b.addActor(icon);

        // x = icon.getX() + icon.getWidth(). With icon.getX() 17 and icon.getWidth() 40, the label sits at 57 and gets b.getWidth() - 60
        // for setWidth.
        float x = icon.getX() + icon.getWidth();

        TextLabel label = new TextLabel(text, "button");
        label.setPosition(x, 20);
        // The width b.getWidth() - x - 3 leaves a 3-unit right margin, and Align.center centers
        // the text within that span.
        label.setWidth(b.getWidth() - x - 3);
        label.setAlignment(Align.center);
        label.setFontScale(Localization.getInstance().getFloat("free_button"));
        b.addActor(label);

        return b;
    }

    public static MenuButton createFreeButton() {
        // Uses the localized "free" text on the video-icon button.
        return createVideoFreeButton(Localization.getInstance().text("free"));
    }

    public static MenuButton createGreenButton(TextureRegion icon, String text, float fontScale) {
        MenuButton b = new MenuButton(ScreenAssets.getDialogScreen().findRegion("btn_green_medium"));

        Group group = new Group();

        RegionImage img = new RegionImage(icon);
        img.setPosition(7, (b.getHeight() - img.getHeight()) / 2f + 2);
        group.addActor(img);

        // A fontScale of 0 or less skips the label and ignores text, leaving an icon-only group
        // sized to the image.
        if (fontScale > 0) {
            TextLabel label = new TextLabel(text, "button");
            label.setPosition(img.getX() + img.getWidth() + 3, img.getY());
            label.setFontScale(fontScale);
            group.addActor(label);
            group.setSize(label.getX() + label.getPrefWidth(), b.getHeight());
        } else {
            group.setSize(img.getX() + img.getPrefWidth(), img.getHeight());
        }
        // The x offset is (b.getWidth() - group.getWidth()) / 2, as in createTitleButton.
        group.setPosition((b.getWidth() - group.getWidth()) / 2f, 0);
        b.addActor(group);

        return b;
    }

    /**
     * The offsets -20, 40 and -20 sum to 0, and their times (a quarter, a half, a quarter) sum to
     * duration. alpha steps to 0.6 then 1.0 in two halves. Keep both balanced when editing.
     */
    public static Action createBounceAction(float duration, int cycles) {
        // Each cycle lasts duration, so duration 1 with cycles 3 runs 3 s, and the actor's
        // rotation and alpha end where they started.
        return Actions.repeat(cycles,
                Actions.parallel(Actions.sequence(Actions.alpha(0.6f, duration / 2f),
                        Actions.alpha(1.0f, duration / 2f)),
                        Actions.sequence(
                                Actions.rotateBy(-20, duration / 4f, Interpolation.linear),
                                Actions.rotateBy(40, duration / 2f, Interpolation.linear),
                                Actions.rotateBy(-20, duration / 4f, Interpolation.linear))));
    }

    public static MenuButton createWoodLongButton(TextureRegion icon, String text, float fontScale) {
        // Unlike createGreenButton, the label is always added, with its text 5 units right of the
        // icon at a fixed y of 20.
        MenuButton b = new MenuButton(ScreenAssets.getDialogScreen().findRegion("btn_wood_long"));

        Group group = new Group();

        Actor img = new RegionImage(icon);
        img.setPosition(0, (b.getHeight() - img.getHeight()) / 2f);
        group.addActor(img);

        TextLabel label = new TextLabel(text, "fntTitle");
        label.setPosition(img.getWidth() + 5, 20);
        label.setFontScale(fontScale);
        group.addActor(label);
        group.setSize(label.getX() + label.getPrefWidth(), b.getHeight());
        group.setPosition((b.getWidth() - group.getWidth()) / 2f, 0);
        b.addActor(group);

        return b;
    }

    public static Group createWinBackgroundSimple() {
        // Stacks win_bg_top on win_bg_bottom, and the group width comes from bottom alone.
        Group group = new Group();

        Actor bottom = new TextureImage(ScreenAssets.getDialogScreen().findRegion("win_bg_bottom"));
        group.addActor(bottom);

        Actor top = new TextureImage(ScreenAssets.getDialogScreen().findRegion("win_bg_top"));
        top.setPosition(0, bottom.getHeight());
        group.addActor(top);

        group.setSize(bottom.getWidth(), bottom.getHeight() + top.getHeight());

        return group;
    }

    public static Group createWinBackgroundThree() {
        Group group = new Group();

        Actor bottom = new TextureImage(ScreenAssets.getDialogScreen().findRegion("win_bg_bottom"));
        group.addActor(bottom);

        Actor center = new TextureImage(ScreenAssets.getDialogScreen().findRegion("win_bg_center"));
        center.setPosition(0, bottom.getHeight());
        group.addActor(center);

        Actor top = new TextureImage(ScreenAssets.getDialogScreen().findRegion("win_bg_top"));
        // Placed at center.getY() + center.getHeight(). The setSize call below sums all three getHeight() values, so adding a
        // layer means updating both.
        top.setPosition(0, center.getY() + center.getHeight());
        group.addActor(top);

        group.setSize(bottom.getWidth(), bottom.getHeight() + center.getHeight() + top.getHeight());

        return group;
    }

    public static MenuButton createSkipButton() {
        // Shares the video-free background and the "free_button" font scale but has no icon. The
        // label spans the width minus 10, inset 5 on each side.
        MenuButton b = new MenuButton(ScreenAssets.getDialogScreen().findRegion("btn_video_free"));
        b.setOrigin(Align.center);

        TextLabel label = new TextLabel(Localization.getInstance().text("skip"), "button");
        label.setPosition(5, 20);
        label.setWidth(b.getWidth() - 10);
        label.setAlignment(Align.center);
        label.setFontScale(Localization.getInstance().getFloat("free_button"));
        b.addActor(label);

        return b;
    }

    public static sprite.XmlSprite createSprite(String name, String packName) {
        // name "gem" with packName "gems" gives "sprite/gem.xml" and "sprite/gems.pak". The atlas
        // is held by the manager through loadPak, not by ScreenAssets fields, so dispose does not
        // clear it.
        return new sprite.XmlSprite("sprite/" + name + ".xml", ScreenAssets.loadPak("sprite/" + packName + ".pak"));
    }

    public static sprite.XmlSprite createSpriteWith(String name, TextureAtlas pack) {
        // Takes an already loaded atlas and builds only the "sprite/<name>.xml" path.
        return new sprite.XmlSprite("sprite/" + name + ".xml", pack);
    }
}
