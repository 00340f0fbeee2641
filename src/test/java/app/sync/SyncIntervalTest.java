/*
 * Checks that SyncInterval.getCurrent reads the sync-interval preference string, stored under a
 * key taken from the app's string resources. It maps that string through fromValue and falls back
 * to DISABLED when nothing is stored or the value is unknown. Each interval's value string must
 * round-trip through fromValue and parse to the same number as its delay.
 */
package app.sync;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.dortevik.firstunited.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Personalize: the background sync interval the user picked, as stored by the settings list. */
@RunWith(RobolectricTestRunner.class)
public class SyncIntervalTest {

    @Test
    public void storedValueChoosesTheInterval() {
        Context context = RuntimeEnvironment.getApplication();
        String key = context.getString(R.string.preference_key_sync_interval);
        // Nothing picked: no sync (the first interval, which schedules no work).
        assertEquals(SyncInterval.DISABLED, SyncInterval.getCurrent(context));
        assertEquals(0, SyncInterval.DISABLED.ordinal());

        // commit writes synchronously, so the next getCurrent already sees "3600" and maps it to
        // HOURLY with a delay of 3600.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, "3600").commit();
        assertEquals(SyncInterval.HOURLY, SyncInterval.getCurrent(context));
        assertEquals(3600, SyncInterval.getCurrent(context).getDelay());

        // "7" matches no interval, and the lookup falls back to DISABLED instead of failing.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, "7").commit();
        assertEquals(SyncInterval.DISABLED, SyncInterval.getCurrent(context));

        // The loop covers every constant, so any new interval must have a value string that parses
        // to exactly its delay.
        for (SyncInterval interval : SyncInterval.values()) {
            assertEquals(interval, SyncInterval.fromValue(interval.getValue()));
            assertEquals(Long.parseLong(interval.getValue()), interval.getDelay());
        }
    }
}
