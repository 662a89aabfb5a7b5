/*
 * Exit-confirmation dialog that uses UiFactory's drop transitions instead of the base slides.
 * buildLayout places a title, a rate button, yes and no buttons on either side of it and a
 * more-games button below; yes closes the dialog and exits the app. After more than three launches
 * the dialog sits higher, and 0.2 s after layout up to three cross-promotion cards are added under
 * it, each opening a store page.
 */
package app.dialog;

import app.bonus.MenuButton;
import app.bonus.CrossPromoButton;
import app.bonus.TextLabel;
import app.bonus.TextureImage;
import com.cyrira.jewelsancient.GameApp;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Align;
import game.screens.ScreenAssets;
import game.screens.UiFactory;
import manager.Localization;

import java.util.ArrayList;

public class MainMenuScene extends BaseScene {

	public MainMenuScene(){
		// the returned list is not used here
		CrossPromoButton.backgroundNames();
	}

	private void addBackgroundCard(final String name, float y) {
        // Cards load backgrounds/pr_<name>.jpg at 550 by 210 and are centered in the 640-wide
        // content, at x = 45.
        MenuButton card = new MenuButton(ScreenAssets.loadTexture("backgrounds/pr_" +name + ".jpg"), 550f, 210f);
        card.setPosition((640f - card.getWidth())/2, y);
        card.addClickAction(Actions.run(new Runnable() {
			@Override
			public void run() {
                ((GameApp) Gdx.app.getApplicationListener()).openStorePage(name);
			}
		}));
        content.addActor(card);
	}

	@Override
	protected void fadeIn() {
	    UiFactory.dropIn(content, Actions.run(new Runnable() {
            @Override
            public void run() {
                setActive();
            }
        }));
	}

    @Override
	protected void runTransition(RunnableAction after) {
        if(content != null)
            UiFactory.dropOut(content, after);
        else
            remove();
	}

	@Override
	protected void buildLayout(){
		super.buildLayout();

		int dialogY;
		int launchCount = prefs.getInt("launch_count", 0);
		// Past three launches the dialog moves up to y 925, which leaves room for the promotion
		// cards below it.
		if(launchCount > 3)
			dialogY = 925;
		else
			dialogY = 280;
		{
			Actor titleBg = new TextureImage(ScreenAssets.getDialogScreen().findRegion("dlg_title"));
			titleBg.setPosition((640 - titleBg.getWidth())/2, dialogY + 30);
			content.addActor(titleBg);
			{
				TextLabel titleLabel = new TextLabel(Localization.getInstance().text("exit_game_dlg_title"), "fntTitle");
				titleLabel.setWidth(titleBg.getWidth() - 30);
				titleLabel.setFontScale(Localization.getInstance().getFloat("title_ask_exit"));
				titleLabel.setPosition(titleBg.getX() + 15, titleBg.getY() + 20);
				titleLabel.setAlignment(Align.center);
				content.addActor(titleLabel);
			}

			final MenuButton btnRate = new MenuButton(ScreenAssets.getDialogScreen().findRegion("btn_green_medium"));
			{
				TextLabel rateLabel = new TextLabel(Localization.getInstance().text("rate_now"), "button");
				rateLabel.setFontScale(Localization.getInstance().getFloat("ask_exit_rate_now"));
				rateLabel.setPosition((btnRate.getWidth() - rateLabel.getPrefWidth())/2,22);
				btnRate.addActor(rateLabel);
			}
			// The rate button sits 30 below dialogY, with its top edge at dialogY - 30.
			btnRate.setPosition(640f/2 - btnRate.getWidth()/2, dialogY - btnRate.getHeight() - 30f);
			content.addActor(btnRate);

			btnRate.addClickAction(Actions.run(new Runnable() {
				@Override
				public void run() {
					((GameApp) Gdx.app.getApplicationListener()).logEventWithParam("my_game", "rate_dialog", "rate_exit");
					((GameApp) Gdx.app.getApplicationListener()).requestReview();
				}
			}));

			final MenuButton yes = UiFactory.createTitleButton(Localization.getInstance().text("yes"));
			// yes and no flank the rate button 40 units away on each side and are centered on it
			// vertically.
			yes.setPosition(btnRate.getX() - yes.getWidth()-40, btnRate.getY() + (btnRate.getHeight()-yes.getHeight())/2);
			content.addActor(yes);
            yes.addClickAction(Actions.run(new Runnable() {
				@Override
				public void run() {
					runTransition(Actions.run(new Runnable() {
						@Override
						public void run() {
							// closeScene runs first, so the scene's callback fires before the
							// preference is saved and the app exits.
							closeScene();
							prefs.putBoolean("TurnOffPlusCoin", false);
							prefs.save();

							((GameApp) Gdx.app.getApplicationListener()).exitApp();
						}
					}));
				}
			}));

			final MenuButton no = UiFactory.createTitleButton(Localization.getInstance().text("no"));
			no.setPosition(btnRate.getX() + btnRate.getWidth()+40, yes.getY());
			content.addActor(no);
            no.addClickAction(Actions.run(new Runnable() {
				@Override
				public void run() {
					runTransition(Actions.run(new Runnable() {
						@Override
						public void run() {
							closeScene();
						}
					}));
				}
			}));

			final MenuButton more = new MenuButton(ScreenAssets.getDefaultScreen().findRegion("btn_more_game"));
			// Placed 120 below the yes button.
			more.setPosition(640f/2 - more.getWidth()/2, yes.getY() -(125 - 5));
			content.addActor(more);
            more.addClickAction(Actions.run(new Runnable() {
				@Override
				public void run() {
					((GameApp) Gdx.app.getApplicationListener()).logEventWithParam("my_game", "rate_dialog", "more_game");
					((GameApp) Gdx.app.getApplicationListener()).openDeveloperPage();
				}
			}));

			// Captured now for the delayed runnable, which lays the cards downward from the
			// more-games button.
			float topHeader = more.getY();
			if(launchCount > 3){
                // The cards are added 0.2 s after layout through an action on this scene, not
                // inside buildLayout.
                addAction(Actions.sequence(Actions.delay(0.2f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if(CrossPromoButton.backgroundNames().size() > 0){
                            ArrayList<String> names = new ArrayList<>(CrossPromoButton.backgroundNames());
                            // Walking backwards lets remove(i) drop entries without shifting any
                            // that are still unchecked; names without an image file, or whose
                            // preference is true, are dropped.
                            for(int i=names.size()-1; i>=0; i--){
                                if(!UiFactory.hasFile("backgrounds/pr_" +names.get(i) + ".jpg")){
                                    names.remove(i);
                                }
                                else if(prefs.getBoolean(names.get(i))){
                                    names.remove(i);
                                }
                            }

                            // With no names left, no cards are added.
                            if(names.size() == 0) return;

                            int j = MathUtils.random(0, names.size() - 1);
                            // With more than three names, one random name is dropped before the
                            // first three are used, so the cards shown vary. Example: five names
                            // lose one, and the first three of the other four appear.
                            if(names.size() > 3)
                                names.remove(j);

                            for(int i=0; i<names.size() && i<3; i++){
                                // Each step is the 210 card height plus a 20 gap, which puts the
                                // cards 230, 460 and 690 below topHeader.
                                float y = topHeader - 230*(i+1);
                                String name = names.get(i);
                                addBackgroundCard(name, y);
                            }
                        }
                    }
                })));
			}
		}

	}

}
