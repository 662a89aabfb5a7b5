/*
 * Connects an activity to Play Games sign-in, achievements and the leaderboard, and links the
 * signed-in player to the Firebase helper. The constructor checks whether the player is already
 * signed in. Each sign-in result goes through one shared listener, which sets the flag, builds the
 * clients and replays any request made while signed out. Public request methods act at once when
 * authenticated. Otherwise they record the request in unlock_ids and start sign-in. A stored
 * "UserCancelSignIn" preference, set when the user cancels, stops later sign-in prompts until
 * something clears it.
 */
package com.cyrira.util;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import app.services.AdCallbacks;
import app.services.AppPrefs;

import java.util.ArrayList;

public class MyGamePlayServices {
	private static final String TAG = "GamePlayServices";

	// Client variables
	private AchievementsClient mAchievementsClient;
	private LeaderboardsClient mLeaderboardsClient;
	private PlayersClient mPlayersClient;
	private static final int RC_UNUSED = 5001;
	MyFirebaseDatabase myFirebaseDatabase;
	AppPrefs prefs;
	/**
	 * The one request waiting for sign-in: a single marker ("achievement_board", "leader_board",
	 * "submit_score") or achievement ids to unlock, with null meaning nothing is pending. Each
	 * request method first resets it, so only the latest request made while signed out is
	 * replayed.
	 */
	private ArrayList<String> unlock_ids = null;
	/**
	 * One-shot callback, run on the next successful sign-in and then cleared.
	 */
	private AdCallbacks.SimpleCallback iSignInHandler = null;
	private boolean isAuthenticated = false;
    final private boolean IS_TEST = true;
	final private String OAUTH_2_WEB_CLIENT_ID = "YOUR_WEB_CLIENT_ID";
	final private String LEADERBOARD_ID = "YOUR_LEADERBOARD_ID";
    private int lastScore;
	String playerID;
	/**
	 * Shared by the startup check and startSignInIntent, so both kinds of sign-in do the same
	 * setup and replay.
	 */
	private OnCompleteListener<AuthenticationResult> onSignInResult;

	public MyGamePlayServices(Activity activity, MyFirebaseDatabase firebaseDatabase, AppPrefs prefs) {
		this.myFirebaseDatabase = firebaseDatabase;
		this.prefs = prefs;
        // Sign-in state is checked at start and after each sign-in, asynchronously; callers may
        // see isAuthenticated false until the task completes.
        this.onSignInResult = isAuthenticatedTask -> {
            // A failed task counts as signed out, as does a successful one whose result is not
            // authenticated.
            boolean isAuthenticated = (isAuthenticatedTask.isSuccessful() &&
                    isAuthenticatedTask.getResult().isAuthenticated());
            this.isAuthenticated = isAuthenticated;
            if (isAuthenticated) {
                this.onConnected(activity);
				if (this.iSignInHandler != null) {
					this.iSignInHandler.onDone();
					this.iSignInHandler = null;
				}
            	// replay the request that was pending when sign-in started
            	if(this.unlock_ids != null){
            		// Only the first element is tested as a marker. For example, ["leader_board"]
            		// opens the leaderboard, while ["ach_1","ach_2"] falls through to
            		// unlockAchievement with that list. onConnected runs first, so the clients
            		// exist before the replay.
            		if(!this.unlock_ids.isEmpty() && this.unlock_ids.get(0).equals("achievement_board")){
						this.onShowAchievementsRequested(activity);
					}else if(!this.unlock_ids.isEmpty() && this.unlock_ids.get(0).equals("leader_board")){
						this.onShowLeaderboardsRequested(activity);
					}else if(!this.unlock_ids.isEmpty() && this.unlock_ids.get(0).equals("submit_score")){
						this.submitScoreLeaderboard(activity,this.lastScore);
					}
					else{
						this.unlockAchievement(activity, this.unlock_ids);
					}

					this.unlock_ids = null;
				}
            }
        };
        PlayGames.getGamesSignInClient(activity).isAuthenticated().addOnCompleteListener(this.onSignInResult);
	}
	public void startSignInIntent(Activity activity, AdCallbacks.SimpleCallback handler) {
		// After a cancel, no prompt is shown and the handler is not stored, so it never fires.
		if(this.prefs.getBoolean("UserCancelSignIn",false)){
			return;
		}
		this.iSignInHandler = handler;
		// When Play services are unavailable, the handler is stored but no sign-in starts; it
		// fires only on a later successful sign-in.
		if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS) {
			this.prefs.putBoolean("UserCancelSignIn",false);
			this.prefs.save();
			PlayGames.getGamesSignInClient(activity).signIn().addOnCompleteListener(signInTask -> {
				if (signInTask.isSuccessful() && signInTask.getResult().isAuthenticated()) {
		            this.prefs.putBoolean("UserCancelSignIn",false);
				} else if (signInTask.isCanceled()) {
		            this.prefs.putBoolean("UserCancelSignIn",true);
				}
				this.prefs.save();
				this.onSignInResult.onComplete(signInTask);
			});
		}
	}
	private void signOut(Activity activity) {
	}
	
	public boolean isAuthenticated() {
		return this.isAuthenticated;
	}
	private void onConnected(Activity activity) {
		mAchievementsClient = PlayGames.getAchievementsClient(activity);
		mLeaderboardsClient = PlayGames.getLeaderboardsClient(activity);
		mPlayersClient = PlayGames.getPlayersClient(activity);
		// Chained calls: current player, then server-side access, then the Firebase user id is set
		// and the last level is requested under the prefs' current key. The chain goes on only
		// when the player has an icon image URI.
		mPlayersClient.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
			@Override
			public void onComplete(Task<Player> task) {
				if(task.isSuccessful() &&task.getResult() != null && task.getResult().getIconImageUri()!=null) {
					playerID = task.getResult().getPlayerId();
					PlayGames.getGamesSignInClient(activity).requestServerSideAccess(OAUTH_2_WEB_CLIENT_ID, false).addOnCompleteListener(accessTask -> {
						if(accessTask.isSuccessful()){
							String token = accessTask.getResult();
							myFirebaseDatabase.setUserID(playerID);
							myFirebaseDatabase.getLastLevelOfUser(prefs.getCurrentKey());
						}
					});
				}
			}
		});
	}
	public void onResume(Activity activity) {
	}
	 private void onDisconnected() {
		mAchievementsClient = null;
		mLeaderboardsClient = null;
		mPlayersClient = null;
	}

	public void onShowAchievementsRequested(final Activity activity) {
		this.unlock_ids = null;
		if (this.isAuthenticated) {
			// When the client is null, nothing happens.
			if (mAchievementsClient != null) {
				mAchievementsClient.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
					@Override
					public void onSuccess(Intent intent) {
						try {
							activity.startActivityForResult(intent, RC_UNUSED);
						} catch (Exception ex) {
							;
						}
					}
				}).addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception e) {
					}
				});
			}
		} else {
			this.unlock_ids = new ArrayList<String>();
			this.unlock_ids.add("achievement_board");
			// Clears an earlier cancel so that an explicit board request still shows the sign-in
			// prompt.
			prefs.putBoolean("UserCancelSignIn",false);
			prefs.save();
			this.startSignInIntent(activity, null);
		}
	}

	public void onShowLeaderboardsRequested(final Activity activity) {
		this.unlock_ids = null;
		if (this.isAuthenticated) {
			if (mLeaderboardsClient != null) {
				mLeaderboardsClient.getLeaderboardIntent(LEADERBOARD_ID).addOnSuccessListener(new OnSuccessListener<Intent>() {
					@Override
					public void onSuccess(Intent intent) {
						activity.startActivityForResult(intent, RC_UNUSED);
					}
				});
			}
		} else {
			this.unlock_ids = new ArrayList<String>();
			this.unlock_ids.add("leader_board");
			prefs.putBoolean("UserCancelSignIn",false);
			prefs.save();
			this.startSignInIntent(activity, null);
		}
	}

	public void incrementAchievement(final Activity activity, String achievement_id, int steps) {
		this.unlock_ids = null;
		// Increments are not queued; while signed out, the call does nothing.
		if (this.isAuthenticated) {
			if (mAchievementsClient != null && achievement_id != null) {
				mAchievementsClient.increment(achievement_id, steps);
			}
		}
	}

	public void unlockAchievement(final Activity activity, ArrayList<String> achievement_ids) {
		this.unlock_ids = null;
		if (this.isAuthenticated) {
			if (mAchievementsClient != null && achievement_ids != null) {
				for (String aid : achievement_ids) {
					mAchievementsClient.unlock(aid);
				}
			}
		} else {
            // A null or empty list needs no sign-in.
            if(achievement_ids == null || achievement_ids.isEmpty()){
				return;
			}
			// A sign-in prompt starts only when the int stored under the current key is at least
			// 3; a value of 2, for example, returns without queueing.
			if(this.prefs.getInt(this.prefs.getCurrentKey())<3){
				return;
			}
			// The caller's list itself is kept, so changes to it before sign-in completes change
			// what gets unlocked.
			this.unlock_ids = achievement_ids;
			startSignInIntent(activity, null);
		}
	}

	public void submitScoreLeaderboard(final Activity activity,int score) {
		this.unlock_ids = null;
		if (this.isAuthenticated) {
			if (mLeaderboardsClient != null) {
				mLeaderboardsClient.submitScore(LEADERBOARD_ID, score);
			}
		} else {
			// Kept for the replay after sign-in.
			this.lastScore = score;
			this.unlock_ids = new ArrayList<String>();
			this.unlock_ids.add("submit_score");
			// Unlike the board requests, this does not clear the cancel flag. After a cancel, the
			// score is stored but no prompt appears, and it is replayed only if a later sign-in
			// succeeds before another request replaces it.
			startSignInIntent(activity, null);
		}
	}

}
