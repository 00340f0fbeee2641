package app.navigation;

import app.shortcut.StatusInfo;

/**
 * The host used while no screen is registered; it ignores the data.
 */
public class NullFragmentHost implements FragmentHost {

    @Override
    public void onResult(StatusInfo data) {
    }
}
