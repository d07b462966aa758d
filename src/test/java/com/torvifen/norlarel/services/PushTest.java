/*
 * Runs the app's push services directly as Robolectric service controllers and checks what each
 * one leaves behind: the registered token, the posted notification and the badge counters. push()
 * starts the GCM listener service with a push-shaped intent. It finds the notification through the
 * tag that service builds and returns the intent behind its content PendingIntent. Tests can then
 * replay that intent into MainActivity as a tap would. Registration is checked by running the
 * enqueued job's work by hand and waiting for the sent-token flag in the default shared
 * preferences.
 */
package com.torvifen.norlarel.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.JobIntentService;

import com.github.arturogutierrez.Badges;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.torvifen.norlarel.R;
import com.torvifen.norlarel.activity.MainActivity;
import com.torvifen.norlarel.fragments.shopwindow.MainFragmentEx;
import com.torvifen.norlarel.fragments.utility.ListaNewsFragment;
import com.torvifen.norlarel.testing.AppRule;
import com.torvifen.norlarel.testing.Await;
import com.torvifen.norlarel.utility.UserPreferenceManager;

import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Jobs I1, I2 and G3: the push token, a push shown as a notification, the badge counts. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Rule
    public final AppRule app = new AppRule();

    /**
     * This is the application Robolectric creates for the current test. It is read when the field
     * is initialised, so each test instance holds its own.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** JobIntentService keeps its enqueuers, with their JobScheduler, in a static map: this test's Android is new. */
    @Before
    public void forgetEnqueuers() {
        // Emptying the map makes the next enqueue create an enqueuer for this test's JobScheduler.
        // Without it, an enqueuer left from an earlier test keeps that test's scheduler, and
        // getPendingJob in runRegistrationJob finds nothing.
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
    }

    /** A push as the Play services hand it to the app: a start of its GcmListenerService. */
    public static Intent push(String title, String entityName, String entityId) {
        // The message is fixed to "Apri per vedere" so that the tag built below, and the tags the
        // tests look up, can be predicted.
        Intent data = new Intent().putExtra("from", "sender")
                .putExtra(TFGcmListenerService.EXTRA_TITLE, title)
                .putExtra(TFGcmListenerService.EXTRA_MESSAGE, "Apri per vedere")
                .putExtra(TFGcmListenerService.EXTRA_ENTITY_NAME, entityName)
                .putExtra(TFGcmListenerService.EXTRA_ENTITY_ID, entityId);
        // startCommand delivers the intent on the test thread, so the notification is already
        // posted when it is looked up on the next lines.
        Robolectric.buildService(TFGcmListenerService.class, data).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The tag joins title, message, entity name and id with "-", under id 0. For example,
        // ("Promo", "promotion", "P1") gives "Promo-Apri per vedere-promotion-P1". If nothing is
        // posted under that tag, shown is null and the next line throws.
        Notification shown = shadowOf(manager).getNotification(title + "-Apri per vedere-" + entityName + "-" + entityId, 0);
        return shadowOf(shown.contentIntent).getSavedIntent();
    }

    private int badge() {
        return UserPreferenceManager.getInstance().getBadgePushNotificationCount();
    }

    private int launcherBadge() {
        // The default of -1 tells "never written" apart from a badge that was set to 0.
        return context.getSharedPreferences(Badges.PREFERENCES, Context.MODE_PRIVATE).getInt(Badges.KEY_COUNT, -1);
    }

    /** Android runs the enqueued job: the registration service's work. */
    private void runRegistrationJob() {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The job must be scheduled first. It is then cancelled and its work is called directly on
        // a created service, so the registration runs here on the test thread.
        assertNotNull("registration job enqueued", scheduler.getPendingJob(TFRegistrationIntentService.JOB_ID));
        scheduler.cancelAll();
        Robolectric.buildService(TFRegistrationIntentService.class).create().get().onHandleWork(new Intent());
    }

    private boolean sent() {
        // The flag defaults to false, so sent() stays false until the registration service records
        // that the token reached the server.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(TFRegistrationIntentService.SENT_TOKEN_TO_SERVER, false);
    }

    private String token() {
        return InstanceID.getInstance(context).getToken(context.getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
    }

    @Test
    public void i1_tokenRegisteredAtStartWhenSignedIn() {
        app.signIn();
        // With a session open, the launch itself enqueues the registration job that the next line
        // expects to find pending.
        app.launch();
        runRegistrationJob();
        // The flag is awaited rather than checked at once, because its write may follow the
        // backend's answer posted to the main looper.
        Await.until(this::sent);
        assertEquals(token(), UserPreferenceManager.getInstance().getGCMToken());
    }

    @Test
    public void i1_refreshedTokenIsEnqueuedAndRegistered() {
        app.signIn();
        String old = token();
        // Starting the InstanceID listener stands for a token refresh. It must enqueue the same
        // registration job, which the test then runs.
        Robolectric.buildService(TFInstanceIDListenerService.class).create().startCommand(0, 1);
        runRegistrationJob();
        Await.until(this::sent);
        // The stored token must differ from the one read before the refresh and equal the current
        // one, which shows that the refresh replaced it.
        assertNotEquals(old, UserPreferenceManager.getInstance().getGCMToken());
        assertEquals(token(), UserPreferenceManager.getInstance().getGCMToken());
    }

    @Test
    public void i2_pushShownAsNotificationOnItsChannel() {
        // No sign-in comes first, so this push reaches a guest, and the last assertion checks that
        // a guest's push leaves the badge at 0.
        Intent tap = push("Scontrino approvato", "receipt", "R4");

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification("Scontrino approvato-Apri per vedere-receipt-R4", 0);
        assertEquals("Scontrino approvato", shown.extras.getString(Notification.EXTRA_TITLE));
        // The notification must name a channel that the app has already created on the
        // NotificationManager.
        assertNotNull("its channel exists", manager.getNotificationChannel(shown.getChannelId()));
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("R4", tap.getStringExtra(TFGcmListenerService.EXTRA_ENTITY_ID));
        assertEquals("a guest's push leaves the badge", 0, badge());
    }

    @Test
    public void g3_badgeCountsPushesUntilOpenedOrNewsRead() {
        app.signIn();
        // News is marked read so that the launch below settles on MainFragmentEx, which the test
        // waits for.
        app.markNewsRead();
        Intent first = push("Promo", "promotion", "P1");
        push("Promo", "promotion", "P2");
        // Each push received while signed in adds one to the stored badge and to the launcher
        // badge, so P1 and P2 give 2 on both.
        assertEquals(2, badge());
        assertEquals(2, launcherBadge());

        app.launch();
        app.awaitContent(MainFragmentEx.class);
        // Replaying P1's saved intent into the running activity counts as opening that push, so
        // both counters fall to 1.
        app.controller().newIntent(first);
        assertEquals(1, badge());
        assertEquals(1, launcherBadge());

        app.tapDrawerEntry(app.activity().getString(R.string.menu_news));
        app.awaitContent(ListaNewsFragment.class);
        // Opening the news list resets the launcher badge to 0.
        assertEquals(0, launcherBadge());
        push("Promo", "promotion", "P3");
        app.controller().newIntent(first);
        // The 1 here is P3 alone: P1 was received before the reset, so opening it again does not
        // lower the count.
        assertEquals("a push from before the reset does not count down", 1, badge());
    }
}
