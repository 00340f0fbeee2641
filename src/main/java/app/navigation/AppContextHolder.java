package app.navigation;

import android.content.Context;

/**
 * Convenience class that holds an application context.
 */
public class AppContextHolder implements ContextProvider {

    /**
     * Data member to hold our current application context.
     */
    public final Context context;

    /**
     * Construct a holder and associate a context to it.
     *
     * @param context The context to associate with the helper.
     */
    public AppContextHolder(final Context context) {
        // Kept as passed. Nothing converts it to the application context, so an activity passed in
        // stays referenced.
        this.context = context;
    }

}
