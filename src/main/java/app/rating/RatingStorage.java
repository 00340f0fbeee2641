/*
 * Writes the five rating values to preferences under the keys RatingManager's constructor reads,
 * with the start date in the storage date format that the constructor parses back.
 */
package app.rating;

import android.content.SharedPreferences;

import app.rating.model.RatingData;
import app.core.util.format.DateFormatter;

public class RatingStorage {
    public void save(SharedPreferences prefs, RatingData data) {
        String dateStr = null;
        if (data.startDate != null) {
            dateStr = DateFormatter.formatStorage(data.startDate);
        }

        // A null string value removes its key, and apply writes to disk in the background.
        prefs.edit()
                .putString("com.dortevik.ratings.prefs.last_rated", data.lastRated)
                .putString("com.dortevik.ratings.prefs.start_date", dateStr)
                .putInt("com.dortevik.ratings.prefs.request_count_for_version", data.requestCountForVersion)
                .putInt("com.dortevik.ratings.prefs.request_count_total", data.requestCountTotal)
                .putInt("com.dortevik.ratings.prefs.event_count", data.eventCount)
                .apply();
    }
}
