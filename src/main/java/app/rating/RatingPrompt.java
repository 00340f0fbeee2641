/*
 * Shows a confirm dialog asking the user to rate the app, but only when the current activity is a
 * BaseActivity; otherwise it does nothing. A positive answer both opens the app's store page and
 * emits a user-prompted event on eventSubject, which the presenter forwards to the manager. Other
 * answers emit nothing, so the manager's counters stay as they were.
 */
package app.rating;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import androidx.fragment.app.FragmentManager;

import app.tracking.ActivityTracker;
import app.rating.model.RatingEvent;
import app.resources.ResourceResolver;
import app.dialog.ConfirmDialog;
import app.dialog.ConfirmDialogBuilder;
import app.navigation.BaseActivity;

import rx.subjects.PublishSubject;

public class RatingPrompt implements RatingPromptContract {
    public ConfirmDialog dialog;
    /**
     * A publish subject delivers only to current subscribers, so events emitted before a
     * subscription are not replayed.
     */
    public final PublishSubject<RatingEvent> eventSubject = PublishSubject.create();

    public void showRatingDialog() {
        final Activity activity = ActivityTracker.getInstance().currentActivity.get();
        if (activity instanceof BaseActivity) {
            final BaseActivity fragmentActivity = (BaseActivity) activity;
            FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
            ConfirmDialogBuilder dialogBuilder = new ConfirmDialogBuilder();
            dialogBuilder.cancelable = true;
            dialogBuilder.fullWidth = true;

            // Set the dialog settings
            dialogBuilder.title = String.format(ResourceResolver.instance.getTextValue(R.string.alias_ratemyapp_alert_title_txt), fragmentActivity.getResources().getString(R.string.app_name));
            dialogBuilder.message = ResourceResolver.instance.getTextValue(R.string.alias_ratemyapp_alert_message_txt);
            dialogBuilder.positiveText = ResourceResolver.instance.getTextValue(R.string.alias_ratemyapp_alert_button_positive_txt);
            dialogBuilder.negativeText = ResourceResolver.instance.getTextValue(R.string.alias_ratemyapp_alert_button_negative_txt);

            // Show the dialog
            dialog = ConfirmDialog.show(fragmentManager, "com.dortevik.app.rateapp.DIALOG", dialogBuilder);
            // The first handler opens the store listing for this app's own package name. It listens
            // to the dialog's results directly: a registration through results() below ends the
            // dialog's earlier registrations.
            dialog.resultRelay.subscribe(result -> {
                switch (result) {
                    case POSITIVE:
                        // Open the Google Play store
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + App.sharedInstance.getPackageName()));
                        fragmentActivity.startActivity(goToMarket);
                        break;
                }
            });
            // Binding to the activity lifecycle ends this subscription with the activity, so no
            // event is emitted afterwards.
            dialog.results(fragmentActivity)
                    .compose(fragmentActivity.bindToLifecycle())
                    .subscribe(result -> {
                        switch (result) {
                            case POSITIVE:
                                RatingEvent ratingEvent = RatingEvent.RATING_EVENT_USER_PROMPTED;
                                eventSubject.onNext(ratingEvent);
                                break;
                        }
                    });
            // Both result handlers are registered before display is called.
            dialog.display(fragmentManager);
        }
    }
}
