// Stand-in for the com.mhk PasscodeView library: a digit field that reports a complete PIN.
package com.mhk.android.passcodeview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

public class PasscodeView extends AppCompatEditText {

    /** Receives the passcode once all digits are entered. */
    public interface PasscodeEntryListener {
        void onPasscodeEntered(String passcode);
    }

    private int passcodeLength = 4;
    private PasscodeEntryListener listener;

    public PasscodeView(Context context) {
        this(context, null);
    }

    public PasscodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[] {new InputFilter.LengthFilter(passcodeLength)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == passcodeLength && listener != null) {
                    listener.onPasscodeEntered(s.toString());
                }
            }
        });
    }

    public void setPasscodeEntryListener(PasscodeEntryListener listener) {
        this.listener = listener;
    }

    public void setPasscodeLength(int length) {
        passcodeLength = length;
        setFilters(new InputFilter[] {new InputFilter.LengthFilter(length)});
    }

    /** Clears the entered digits. */
    public void reset() {
        setText("");
    }

    /** Focuses the field and opens the keyboard. */
    public void requestToShowKeyboard() {
        requestFocus();
        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
