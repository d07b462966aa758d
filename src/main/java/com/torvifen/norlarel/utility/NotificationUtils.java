package com.torvifen.norlarel.utility;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.torvifen.norlarel.R;

public class NotificationUtils {
    /**
     * On API 26+ this channel must be registered before a notification is posted to it.
     */
    public static final String CHANNEL_ID_NOTIFICATIONS = "main_channel";

    private NotificationUtils() {}

    /**
     * Repeated calls with the same id reuse the existing channel, so this can run at every start.
     * The name and description come from string resources.
     */
    public static void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        // Prepare channel data
        final CharSequence name = context.getString(R.string.notification_channel_name);
        final String description = context.getString(R.string.notification_channel_description);
        final int importance = NotificationManager.IMPORTANCE_DEFAULT;

        // Create channel
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID_NOTIFICATIONS, name, importance);
        channel.setDescription(description);

        // Register the channel with the system; you can't change the importance
        // or other notification behaviors after this
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }
}
