/*
 * Drives RatingManager through onRatingEvent against a SharedPreferences file that is cleared
 * before each test, and counts every statusSubject emission as one prompt. A new manager on the
 * same preferences picks up the stored counts, so the thresholds follow totals kept across
 * instances. The second test moves the stored start of the yearly window back to show the
 * three-prompt cap lifting.
 */
package app.rating;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import app.rating.model.RatingEvent;

/** The rate-the-app prompt: asked after 5 qualifying actions, at most 3 times a year, counts kept across restarts. */
@RunWith(RobolectricTestRunner.class)
public class RatingManagerTest {

    private SharedPreferences prefs;
    private int prompts;

    @Before
    public void setUp() {
        // Robolectric supplies a working preferences file, and commit() clears it synchronously,
        // so no counts carry over from an earlier test.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("rating-test", Context.MODE_PRIVATE);
        prefs.edit().clear().commit();
    }

    private RatingManager manager() {
        RatingManager manager = new RatingManager(prefs);
        // Every emission counts as a prompt, whatever its status value. JUnit 4 creates a new test
        // instance for each test method, so prompts starts at zero each time.
        manager.statusSubject.subscribe(status -> prompts++);
        return manager;
    }

    private static void actions(RatingManager manager, int count) {
        for (int i = 0; i < count; i++) {
            manager.onRatingEvent(RatingEvent.RATING_EVENT_QUALIFYING_ACTION_OCCURRED);
        }
    }

    @Test
    public void fiveQualifyingActionsAskForARatingAndCountsSurviveARestart() {
        RatingManager manager = manager();
        actions(manager, 3);
        assertEquals(0, prompts);

        // A second manager on the same preferences continues from the stored 3 actions, so one
        // more makes 4 and the next one makes 5 and prompts.
        manager = manager();
        actions(manager, 1);
        assertEquals(0, prompts);
        actions(manager, 1);
        assertEquals(1, prompts);

        // once prompted, five new actions are needed
        manager.onRatingEvent(RatingEvent.RATING_EVENT_USER_PROMPTED);
        actions(manager, 4);
        assertEquals(1, prompts);
        actions(manager, 1);
        assertEquals(2, prompts);
    }

    @Test
    public void threePromptsAYearAtMost() {
        RatingManager manager = manager();
        for (int i = 0; i < 3; i++) {
            actions(manager, 5);
            manager.onRatingEvent(RatingEvent.RATING_EVENT_USER_PROMPTED);
        }
        assertEquals(3, prompts);
        // Ten more actions, worth two thresholds, emit nothing once three prompts fall inside the
        // window.
        actions(manager, 10);
        assertEquals(3, prompts);

        // a first prompt more than a year ago opens a new window; the actions since then already count
        long longAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(367);
        // Writes the window-start key directly as a millisecond string from 367 days ago, which is
        // more than a year back.
        prefs.edit().putString("com.dortevik.ratings.prefs.start_date", String.valueOf(longAgo)).commit();
        manager = manager();
        actions(manager, 1);
        assertEquals(4, prompts);
        // requestCountTotal reads 0 after the window reset, even though the fourth prompt was just
        // emitted.
        assertEquals(0, manager.data.requestCountTotal);
    }
}
