package app.navigation;

import app.shortcut.StatusInfo;

/**
 * A screen that refreshes its content when a call reports new server data; both events reach
 * {@link #onResult(StatusInfo)} unless the screen handles them itself.
 */
public interface FragmentHost extends ResultListener {

    /** The activity asks for a refresh. */
    default void updateSami(StatusInfo data) {
        onResult(data);
    }

    /** A call finished with the given refresh hints. */
    default void processData(StatusInfo data) {
        onResult(data);
    }
}
