package app.bonus;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.utils.Align;

public class FramedLabel extends Group
{
    TextLabel label;
    public FramedLabel(String text, BitmapFont font)
    {
        super();
        label=new TextLabel(text, font);
        Container<TextLabel> frame=new Container<>(label);
        // Frame and group take label.getWidth() and getHeight() once here; nothing in this class updates them
        // later.
        frame.setSize(label.getWidth(), label.getHeight());
        frame.setTransform(true);
        frame.setOrigin(Align.center);
        addActor(frame);
        setSize(label.getWidth(), label.getHeight());
    }
}
