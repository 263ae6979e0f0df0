/*
 * Posts a notification that opens the caller's intent when tapped. Each createNotification call
 * registers the receipts channel on Android 8.0 and later, wraps the intent in an immutable
 * PendingIntent, and posts a notification that clears itself once tapped. The context given to the
 * constructor is kept for all of these steps.
 */
package com.draveza.utility;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.draveza.R;

/**
 * Posts a notification that opens the given intent when tapped (e.g. a saved PDF receipt).
 */
public class NotificationHelper {
    private static final String CHANNEL_ID = "draveza_receipts";
    private static final String CHANNEL_NAME = "Payment receipts";

    private final Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    public void createNotification(String title, String text, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; creating one whose id is already registered adds no
        // second channel, so repeating this on every call does no harm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        // Each notification gets its own id, so a second receipt does not replace the first
        int notificationId = (int) (System.currentTimeMillis() & 0x7fffffff);
        // The notification id doubles as the request code, so each call gets its own
        // PendingIntent; a shared code would let FLAG_UPDATE_CURRENT fold them into one intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true);
        notificationManager.notify(notificationId, builder.build());
    }
}
