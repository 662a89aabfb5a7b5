/*
 * Drives one AdsManager through its banner, interstitial, rewarded video and rewarded interstitial
 * flows on a Robolectric activity. Gdx.app is mocked so that named preferences are backed by the
 * activity's SharedPreferences and the application listener is a mocked GameApp whose SoundManager
 * can be verified. The single test runs its steps in order, and each step inherits state from the
 * earlier ones: the stored last level, the config, which banner sits in the container, and the
 * interstitial counters. Moving or removing a step therefore changes what later assertions see.
 * Work posted to the paused main looper only runs when idle() or shows() drains it.
 */
package com.cyrira.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import app.services.AdCallbacks;
import app.services.AppPrefs;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.cyrira.jewelsancient.GameApp;
import com.cyrira.jewelsancient.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.banner.LevelPlayBannerAdView;
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener;
import game.screens.GameConstants.Mode;
import java.time.Duration;
import manager.SoundManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedConstruction;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {
    private Activity activity;
    /**
     * Kept as a field because shows() reads it, and it is assigned at the start of the test.
     */
    private AdsManager ads;

    @Test
    public void bannerInterstitialAndRewardedAds() throws InterruptedException {
        // setup() takes the activity through create, start and resume, so views, string resources
        // and toasts can use it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameApp game = mock(GameApp.class);
        SoundManager sounds = mock(SoundManager.class);
        when(game.getSoundManager()).thenReturn(sounds);
        // Gdx.app is a static global, so this mock replaces it for any code that reads it during
        // the test.
        Gdx.app = mock(Application.class);
        when(Gdx.app.getApplicationListener()).thenReturn(game);
        // Each preferences name maps to the activity's SharedPreferences of that name in mode 0
        // (MODE_PRIVATE), so values written through prefs persist across the calls below.
        when(Gdx.app.getPreferences(anyString())).thenAnswer(i -> new AndroidPreferences(activity.getSharedPreferences(i.<String>getArgument(0), 0)));
        AppPrefs prefs = new AppPrefs();
        RelativeLayout container = new RelativeLayout(activity);
        ads = new AdsManager(prefs);
        ads.init(activity, container, true);
        // Runs the tasks init posted to the main looper, so that the banner is already in the
        // container at the next assertion.
        idle();

        // Banner: shown, hidden, shown again, moved to the bottom and back to the top.
        assertTrue(container.getChildAt(0) instanceof AdView);
        // Hiding is checked on the container itself, and it expects INVISIBLE rather than GONE.
        ads.hideBanner();
        assertEquals(View.INVISIBLE, container.getVisibility());
        ads.showBanner();
        assertEquals(View.VISIBLE, container.getVisibility());
        // false means bottom and true means top. rules() reads the child's rule array, where an
        // active rule holds RelativeLayout.TRUE (-1).
        ads.changeBannerPosition(false);
        assertEquals(RelativeLayout.TRUE, rules(container)[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        ads.changeBannerPosition(true);
        assertEquals(RelativeLayout.TRUE, rules(container)[RelativeLayout.ALIGN_PARENT_TOP]);

        // Admob no-fill swaps to the LevelPlay banner and its error back, until the count runs out.
        for (int i = 0; i < 2; i++) {
            // The private listener fields are read by reflection and called directly, so no
            // network load is involved. Slot 0 must switch banner type on each call.
            ReflectionHelpers.<AdListener>getField(container.getChildAt(0), "adListener").onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL));
            assertTrue(container.getChildAt(0) instanceof LevelPlayBannerAdView);
            ReflectionHelpers.<LevelPlayBannerAdViewListener>getField(container.getChildAt(0), "bannerListener").onAdLoadFailed(new LevelPlayAdError(624));
            assertTrue(container.getChildAt(0) instanceof AdView);
        }
        // After two round trips the third no-fill leaves the AdView in place. Changing the loop
        // bound changes which assertion holds.
        ReflectionHelpers.<AdListener>getField(container.getChildAt(0), "adListener").onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL));
        assertTrue(container.getChildAt(0) instanceof AdView);

        // Interstitials from level 8: Normal every second time, Random (1 in 1), Direct, never on Exit.
        assertFalse(shows(Mode.Direct));
        prefs.putInt("3_LastLevel", 8);
        prefs.save();
        // The first Normal request after the level gate passes is skipped and the second is shown.
        // An extra showSmartWall call before this point would swap both results.
        assertFalse(shows(Mode.Normal));
        assertTrue(shows(Mode.Normal));
        // This config is what makes the Random request below show every time instead of by chance.
        ads.setConfig(1, 1, 8, true);
        assertTrue(shows(Mode.Random));
        assertTrue(shows(Mode.Direct));
        // Exit is refused even with the level gate passed and the config set.
        assertFalse(shows(Mode.Exit));

        // One that fails to show (it expired, say) is dropped, and the next request shows a fresh one.
        InterstitialAd expired = mock(InterstitialAd.class);
        // A one-element array, because the lambdas below can only capture effectively final
        // locals.
        FullScreenContentCallback[] events = {null};
        doAnswer(i -> {
            events[0] = i.getArgument(0);
            return null;
        }).when(expired).setFullScreenContentCallback(any());
        // show() reports a failure at once through the stored callback. This fake needs
        // setFullScreenContentCallback to be called before show, or events[0] is null.
        doAnswer(i -> {
            events[0].onAdFailedToShowFullScreenContent(new AdError(0));
            return null;
        }).when(expired).show(any());
        ReflectionHelpers.setField(ads, "interstitialAd", expired);
        // Both requests must still report shown, so the completion callback runs even when showing
        // fails. The verify below proves the second request used a fresh ad, not the mock.
        assertTrue(shows(Mode.Direct));
        assertTrue(shows(Mode.Direct));
        verify(expired, times(1)).show(activity);

        // Rewarded video: Admob, then LevelPlay when Admob has none, then a toast when neither has one.
        AdCallbacks.RewardCallback watched = mock(AdCallbacks.RewardCallback.class);
        AdCallbacks.RewardCallback closed = mock(AdCallbacks.RewardCallback.class);
        // Read by the mocked isAdReady on every call, so the test can flip LevelPlay readiness
        // later.
        boolean[] levelPlayReady = {false};
        // While this block is open, static RewardedAd calls such as load do nothing, and every new
        // LevelPlayRewardedAd is a mock.
        try (MockedStatic<RewardedAd> noAdmob = mockStatic(RewardedAd.class);
             MockedConstruction<LevelPlayRewardedAd> levelPlay = mockConstruction(LevelPlayRewardedAd.class,
                     (ad, context) -> when(ad.isAdReady()).thenAnswer(i -> levelPlayReady[0]))) {
            ads.showRewardedVideo(watched);
            idle();
            ads.showRewardedVideo(watched);
            idle();
            // Each reward must also play the MakeSpecial sound and must never call onClosed.
            verify(watched, times(2)).onRewarded();
            verify(sounds, times(2)).playSound(SoundManager.GameAction.MakeSpecial);
            verify(watched, never()).onClosed();

            // Nothing is ready now, so the only effect is the loading toast; no callback is
            // expected.
            ads.showRewardedVideo(watched);
            assertEquals(activity.getString(R.string.video_reward_loading), ShadowToast.getTextOfLatestToast());

            // A LevelPlay video closed early, and one that fails to show, tell the callback.
            levelPlayReady[0] = true;
            ArgumentCaptor<LevelPlayRewardedAdListener> listener = ArgumentCaptor.forClass(LevelPlayRewardedAdListener.class);
            // Relies on AdsManager having constructed its LevelPlay ad and set its listener before
            // this point.
            verify(levelPlay.constructed().get(0)).setListener(listener.capture());
            ads.showRewardedVideo(closed);
            // onAdClosed is fired with no reward event before it, which is how an early close
            // looks.
            listener.getValue().onAdClosed(new LevelPlayAdInfo());
            ads.showRewardedVideo(closed);
            listener.getValue().onAdDisplayFailed(new LevelPlayAdError(1), new LevelPlayAdInfo());
            // Both the early close and the display failure call onClosed, and neither calls
            // onRewarded.
            verify(closed, times(2)).onClosed();
            verify(closed, never()).onRewarded();
        }

        // Rewarded interstitial.
        AdCallbacks.SimpleCallback ready = mock(AdCallbacks.SimpleCallback.class);
        AdCallbacks.RewardCallback interstitialReward = mock(AdCallbacks.RewardCallback.class);
        ads.isHaveRewardInterstitial(ready);
        // Verified without idling, so the readiness callback is expected synchronously.
        verify(ready).onDone();
        ads.showRewardInterstitial(interstitialReward);
        // The reward arrives through the main looper, so it is only checked after idling.
        idle();
        verify(interstitialReward).onRewarded();
    }

    private static int[] rules(RelativeLayout container) {
        // Returns the banner's rule array, indexed by verb constants such as ALIGN_PARENT_TOP.
        return ((RelativeLayout.LayoutParams) container.getChildAt(0).getLayoutParams()).getRules();
    }

    /** Asks for an interstitial and waits for its timer (a real thread) to show it. */
    private boolean shows(Mode mode) throws InterruptedException {
        // A one-element array, so the callback lambda can set it.
        boolean[] shown = {false};
        ads.showSmartWall(mode, () -> shown[0] = true);
        // Each pass advances the fake main clock 500 ms and sleeps 10 ms of real time, letting the
        // timer thread post its task. A request that never shows costs all 100 passes and returns
        // false.
        for (int i = 0; i < 100 && !shown[0]; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(10);
        }
        // Drains whatever the last pass left queued before the result is read.
        idle();
        return shown[0];
    }

    private static void idle() {
        // Runs only the tasks already due on the main looper; the fake clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
