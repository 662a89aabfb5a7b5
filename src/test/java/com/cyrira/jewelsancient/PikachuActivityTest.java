/*
 * Checks that the activity's device methods forward to its ad, play-games and database helpers and
 * start the expected Android intents. The activity is built but never created, and its helpers are
 * swapped for mocks. Forwarded calls are verified on the mocks. The store, review and developer
 * links and the share are read back, in call order, from the intents the shadow activity recorded.
 */
package com.cyrira.jewelsancient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import app.services.AdCallbacks;
import com.cyrira.util.AdsManager;
import com.cyrira.util.MyFirebaseDatabase;
import com.cyrira.util.MyGamePlayServices;
import game.screens.GameConstants;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The device calls of GameApp, made on the activity (not created: libGDX gets no GL here) with its services mocked. */
@RunWith(RobolectricTestRunner.class)
public class PikachuActivityTest {
    @Test
    public void deviceCallsReachAdsPlayGamesAndIntents() {
        PikachuActivity activity = Robolectric.buildActivity(PikachuActivity.class).get();
        // The helpers are put in place by direct field assignment, since no lifecycle method has
        // run.
        AdsManager ads = activity.adsManager = mock(AdsManager.class);
        MyGamePlayServices playGames = activity.gamePlayServices = mock(MyGamePlayServices.class);
        MyFirebaseDatabase database = activity.firebaseDatabase = mock(MyFirebaseDatabase.class);
        AdCallbacks.SimpleCallback simple = mock(AdCallbacks.SimpleCallback.class);
        AdCallbacks.RewardCallback reward = mock(AdCallbacks.RewardCallback.class);

        activity.showBanner();
        activity.hideBanner();
        activity.setBannerPosition(true);
        activity.checkRewardedVideo(simple);
        activity.checkRewardInterstitial(simple);
        activity.showRewardedVideo(reward);
        activity.showRewardInterstitial(reward);
        activity.showSmartWall(GameConstants.Mode.Direct, simple);
        verify(ads).showBanner();
        verify(ads).hideBanner();
        verify(ads).changeBannerPosition(true);
        // The check calls forward under other names: checkRewardedVideo to isHaveRewardedVideo,
        // checkRewardInterstitial to isHaveRewardInterstitial.
        verify(ads).isHaveRewardedVideo(simple);
        verify(ads).isHaveRewardInterstitial(simple);
        verify(ads).showRewardedVideo(reward);
        verify(ads).showRewardInterstitial(reward);
        verify(ads).showSmartWall(GameConstants.Mode.Direct, simple);

        activity.showAchievements();
        activity.onScoreChanged(45, 3);
        activity.updateLastLevel(3, 16);
        verify(playGames).onShowAchievementsRequested(activity);
        // Only the score, 45, reaches the leaderboard submission.
        verify(playGames).submitScoreLeaderboard(activity, 45);
        verify(database).updateLastLevel(3, 16);

        activity.openStorePage("com.example.game");
        assertEquals("https://play.google.com/store/apps/details?id=com.example.game", nextData(activity));
        activity.requestReview();
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), nextData(activity));
        activity.openDeveloperPage();
        assertTrue(nextData(activity).startsWith("https://play.google.com/store/apps/dev?id="));
        activity.shareResult(1200, 3, 7, 3, simple);
        // The started intent wraps the actual share in EXTRA_INTENT, and that share is an
        // ACTION_SEND; the callback is still told it is done.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        verify(simple).onDone();

        activity.exitApp();
        assertTrue(activity.isFinishing());
        // The device language is the default locale's language, and a language code is named in
        // that language itself.
        assertEquals(Locale.getDefault().getLanguage(), activity.getDeviceLanguage());
        assertEquals("Español", activity.getLanguageName("es"));
    }

    private static String nextData(PikachuActivity activity) {
        // Each call takes the oldest recorded intent off the shadow's queue, so the reads must
        // follow the order of the launches.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }
}
