/*
 * Only onTextChanged acts: once this watcher is added to the layout's EditText, any edit removes a
 * shown error message, while the before and after callbacks do nothing.
 */
package app.core.ui.watchers;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Clears the error shown on a TextInputLayout as soon as the user edits its text.
 */
public class InputLayoutWatcher implements TextWatcher {

    public final TextInputLayout inputLayout;

    public InputLayoutWatcher(TextInputLayout inputLayout) {
        this.inputLayout = inputLayout;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A null layout is tolerated, and checking getError first avoids calling setError on every
        // keystroke once no error is shown.
        if (inputLayout != null && inputLayout.getError() != null) {
            inputLayout.setError(null);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
