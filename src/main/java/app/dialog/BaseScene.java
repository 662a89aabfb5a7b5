/*
 * Base for modal scenes that lay themselves out lazily: the first act call made while the group
 * has a parent and a stage builds a blur background and a centered 640-wide content group, then
 * plays the entry slide, which marks the scene Active when it ends. Closing goes through dismiss,
 * which forwards to nested BaseScene children and otherwise runs the exit slide, onDismissed and
 * closeScene; remove then fires the one-shot callback. Subclasses extend buildLayout after calling
 * super, since content only exists once it has run, and may swap the transitions or the ad setup.
 */
package app.dialog;

import app.bonus.TextureImage;
import com.cyrira.jewelsancient.GameApp;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import game.screens.ScreenAssets;
import game.screens.UiFactory;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.SnapshotArray;
import app.services.AdCallbacks;
import app.services.AppPrefs;
import manager.SoundManager;

import java.util.UUID;

public class BaseScene extends Group {
    enum SceneState {None, Init, Active, IncreasePoint, Out};
    protected SceneState state = SceneState.None;
    protected AdCallbacks.SimpleCallback callback = null;

    protected Group content;
    protected TextureImage blurBackground;
    protected boolean blurDisabled = false;
    protected String sessionId = UUID.randomUUID().toString();
    private Actor pendingDialog = null;

	protected final SoundManager soundManager;
    protected AppPrefs prefs;

    public BaseScene(){
        // Both casts require the application listener to be a GameApp; otherwise the constructor
        // fails with a ClassCastException.
        prefs = ((GameApp) Gdx.app.getApplicationListener()).getSettings();
        soundManager = ((GameApp) Gdx.app.getApplicationListener()).getSoundManager();
    }

	@Override
	public boolean remove(){
		if(callback != null){
			callback.onDone();
			// Clearing the field keeps a repeated remove from firing the callback twice.
			callback = null;
		}
		return super.remove();
	}

    @Override
    public void act(float delta){
        super.act(delta);
        // Layout waits for a stage because buildLayout reads its width; moving state off None
        // makes this run only once.
        if(state == SceneState.None && hasParent() && getStage() != null){
            state = SceneState.Init;
            buildLayout();
            fadeIn();
        }
    }

    protected void onUpdate(float delta, int tag) {
    }

    protected void setActive(){
		state = SceneState.Active;
    };

	protected void fadeIn(){
		UiFactory.slideInFromLeft(content, Actions.run(new Runnable() {
			@Override
			public void run() {
				setActive();
			}
		}));
	}

	protected void runTransition(RunnableAction after){
        // Before layout exists there is nothing to animate, so the scene is removed at once and
        // after never runs.
        if(content != null)
        	UiFactory.slideOutRight(content, after);
        else
			remove();
	}

	protected void buildLayout(){

        prepareAds();

        // background
        blurBackground = new TextureImage(ScreenAssets.getDialogScreen().findRegion("blur"));
        blurBackground.setPosition(0, 0);
        blurBackground.setSize(800, 1344);
        addActor(blurBackground);

        float stageWidth = 640;
        if(getStage() != null)
            stageWidth = getStage().getWidth();
        content = new Group();
        // Centers the 640-wide content: a stage 800 wide gives x = 80, and without a stage the
        // fallback width of 640 gives 0.
        content.setPosition((stageWidth - 640f)/2, 0);
        content.setVisible(false);
        addActor(content);

        // blurDisabled is read only here, so disableBlur must be called before the first act
        // builds the layout.
        if(blurDisabled) {
            blurBackground.setVisible(false);
        }
    }

    /**
     * Called last in buildLayout with the y just above the dialog's top element and the dialog's
     * native-ad area id (GameOverDialog 3, OutOfMovesDialog 2, PauseMenu 1). No platform shows
     * native ads, so there is nothing to place.
     */
    protected void finishLayout(float top, int areaId){
    }

    public void dismiss(){
        SnapshotArray<Actor> children = getChildren();
        int size = children.size;
        boolean hasChild = false;
        for(int i=0; i<size; i++){
            Object child = children.get(i);
            if(child instanceof BaseScene){
                ((BaseScene)child).dismiss();
                hasChild = true;
            }
        }
        // A scene with nested scenes only forwards the dismiss and stays open itself.
        if(!hasChild)
            runTransition(Actions.run(new Runnable() {
                @Override
                public void run() {
                    onDismissed();
                    closeScene();
                }
            }));

    }

    protected void onDismissed(){};

	protected void closeScene(){
        remove();
    }

	public void setCallback(AdCallbacks.SimpleCallback callback){
		this.callback = callback;
	}

    public void disableBlur(){
        blurDisabled = true;
    }

    protected void prepareAds(){
        ((GameApp) Gdx.app.getApplicationListener()).showBanner();
        ((GameApp) Gdx.app.getApplicationListener()).setBannerPosition(false);
    }
}
