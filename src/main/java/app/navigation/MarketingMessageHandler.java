package app.navigation;

import android.app.Activity;

/**
 * Opens marketing messages from the activity that holds it.
 */
public class MarketingMessageHandler {

    public final Activity activity;

    public MarketingMessageHandler(Activity activity) {
        this.activity = activity;
    }
}
