/*
 * Connects the manager and the prompt: a rating-needed status schedules the dialog two seconds
 * later, and prompt events are passed back to the manager. The two arguments must be a
 * RatingManager and a RatingPrompt, or the casts throw.
 */
package app.rating;

import android.os.Handler;

public class RatingPresenter {
    public final RatingPromptContract prompt;
    public final RatingStore manager;

    public RatingPresenter(RatingStore manager, RatingPromptContract prompt) {
        this.manager = manager;
        this.prompt = prompt;

        ((RatingManager) this.manager).statusSubject.subscribe(status -> {
            switch (status) {
                case STATUS_RATING_NEEDED:
                    // Show the prompt after a short delay
                    new Handler().postDelayed(((RatingPrompt) this.prompt)::showRatingDialog, 2000L);
                    break;
            }
        });

        ((RatingPrompt) this.prompt).eventSubject.subscribe(event -> ((RatingManager) this.manager).onRatingEvent(event));
    }
}
