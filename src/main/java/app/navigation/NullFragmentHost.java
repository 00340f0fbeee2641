package app.navigation;

import app.shortcut.StatusInfo;

/**
 * The host used while no screen is registered; it ignores the data.
 */
public class NullFragmentHost implements FragmentHost {

    @Override
    public void updateSami(StatusInfo data) {
    }

    @Override
    public void processData(StatusInfo data) {
    }
}
