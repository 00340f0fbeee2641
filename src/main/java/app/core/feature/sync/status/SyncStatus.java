package app.core.feature.sync.status;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.dortevik.firstunited.R;

/**
 * Whether background sync is switched on in the settings.
 */
public enum SyncStatus {
    ENABLED,
    DISABLED;

    /** DISABLED until the user picks a sync interval other than the first (off) one. */
    public static SyncStatus getSyncStatus(Context context) {
        final String interval = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.preference_key_sync_interval), null);
        return interval == null || app.sync.SyncInterval.fromValue(interval).ordinal() == 0 ? DISABLED : ENABLED;
    }
}
