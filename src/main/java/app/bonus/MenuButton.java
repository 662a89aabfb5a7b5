package app.bonus;

import manager.SoundManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.cyrira.jewelsancient.GameApp;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;

public class MenuButton extends Group {
	/**
	 * Set when a click is accepted and cleared only by the runnable at the end of runAction; while
	 * true, further clicks are dropped.
	 */
	public boolean busy=false;
	private SequenceAction clickHandler=null;
	/**
	 * -1 means getScaleX() and getScaleY() have not been captured yet; whichever of playBounce or runAction runs
	 * first captures them, and later calls reuse those values.
	 */
	private float baseScaleX=-1, baseScaleY=-1;
	private TextLabel label;
	public MenuButton(TextureRegion region) {
		addActor(this.icon=new RegionImage(region));
		// Group size determined by background; keep origin at center for scaling effects
        this.setSize(icon.getWidth(), icon.getHeight());
        this.setOrigin(Align.center);
		this.setTouchable(Touchable.enabled);
	}
	
	private SoundManager.GameAction soundType=SoundManager.GameAction.Select;
	
	
	// add label
	public void addLabel(String text, String style, float labelY, float xOffset, float scale)
	{
		// Each addLabel* call adds another label; the field keeps only the latest one.
		label=new TextLabel(text, style);
		label.setSize((getWidth()-xOffset)*0.65f, getHeight());
		// Centred using the label's getWidth() read after setSize, then shifted by xOffset; e.g. getWidth()=200 and
		// label.getWidth()=117 give x=41.5+20=61.5.
		label.setPosition((getWidth()-label.getWidth())/2+xOffset, labelY);
		label.setAlignment(Align.center);
		label.setFontScale(scale);
		addActor(label);		
	}
	//add action to button
	public void addClickAction(RunnableAction action)
	{
		this.addListener(new ClickListener() 
		{
            @Override
            public void clicked(InputEvent event, float x, float y) {
            	if (busy) return;
            	busy=true;
            	try {
            		// A fresh RunnableAction is filled from action.getRunnable() on every click, so the instance given
            		// to addClickAction is never itself passed to runAction.
            		RunnableAction pressAction=new RunnableAction();
					pressAction.setRunnable(action.getRunnable());
					runAction(pressAction);
				} catch (Exception e) {
				}

            }
        }); 		
	}
	// add label aligned at center
	public void addLabelCentered(String text, String style, float labelY)
	{
		label=new TextLabel(text, style);
		label.setSize(getWidth()*0.75f, getHeight());
		float x=(getWidth()-label.getWidth())/2;
		label.setPosition(x, labelY);
		label.setAlignment(Align.center);
		addActor(label);
	}
	public void addLabelAnimated(String text, String style, float labelY, float xOffset)
	{
		label=new TextLabel(text, style);
		label.setSize((getWidth()-xOffset)*0.75f, getHeight());
		float x=(getWidth()-label.getWidth())/2+xOffset;
		label.setPosition(x, labelY);
		label.setAlignment(Align.center);
		label.onCreated();
		addActor(label);
	}
	
	protected RegionImage icon;
	public void playBounce() {
        clearActions();
        if (baseScaleX == -1) {
            baseScaleX = getScaleX();
            baseScaleY = getScaleY();
        }

        Interpolation interpolation = Interpolation.sine;
        // The second step repeats the first with negated arguments (0.15, 0.1 then -0.15, -0.1).
        addAction(Actions.forever(Actions.sequence(
                Actions.scaleBy(0.15f, 0.1f, 1.2f, interpolation),
                Actions.delay(0.05f),
                Actions.scaleBy(-0.15f, -0.1f, 1.2f, interpolation)
        )));
    }
	protected void runAction(RunnableAction act)
	{
		try {
			GameApp app = (GameApp) Gdx.app.getApplicationListener();
			// The sound plays on every accepted click, before any sequence is queued.
			app.getSoundManager().playSound(soundType);
			
			// With a handler from setAction, act is appended to that same instance on every click
			// instead of building the default sequence.
			ParallelAction sequence = clickHandler;
			if (sequence==null) {
                if (baseScaleX == -1) {
                    baseScaleX = getScaleX();
                    baseScaleY = getScaleY();
                }
				// Passes the first captured values to setScale before every default press, so repeated
				// presses start from the same base.
				setScale(baseScaleX, baseScaleY);

				Interpolation.BounceOut interpolation=Interpolation.bounceOut;
				// Mirrored steps: 0.2, -0.1 then -0.2, 0.1.
				sequence = Actions.sequence(
						Actions.scaleBy(0.2f, -0.1f, 0.15f, interpolation),
						Actions.delay(0.05f),
						Actions.scaleBy(-0.2f, 0.1f, 0.15f, interpolation));
				if (act!=null)
					sequence.addAction(act);
			}
			else {
				sequence.addAction(act);
			}
			
			// The busy-clearing runnable is passed after the sequence.
			addAction(Actions.sequence(sequence, Actions.run(new Runnable()
			{
				
				@Override
				public void run() {
					busy=false;
					
				}
			})));
		} catch (Exception e) {
		}

	}

	public void setIcon(TextureRegion region) {
		icon.setRegion(region);
	}
	public void setAction(SequenceAction action) {
		clickHandler=action;
	}
	public MenuButton(TextureRegion region,float width, float height) {
		addActor(this.icon=new RegionImage(region, width, height));
		// Group size determined by background; keep origin at center for scaling effects
        this.setSize(icon.getWidth(), icon.getHeight());
        this.setOrigin(Align.center);
		this.setTouchable(Touchable.enabled);
	}
}
