package app.calronex.watchers;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CheckBox;

import app.dorvonor.DorvoNorDialog;

/**
 * Keeps a text banking checkbox usable only while its phone number field holds a number: an empty
 * number disables the checkbox, any text enables it. The check state itself is left to the
 * checkbox's listener (unchecking clears the number and saves).
 */
public class CheckBoxSyncWatcher implements TextWatcher {

    public final DorvoNorDialog dialog;
    public final CheckBox checkBox;
    /** 1 for the primary number, 2 for the secondary one. */
    public final int phoneIndex;

    public CheckBoxSyncWatcher(DorvoNorDialog dialog, CheckBox checkBox, int phoneIndex) {
        this.dialog = dialog;
        this.checkBox = checkBox;
        this.phoneIndex = phoneIndex;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean hasNumber = s != null && s.toString().trim().length() != 0;
        // A checked box stays usable, so the user can still switch the number off.
        checkBox.setEnabled(hasNumber || checkBox.isChecked());
    }
}
