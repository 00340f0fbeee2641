package app.banking.ui.notifications.status;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * Whether the user lets the app post notifications.
 */
public enum NotificationStatus {
    ENABLED,
    DISABLED;

    public static NotificationStatus fromContext(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled() ? ENABLED : DISABLED;
    }
}
