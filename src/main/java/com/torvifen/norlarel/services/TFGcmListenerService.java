/*
 * Receives GCM push messages and reads the title, message and entity fields from the data bundle.
 * When a user is signed in, it raises the launcher badge count. It then posts a notification whose
 * tap opens MainActivity with those same fields as extras. The key constants serve as both bundle
 * keys and intent extra names, so MainActivity reads them under the same names.
 */
package com.torvifen.norlarel.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.github.arturogutierrez.Badges;
import com.github.arturogutierrez.BadgesNotSupportedException;
import com.google.android.gms.gcm.GcmListenerService;
import com.orhanobut.logger.Logger;
import com.torvifen.norlarel.App;
import com.torvifen.norlarel.R;
import com.torvifen.norlarel.activity.MainActivity;
import com.torvifen.norlarel.utility.UserPreferenceManager;

import java.util.Random;

public class TFGcmListenerService extends GcmListenerService
{
    // Parameters keys
    public static final String EXTRA_TITLE      = "title";
    public static final String EXTRA_MESSAGE    = "message";
    public static final String EXTRA_ENTITY_ID = "entityId";
    public static final String EXTRA_ENTITY_NAME = "entityName";
    /**
     * Not read from the message; it is set locally when the intent is built.
     */
    public static final String EXTRA_TIMESTAMP = "timestamp";

    /** Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param bundle Data bundle containing message data as key/value pairs.
     */
    @Override
    public void onMessageReceived(String from, Bundle bundle)
    {
        // A missing key gives null, and that null flows unchanged into the notification and the
        // extras.
        final String title      = bundle.getString(EXTRA_TITLE);
        final String message    = bundle.getString(EXTRA_MESSAGE);
        final String entityId   = bundle.getString(EXTRA_ENTITY_ID);
        final String entityName = bundle.getString(EXTRA_ENTITY_NAME);
        
        Logger.d("TFGcmListenerService - From: " + from);
        Logger.d("TFGcmListenerService - Message: " + message);
        Logger.d("TFGcmListenerService - entityId: " + entityId);
        Logger.d("TFGcmListenerService - entityName: " + entityName);

        // change icon badge if app is authenticated
        if (App.isAuthenticated())
            updateBadgeCounter();

        sendNotification(title, message, entityId, entityName);
    }

    private void updateBadgeCounter()
    {
        // The stored count is raised before the badge call, so it keeps growing even where badges
        // are unsupported.
        UserPreferenceManager.getInstance().increaseBadgePushNotificationCount();
        try
        {
            Badges.setBadge(this, UserPreferenceManager.getInstance().getBadgePushNotificationCount());
        }
        catch (BadgesNotSupportedException badgesNotSupportedException)
        {
            badgesNotSupportedException.printStackTrace();
        }
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param title Notification title.
     * @param message GCM message received.
     */
    private void sendNotification(String title, String message, String entityId, String entityName)
    {
        // Clear-top together with single-top reuses a running MainActivity at the top of the
        // stack, which then gets the extras through onNewIntent instead of being recreated.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent. FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_ENTITY_ID, entityId);
        intent.putExtra(EXTRA_ENTITY_NAME, entityName);
        // Boot-relative milliseconds, which clock changes do not affect.
        intent.putExtra(EXTRA_TIMESTAMP, SystemClock.elapsedRealtime());

        // A random request code keeps each pending intent distinct, so a new notification does not
        // reuse an earlier one's extras, and FLAG_ONE_SHOT lets it fire once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt() /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "main_channel");

        // From Lollipop on, the small icon is tinted with an accent colour; older versions use an
        // icon that is already coloured.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.ico_notification);
            notificationBuilder.setColor(Color.parseColor("#f7960b"));
        } else
            notificationBuilder.setSmallIcon(R.drawable.ico_notification_orange);

        notificationBuilder.setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The tag joins title, message, entity name and entity id, always with id 0. An identical
        // push replaces its earlier notification, while a push that differs in any part is shown
        // next to it. For example, title A, message B, name C and id 7 give the tag A-B-C-7, and a
        // null part shows up as null.
        notificationManager.notify(String.format("%1$s-%2$s-%3$s-%4$s", title, message, entityName, entityId), 0, notificationBuilder.build());
    }
}
