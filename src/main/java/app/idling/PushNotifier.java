/*
 * Posts one auto-cancelling notification on the app's default channel. The given intent is wrapped
 * in an immutable PendingIntent that starts an activity when the notification is tapped.
 */
package app.idling;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.dortevik.firstunited.R;

/**
 * Posts a notification that opens the given intent when tapped.
 */
public class PushNotifier {

    public final Context context;

    public PushNotifier(Context context) {
        this.context = context;
    }

    public void showNotification(String title, String text, Intent intent) {
        // Masking keeps the low 31 bits of the clock, so the id is never negative. The id is also
        // the PendingIntent request code, so notifications posted in different milliseconds keep
        // separate intents instead of FLAG_UPDATE_CURRENT overwriting one.
        final int notificationId = (int) (System.currentTimeMillis() & 0x7fffffff);
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                context.getString(R.string.default_notification_channel_id))
                .setSmallIcon(R.drawable.touchid_fingerprint_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(notificationId, builder.build());
        }
    }
}
