/*
 * Click handler for the free booster row: logs an ad event and shows a rewarded video whose
 * listener holds this scene and booster key.
 */
package app.dialog;

import com.cyrira.jewelsancient.GameApp;
import com.badlogic.gdx.Gdx;

class FreeBoosterClick implements Runnable {
    final BoosterScene scene;
    final String key;

    FreeBoosterClick(BoosterScene scene, String key) {
        this.scene = scene;
        this.key = key;
    }

    @Override
    public void run(){
        ((GameApp)Gdx.app.getApplicationListener()).logEventWithParam("my_ads","video_reward", "buy_one_free_booster");
        ((GameApp) Gdx.app.getApplicationListener()).showRewardedVideo(new FreeBoosterAdListener(this));
    }
}
