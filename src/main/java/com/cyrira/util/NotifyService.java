/*
 * Posts one reminder notification each time the service is created, then stops itself. Creation
 * builds a tap action that opens PikachuActivity and registers the reminder channel on Android 8
 * and later. It then picks one of eight fixed messages at random and posts it under a constant
 * notification id.
 */
package com.cyrira.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.cyrira.jewelsancient.PikachuActivity;
import com.cyrira.jewelsancient.R;

import java.util.Arrays;
import java.util.List;

import com.badlogic.gdx.math.MathUtils;

public class NotifyService extends Service {
    private static final String CHANNEL_ID = "reminders";

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only runs when started.
        return null;
    }

    @Override
    public void onCreate() {
        List<String> messages = Arrays.asList(
                "Let collect jellies with Emma through many sweet lands",
                "Play this game with Facebook friends & compare scores with them!",
                "The Thief Cat is eating yummy cakes. Play & catch him now!",
                "The monsters are attacking your kingdom. Play & defeat them now!",
                "Has your name appeared on Leaderboard? Play & reach top!",
                "Try to get challenge Achievements to fully master this game",
                "Do you love sweet Toys? Play & collect them today!",
                "The paradise has lots of yummy cakes for you to discover");
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notMan = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Request code 0 with FLAG_IMMUTABLE gives a tap action that the system cannot alter when
        // it fires.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(getApplicationContext(),
                PikachuActivity.class), PendingIntent.FLAG_IMMUTABLE);
        // Notification channels exist from API 26. Older releases skip this step, and the builder
        // there ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notMan.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Reminders", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Auto-cancelling notification with a randomly picked message that opens the game
        NotificationCompat.Builder notif = new NotificationCompat.Builder(this, CHANNEL_ID);
        // MathUtils.random with two ints includes both bounds, so random(0, 7) yields every index
        // of the eight-message list.
        notif.setSmallIcon(R.drawable.ic_notification).setContentTitle("Jewel Ancient")
                .setContentText(messages.get(MathUtils.random(0, messages.size() - 1)))
                .setContentIntent(contentIntent).setAutoCancel(true).setSound(notificationSound);
        // Because the id is fixed, a later run replaces a reminder that is still showing instead
        // of stacking a second one.
        notMan.notify(13549876, notif.build());
        // Its one notification posted, the service has nothing left to do.
        stopSelf();
    }
}
