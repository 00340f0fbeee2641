package app.navigation;

import app.shortcut.StatusInfo;

/**
 * A screen that refreshes its content when a call reports new server data.
 */
public interface FragmentHost {

    /** The activity asks for a refresh. */
    void updateSami(StatusInfo data);

    /** A call finished with the given refresh hints. */
    void processData(StatusInfo data);
}
