/*
 * Creates NotifyService under Robolectric with its random choice forced to zero. It then checks
 * that exactly one notification is posted, with the first message, on an existing channel, and
 * with an immutable content intent that opens PikachuActivity.
 */
package com.cyrira.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.RandomXS128;
import com.cyrira.jewelsancient.PikachuActivity;
import java.util.Random;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotifyServiceTest {
    @Test
    public void postsOneReminderThatOpensTheGame() {
        // Only nextInt(int) is overridden and always returns 0, so the expected text below depends
        // on the service picking by nextInt(bound).
        MathUtils.random = new Random() {
            @Override
            public int nextInt(int bound) {
                return 0;
            }
        };
        Robolectric.buildService(NotifyService.class).create();
        // Restores a fresh generator, because MathUtils.random is static and would otherwise stay
        // fixed at 0 afterwards.
        MathUtils.random = new RandomXS128();

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Let collect jellies with Emma through many sweet lands", n.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(manager.getNotificationChannel(n.getChannelId()));
        // The content intent must be immutable and must target PikachuActivity.
        assertTrue(shadowOf(n.contentIntent).isImmutable());
        assertEquals(PikachuActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
