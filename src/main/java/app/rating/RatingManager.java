/*
 * Tracks qualifying user actions and rating prompts, and emits a rating-needed status once enough
 * actions have happened while few prompts have been shown. The constructor loads five stored
 * values. Each onRatingEvent call mutates the one shared RatingData in place and, on paths that
 * reach the end, saves all five through RatingStorage, whose keys must match the ones read here.
 */
package app.rating;

import android.content.SharedPreferences;

import app.rating.model.RatingData;
import app.rating.model.RatingEvent;
import app.rating.model.RatingStatus;
import app.core.util.format.DateFormatter;
import app.crash.CrashReporter;

import rx.subjects.BehaviorSubject;

import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * Keeps track of rating data, and fires a status event when a rating is needed
 */
public class RatingManager implements RatingStore {

    public final BehaviorSubject<RatingStatus> statusSubject = BehaviorSubject.create();
    public final RatingData data;
    public final SharedPreferences preferences;
    public final RatingStorage storage = new RatingStorage();

    /**
     * Constructor that immediately loads previously recorded ratings data
     *
     * @param prefs preferences to use for storing rating data
     */
    public RatingManager(SharedPreferences prefs) {
        RatingData loadedData = new RatingData();
        try {
            loadedData.lastRated = prefs.getString("com.dortevik.ratings.prefs.last_rated", null);
            String startDate = prefs.getString("com.dortevik.ratings.prefs.start_date", null);
            loadedData.startDate = startDate != null ? DateFormatter.parseStorage(startDate) : null;
            loadedData.requestCountForVersion = prefs.getInt("com.dortevik.ratings.prefs.request_count_for_version", 0);
            loadedData.requestCountTotal = prefs.getInt("com.dortevik.ratings.prefs.request_count_total", 0);
            loadedData.eventCount = prefs.getInt("com.dortevik.ratings.prefs.event_count", 0);
        } catch (RuntimeException e) {
            CrashReporter.logException(e, Collections.singletonMap("Exception loadCheckPreview ", RatingStorage.class.getCanonicalName()));
        }
        data = loadedData;
        preferences = prefs;
    }

    public void onRatingEvent(RatingEvent event) {
        switch (event) {
            case RATING_EVENT_USER_PROMPTED:
                // A prompt restarts the action count and adds one request both overall and for the
                // fixed lastRated string; the start date is set only once.
                RatingData cleanupData = data;
                cleanupData.eventCount = 0;
                cleanupData.requestCountTotal++;
                cleanupData.lastRated = "8.5.34";
                cleanupData.requestCountForVersion++;
                if (cleanupData.startDate == null) cleanupData.startDate = new Date();
                storage.save(preferences, data);
                break;
            case RATING_EVENT_QUALIFYING_ACTION_OCCURRED:
                RatingData ratingData = data;
                // The count rises before the early return, but that return skips the save, so such
                // an increment stays in memory only.
                ratingData.eventCount++;
                String lastRated = ratingData.lastRated;
                if (lastRated != null && lastRated.equals("8.5.34")
                        && data.requestCountForVersion >= Integer.MAX_VALUE) return;

                // A different version was rated -- clear request count and last rated
                if (lastRated != null && !lastRated.equals("8.5.34")) {
                    data.lastRated = null;
                    data.requestCountForVersion = 0;
                }

                // Has user not been asked longer than a year -- clear start date and request count
                long daysDiff;
                if (data.startDate == null) {
                    // A missing start date counts as older than a year, so the total request count
                    // is cleared. TimeUnit truncates: 365 days and 23 hours gives 365, which does
                    // not clear it.
                    daysDiff = Integer.MAX_VALUE;
                } else {
                    long diffMilliseconds = (new Date()).getTime() - data.startDate.getTime();
                    daysDiff = TimeUnit.DAYS.convert(diffMilliseconds, TimeUnit.MILLISECONDS);
                }

                if (daysDiff > 365L) {
                    data.startDate = null;
                    data.requestCountTotal = 0;
                }

                // Is the user under the rating request threshold and past the app event threshold
                if (data.requestCountTotal < 3 && data.eventCount >= 5) {
                    // This fires once eventCount reaches 5 with fewer than 3 requests counted, for
                    // example on the fifth action after a prompt. Since only a prompt resets
                    // eventCount, each further qualifying action fires again while those
                    // conditions hold.
                    statusSubject.onNext(RatingStatus.STATUS_RATING_NEEDED);
                }

                storage.save(preferences, data);
                break;
        }
    }
}
