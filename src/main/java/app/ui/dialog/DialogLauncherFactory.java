package app.ui.dialog;

import androidx.fragment.app.Fragment;

/**
 * Makes the dialog launcher of a fragment, which shows the dialogs its DialogType builds and
 * delivers their results back to it.
 */
public final class DialogLauncherFactory {

    private DialogLauncherFactory() {
    }

    public static <T extends DialogRouter.DialogType, F> DialogLauncher<T, F> create(F fragment) {
        return DialogLauncher.forContext(fragment);
    }
}
