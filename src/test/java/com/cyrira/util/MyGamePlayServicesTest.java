/*
 * Tests MyGamePlayServices against Play Games clients that are real objects wrapped in Mockito
 * spies, so that sign-in state can be forced and achievement, leaderboard and score calls can be
 * verified. The first test routes the static PlayGames factories to those spies and then goes
 * through cancelled sign-in, sign-in on demand, achievements and leaderboards. The order matters:
 * the cancel flag and the signed-out state must be in place before the matching calls. The second
 * test uses the real MyFirebaseDatabase and AppPrefs to check how a stored last level merges with
 * the device's unlocked level.
 */
package com.cyrira.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import app.services.AdCallbacks;
import app.services.AppPrefs;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.tasks.Task;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyGamePlayServicesTest {
    @Test
    public void signInAchievementsLeaderboardAndScore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Replaces Gdx.app each time it is called, so each test gets preferences backed by its own
        // activity.
        AppPrefs prefs = prefsOn(activity);
        MyFirebaseDatabase database = mock(MyFirebaseDatabase.class);
        AdCallbacks.SimpleCallback signedIn = mock(AdCallbacks.SimpleCallback.class);
        // The player starts signed out: the check at start says so.
        GamesSignInClient signInClient = spy(PlayGames.getGamesSignInClient(activity));
        // A completed task whose result is a mock, and the mock's isAuthenticated() returns false
        // by Mockito default. That false is how the start-up check reports the player as signed
        // out.
        Task<AuthenticationResult> signedOut = new Task<>();
        signedOut.setResult(mock(AuthenticationResult.class));
        doReturn(signedOut).when(signInClient).isAuthenticated();
        // The spies are made from the real factories before the static mock opens; made inside the
        // block, they would come from the mocked calls.
        AchievementsClient achievements = spy(PlayGames.getAchievementsClient(activity));
        LeaderboardsClient leaderboards = spy(PlayGames.getLeaderboardsClient(activity));
        // CALLS_REAL_METHODS keeps every other PlayGames static real; only the three factories
        // below return the spies.
        try (MockedStatic<PlayGames> playGames = mockStatic(PlayGames.class, CALLS_REAL_METHODS)) {
            playGames.when(() -> PlayGames.getGamesSignInClient(any())).thenReturn(signInClient);
            playGames.when(() -> PlayGames.getAchievementsClient(any())).thenReturn(achievements);
            playGames.when(() -> PlayGames.getLeaderboardsClient(any())).thenReturn(leaderboards);
            MyGamePlayServices services = new MyGamePlayServices(activity, database, prefs);
            // Lets the start-up authentication check finish on the main looper.
            idle();

            // A cancelled sign-in stops the automatic prompts.
            prefs.putBoolean("UserCancelSignIn", true);
            prefs.save();
            // With the cancel flag stored, this attempt must leave the player signed out and must
            // never call onDone.
            services.startSignInIntent(activity, signedIn);
            idle();
            assertFalse(services.isAuthenticated());
            verify(signedIn, never()).onDone();

            // Asked while signed out: queued, signed in, then shown.
            services.onShowAchievementsRequested(activity);
            idle();
            assertTrue(services.isAuthenticated());
            verify(database).setUserID(anyString());
            assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS",
                    shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

            // Already signed in by now, so this call must call onDone.
            services.startSignInIntent(activity, signedIn);
            idle();
            verify(signedIn).onDone();

            // Both calls are verified without idling, so the ids must reach the client unchanged
            // and synchronously.
            services.unlockAchievement(activity, new ArrayList<>(Arrays.asList("first_win")));
            services.incrementAchievement(activity, "ten_wins", 1);
            verify(achievements).unlock("first_win");
            verify(achievements).increment("ten_wins", 1);

            services.onShowLeaderboardsRequested(activity);
            idle();
            assertEquals("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES",
                    shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
            services.submitScoreLeaderboard(activity, 42);
            // The int score 42 must arrive as the long 42L; the leaderboard id is not checked.
            verify(leaderboards).submitScore(anyString(), eq(42L));
        }
    }

    @Test
    public void lastLevelLoadedAfterSignInRaisesTheDevicesUnderThePacksKey() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppPrefs prefs = prefsOn(activity);
        MyFirebaseDatabase database = new MyFirebaseDatabase(prefs);
        // Stored last levels are pack 3 → 12 and pack 1 → 2. The device has unlocked pack 3 → 4
        // and pack 1 → 5.
        database.updateLastLevel(3, 12);
        database.updateLastLevel(1, 2);
        prefs.unlockLevel(3, 4);
        prefs.unlockLevel(1, 5);
        // Writes the unlocks to SharedPreferences before the services read them.
        prefs.save();
        // Signed in at start (the stand-in always is): the current pack's last level is loaded.
        new MyGamePlayServices(activity, database, prefs);
        idle();
        // Pack 3 is current without being set, and the stored 12 beats the device's 4.
        assertEquals(12, prefs.getMaxUnlocked(3));
        // A stored level below the device's leaves the device's.
        prefs.setCurrentPack(1);
        new MyGamePlayServices(activity, database, prefs);
        idle();
        // After switching to pack 1, the stored 2 is below the device's 5, so 5 stays.
        assertEquals(5, prefs.getMaxUnlocked(1));
    }

    private static AppPrefs prefsOn(Activity activity) {
        // Named preferences map to the activity's SharedPreferences of that name in mode 0.
        Gdx.app = mock(Application.class);
        when(Gdx.app.getPreferences(anyString())).thenAnswer(i -> new AndroidPreferences(activity.getSharedPreferences(i.<String>getArgument(0), 0)));
        return new AppPrefs();
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without moving the fake clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
