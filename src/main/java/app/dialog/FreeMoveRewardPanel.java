package app.dialog;

import app.ads.AdCallbacks;
import app.bonus.MenuButton;
import app.bonus.RegionImage;
import app.bonus.TextLabel;
import app.state.Localization;
import g6.f_2;
import g6.j_2;
import game.screens.ScreenAssets;
import game.screens.UiFactory;
import game.action.b0_2;

/**
 * Panel offering five free moves for watching a video. The watch button only forwards to the
 * callback from setCallback, and does nothing while that callback is null.
 */
public class FreeMoveRewardPanel extends j_2 {
    private AdCallbacks.SimpleCallback callback;
    BaseScene.SceneState state = BaseScene.SceneState.None;


    public FreeMoveRewardPanel() {
        buildLayout();
    }

    private void buildLayout(){
        final f_2 bg = UiFactory.createWinBackgroundSimple();
        L0(bg);
        w0(bg.K(),bg.z());

        TextLabel textContent = new TextLabel(Localization.instance().get("get_free_move_watch_reward"),"dialog_text");
        textContent.setWidth(bg.K() - 20);
        textContent.setHeight(100);
        textContent.setWrap(true);
        textContent.setFontScale(Localization.instance().getFloat("free_5_move_mission_dlg"));
        textContent.setAlignment(1);
        textContent.r0(10,150);
        L0(textContent);

        f_2 text5move = new RegionImage(ScreenAssets.getDialogScreen().k("text_5_move"));
        text5move.r0(95,35);
        L0(text5move);

        MenuButton btnWatch = UiFactory.createFreeButton();
        btnWatch.r0(300,35);
        L0(btnWatch);
        btnWatch.addClickAction(b0_2.v(new Runnable() {
            @Override
            public void run() {
                if (callback != null)callback.onAction();
            }
        }));

        // spinning item centred over the watch button
        f_2 item = new RegionImage(ScreenAssets.getDialogScreen().k("win_item2"));
        item.p0(1);
        item.k(b0_2.g(b0_2.r(10,0.15f)));
        item.r0(btnWatch.L() + (btnWatch.K() - item.K())/2
                ,btnWatch.N() + (btnWatch.z() - item.z())/2+9);
        item.u0(0.8f);
        O0(btnWatch,item);
    }

    @Override
    public void j (float delta) {
        super.j(delta);
        // state moves from None to Init on the first frame Q() is true, so slideIn runs only once.
        if (state == BaseScene.SceneState.None && Q()){
            state = BaseScene.SceneState.Init;
            slideIn();
        }
    }

    protected void slideIn() {
        // Without H() the slide is skipped. The x target is (H().i0() - K()) / 2 and N() is kept.
        // For example, 640 and 500 give 70.
        if (H() != null){
            k(b0_2.C(b0_2.k((H().i0() - K()) / 2,
                    N(), 0.4f)));
        }
    }

    public void dismiss(){
        if (H() != null){
            // The completion runnable is empty, so dismiss notifies no one.
            UiFactory.slideUp(this, b0_2.v(new Runnable() {
                @Override
                public void run() {
                }
            }));
        }
    }

    public void setCallback(AdCallbacks.SimpleCallback listener) {
        callback = listener;
    }
}
