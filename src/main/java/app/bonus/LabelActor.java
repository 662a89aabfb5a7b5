package app.bonus;

import g6.f_2;
import g6.j_2;
import game.anim.NamedAnimation;
import game.core.Tile;

public class LabelActor extends j_2 {

    NamedAnimation label;

    public LabelActor(Tile state) {
        label = new NamedAnimation(state.getKind().toString());

        // Centred in the 70x70 cell by the label's own size. For example, width 50 gives x 10.
        label.o0(label.K() / 2, label.z() / 2);

        float s = 0.7777778F;
        label.u0(s);

        f_2 actor = label;
        float w = 70;
        float x = (w - label.K()) / 2;
        float h = 70;
        float y = (h - label.z()) / 2;
        actor.r0(x, y);
        L0(label);

        w0(70, 70);
    }

    public void playAnim() {
        label.play();
    }

    public void stopAnim() {
        label.stop();
    }
}
