package app.bonus;

public class FramedLabel extends g6.j_2
{
    TextLabel label;
    public FramedLabel(String text, p5.c_2 font)
    {
        super();
        label=new TextLabel(text, font);
        i6.d_2<TextLabel> frame=new i6.d_2<>(label);
        // Frame and group take label.K() and z() once here; nothing in this class updates them
        // later.
        frame.w0(label.K(), label.z());
        frame.h1(true);
        frame.p0(1);
        L0(frame);
        w0(label.K(), label.z());
    }
}
