package app.bonus;

import audio.AssetManager;
import com.cyrira.jewelsancient.GameApp;
import game.action.b0_2;
import game.action.o0_2;
import game.action.w0_2;
import game.action.z0_2;

public class MenuButton extends g6.j_2 {
	/**
	 * Set when a click is accepted and cleared only by the runnable at the end of runAction; while
	 * true, further clicks are dropped.
	 */
	public boolean busy=false;
	private z0_2 clickHandler=null;
	/**
	 * -1 means F() and G() have not been captured yet; whichever of playBounce or runAction runs
	 * first captures them, and later calls reuse those values.
	 */
	private float baseWidth=-1, baseHeight=-1;
	private TextLabel label;
	public MenuButton(p5.r_2 region) {
		L0(this.icon=new RegionImage(region));
		// Group size determined by background; keep origin at center for scaling effects
        this.w0(icon.K(), icon.z());
        this.p0(1);
		this.y0(g6.r_2.enabled);
	}
	
	private AssetManager.GameAction soundType=AssetManager.GameAction.Select;
	
	
	// add label
	public void addLabel(String text, String skin, float vCenter, float hOffset, float scale)
	{
		// Each addLabel* call adds another label; the field keeps only the latest one.
		label=new TextLabel(text, skin);
		label.w0((K()-hOffset)*0.65f, z());
		// Centred using the label's K() read after w0, then shifted by hOffset; e.g. K()=200 and
		// label.K()=117 give x=41.5+20=61.5.
		label.r0((K()-label.K())/2+hOffset, vCenter);
		label.P0(1);
		label.setFontScale(scale);
		L0(label);		
	}
	//add action to button
	public void addClickAction(w0_2 action)
	{
		this.l(new j6.d_2() 
		{
            @Override
            public void l(g6.k_2 event, float x, float y) {
            	if (busy) return;
            	busy=true;
            	try {
            		// A fresh w0_2 is filled from action.h() on every click, so the instance given
            		// to addClickAction is never itself passed to runAction.
            		w0_2 runnel2=new w0_2();
					runnel2.j(action.h());
					runAction(runnel2);
				} catch (Exception e) {
				}

            }
        }); 		
	}
	// add label aligned at center
	public void addLabelCentered(String text, String skin, float vCenter)
	{
		label=new TextLabel(text, skin);
		label.w0(K()*0.75f, z());
		float x=(K()-label.K())/2;
		label.r0(x, vCenter);
		label.P0(1);
		L0(label);
	}
	public void addLabelAnimated(String text, String skin, float vCenter, float xOffset)
	{
		label=new TextLabel(text, skin);
		label.w0((K()-xOffset)*0.75f, z());
		float x=(K()-label.K())/2+xOffset;
		label.r0(x, vCenter);
		label.P0(1);
		label.onCreated();
		L0(label);
	}
	
	protected RegionImage icon;
	public void playBounce() {
        o();
        if (baseWidth == -1) {
            baseWidth = F();
            baseHeight = G();
        }

        d6.f_2 interpolation = d6.f_2.x;
        // The second step repeats the first with negated arguments (0.15, 0.1 then -0.15, -0.1).
        k(b0_2.g(b0_2.E(
                b0_2.x(0.15f, 0.1f, 1.2f, interpolation),
                b0_2.e(0.05f),
                b0_2.x(-0.15f, -0.1f, 1.2f, interpolation)
        )));
    }
	protected void runAction(w0_2 act)
	{
		try {
			GameApp app = (GameApp) f5.i_2.a.o();
			// The sound plays on every accepted click, before any sequence is queued.
			app.getAssetManager().playSound(soundType);
			
			// With a handler from setAction, act is appended to that same instance on every click
			// instead of building the default sequence.
			o0_2 sequence = clickHandler;
			if (sequence==null) {
                if (baseWidth == -1) {
                    baseWidth = F();
                    baseHeight = G();
                }
				// Passes the first captured values to v0 before every default press, so repeated
				// presses start from the same base.
				v0(baseWidth, baseHeight);

				d6.f_2.q_2 interpolation=d6.f_2.R;
				// Mirrored steps: 0.2, -0.1 then -0.2, 0.1.
				sequence = b0_2.E(
						b0_2.x(0.2f, -0.1f, 0.15f, interpolation),
						b0_2.e(0.05f),
						b0_2.x(-0.2f, 0.1f, 0.15f, interpolation));
				if (act!=null)
					sequence.h(act);
			}
			else {
				sequence.h(act);
			}
			
			// The busy-clearing runnable is passed after the sequence.
			k(b0_2.D(sequence, b0_2.v(new Runnable()
			{
				
				@Override
				public void run() {
					busy=false;
					
				}
			})));
		} catch (Exception e) {
		}

	}

	public void setIcon(p5.r_2 region) {
		icon.setRegion(region);
	}
	public void setAction(z0_2 action) {
		clickHandler=action;
	}
	public MenuButton(p5.r_2 region,float width, float height) {
		L0(this.icon=new RegionImage(region, width, height));
		// Group size determined by background; keep origin at center for scaling effects
        this.w0(icon.K(), icon.z());
        this.p0(1);
		this.y0(g6.r_2.enabled);
	}
}
