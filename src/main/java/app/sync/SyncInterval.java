package app.sync;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.dortevik.firstunited.R;

/**
 * How often the accounts are synced in the background (balance widget, shortcuts). The first
 * constant, DISABLED, schedules nothing; the value is what the settings list stores.
 */
public enum SyncInterval {
    DISABLED("0", "Off", 0),
    FIFTEEN_MINUTES("900", "Every 15 minutes", 15 * 60),
    THIRTY_MINUTES("1800", "Every 30 minutes", 30 * 60),
    HOURLY("3600", "Every hour", 60 * 60),
    FOUR_HOURS("14400", "Every 4 hours", 4 * 60 * 60),
    TWELVE_HOURS("43200", "Every 12 hours", 12 * 60 * 60),
    DAILY("86400", "Once a day", 24 * 60 * 60);

    private final String value;
    private final String label;
    private final long delaySeconds;

    SyncInterval(String value, String label, long delaySeconds) {
        this.value = value;
        this.label = label;
        this.delaySeconds = delaySeconds;
    }

    /** The value stored in the settings. */
    public String getValue() {
        return value;
    }

    /** The text shown in the settings list. */
    public String getLabel() {
        return label;
    }

    /** The time between two syncs, in seconds (0 for DISABLED). */
    public long getDelay() {
        return delaySeconds;
    }

    /** The interval with that stored value; DISABLED for null or an unknown value. */
    public static SyncInterval fromValue(String value) {
        for (SyncInterval interval : values()) {
            if (interval.value.equals(value)) {
                return interval;
            }
        }
        return DISABLED;
    }

    /** The interval the user picked in the settings; DISABLED when none was picked. */
    public static SyncInterval getCurrent(Context context) {
        return fromValue(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.preference_key_sync_interval), null));
    }
}
