/*
 * A MenuButton of 165 by 63 whose texture path and click target both come from one package name:
 * the click asks the running GameApp to open that package's store page.
 */
package app.bonus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.cyrira.jewelsancient.GameApp;
import game.screens.ScreenAssets;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Small promotion card for another game: its art is backgrounds/pr_&lt;package&gt;.jpg, and a tap
 * opens that package's store page.
 */
public class CrossPromoButton extends MenuButton {

    /**
     * Unmodifiable, so callers cannot change the list that backgroundNames returns.
     */
    private static final List<String> PROMO_NAMES = Collections.unmodifiableList(Arrays.asList(
            "com.cyrira.jewelsatlantic",
            "com.cyrira.fruitblock"));

    /**
     * The promoted package names; each one's art is backgrounds/pr_&lt;name&gt;.jpg.
     */
    public static List<String> backgroundNames() {
        return PROMO_NAMES;
    }

    public CrossPromoButton(final String pkg) {
        super(ScreenAssets.loadTexture("backgrounds/pr_" + pkg + ".jpg"), 165, 63);
        // The action runs on each click and needs the application listener to be a GameApp for its
        // cast.
        addClickAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                ((GameApp) Gdx.app.getApplicationListener()).openStorePage(pkg);
            }
        }));
    }
}
