package app.idling;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import app.resources.ResourceResolver;

/**
 * The application context as the non-UI code reaches it, with the process-wide resolver and HTTP
 * settings. {@link #context} is set by App.onCreate; until then there is no instance.
 */
public class AppContext extends ContextWrapper {

    /** The application context. */
    public static Context context;

    private static AppContext instance;

    /** The resolver of the app's content, set when the resolver is created. */
    public ResourceResolver resourceResolver;

    /** HTTP settings, e.g. the int "https_read_timeout" in milliseconds. */
    public Bundle httpConfig = new Bundle();

    public AppContext(Context base) {
        super(base);
    }

    /** The instance for the current application context; null before App.onCreate set it. */
    public static synchronized AppContext getInstance() {
        if (context == null) {
            return null;
        }
        if (instance == null || instance.getBaseContext() != context) {
            // The resolver is process-wide (ResourceResolver.instance) and outlives a new application context.
            ResourceResolver resolver = instance == null ? null : instance.resourceResolver;
            instance = new AppContext(context);
            instance.resourceResolver = resolver;
        }
        return instance;
    }

    public static AppContext get() {
        return getInstance();
    }
}
