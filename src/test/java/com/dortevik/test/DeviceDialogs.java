/*
 * Stands in for Activity.showDialog with id and arguments: it asks the activity's two-argument
 * onCreateDialog for a dialog once per id, keeps it, then runs onPrepareDialog and shows it on
 * each call.
 */
package com.dortevik.test;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the device's Activity.showDialog, as a phone does it: Robolectric's ShadowActivity calls the one-argument
 * onCreateDialog, which the app does not override, so no dialog of showDialog(id) would show.
 */
@Implements(Activity.class)
public class DeviceDialogs extends ShadowActivity {
    /**
     * One dialog per id for this activity, so a repeated showDialog(id) reuses it instead of
     * creating another.
     */
    private final Map<Integer, Dialog> dialogs = new HashMap<>();

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        try {
            Dialog dialog = dialogs.get(id);
            if (dialog == null) {
                // Reflection reaches the protected method, and invoke still runs the app's
                // override.
                Method create = Activity.class.getDeclaredMethod("onCreateDialog", int.class, Bundle.class);
                create.setAccessible(true);
                dialog = (Dialog) create.invoke(realActivity, id, args);
                // Nothing is cached on null, so a later call asks again.
                if (dialog == null) {
                    return false;
                }
                dialog.create();
                dialogs.put(id, dialog);
            }
            // Preparing runs on every show, including for a reused dialog.
            Method prepare = Activity.class.getDeclaredMethod("onPrepareDialog", int.class, Dialog.class, Bundle.class);
            prepare.setAccessible(true);
            prepare.invoke(realActivity, id, dialog, args);
            dialog.show();
            return true;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
