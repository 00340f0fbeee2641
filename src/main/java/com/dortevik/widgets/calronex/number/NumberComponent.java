/*
 * Provides a form row for whole-number entry built around a TextInputLayout. It keeps the label,
 * the enabled flag and the typed text in the fragment's arguments bundle, so they outlast the
 * view. Setters write the bundle first and update the widgets only when the view exists, and
 * onCreateView reads the same keys back into freshly inflated widgets. An internal text watcher
 * keeps the stored text, the left icon and the error display in step with typing, and getValue
 * turns the live or stored text into an Integer by dropping every non-digit character.
 * inputFilters and textWatchers are only attached in onCreateView, so they must be filled before
 * it runs.
 */
package com.dortevik.widgets.calronex.number;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.firstunited.R;

import app.resources.ResourceResolver;
import app.calronex.row.FormRow;
import app.calronex.row.FormRowFragment;
import app.calronex.row.RowType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NumberComponent extends FormRowFragment {

    /**
     * Reports a missing number without blocking: isInvalid is true only for a null value, which
     * getValue returns for a blank field, and showError puts the row's label text into the
     * layout's error slot.
     */
    public final FormRow.Validator<Number, TextInputLayout> validator = new FormRow.Validator<Number, TextInputLayout>() {
        @SuppressWarnings("WeakerAccess")
        @Override
        public void showError(TextInputLayout view) {
            view.setError(getLabel());
        }

        @Override
        public boolean isBlocking() {
            return false;
        }

        @Override
        public boolean isInvalid(Number value) {
            return value == null;
        }
    };

    /**
     * Applied in onCreateView as one array that replaces the edit text's filters; an empty list
     * leaves the layout's own filters in place.
     */
    public List<InputFilter> inputFilters = new ArrayList<>();

    /**
     * Attached in onCreateView after the internal watcher, so on each change these run after the
     * stored text and the icon have been updated.
     */
    public List<TextWatcher> textWatchers = new ArrayList<>();

    public RowType entryType;

    public TextInputLayout layoutWrapper;

    public ImageView leftIcon;

    public EditText editText;

    @Override
    public void setWidgetLabel(String text) {

        // getArguments must be non-null here; the stored label becomes the hint again whenever the
        // view is recreated.
        getArguments().putString("widget_label", text);
        if (layoutWrapper != null) {
            layoutWrapper.setHint(text);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.io_form_widget_number, container, false);
        entryType = (RowType) getArguments().getSerializable("entry_type");
        leftIcon = v.findViewById(R.id.left_icon);
        // Both BLANK and a missing entry type leave the icon as inflated; any other type shows it
        // in its inactive form until text exists.
        if (entryType != RowType.BLANK) {
            // Apply inactive icons
            if (null != entryType) {
                leftIcon.setVisibility(View.VISIBLE);
                entryType.applyInactiveIcon(this.leftIcon);
            }
        }

        layoutWrapper = v.findViewById(R.id.layout_wrapper);
        editText = layoutWrapper.getEditText();

        final boolean enabled = getArguments().getBoolean("enabled", true);
        editText.setEnabled(enabled);

        // Restore previously entered text
        if(null != getArguments().getString("user_text")) {
            // The internal watcher is added only further down, so restoring the text does not fire
            // it; the active icon is therefore applied here by hand for a non-empty value.
            editText.setText(getArguments().getString("user_text"));
            if (editText.getText().length() > 0 && entryType != null) {
                entryType.applyActiveIcon(this.leftIcon);
            }
        }

        layoutWrapper.setHintTextAppearance(R.style.CalroNexTextStyle);
        editText.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_io_form_value_text_color_txt));
        editText.setHintTextColor(ResourceResolver.instance.getColor2(R.string.alias_io_form_value_text_color_txt));
        layoutWrapper.setHint(getArguments().getString("widget_label"));

        // Runs on every edit, including setText calls: it clears any shown error, switches the
        // icon between active and inactive by whether text remains, and mirrors the text into the
        // arguments so it survives view recreation.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Clear error
                layoutWrapper.setError(null);
                layoutWrapper.setErrorEnabled(false);

                if (entryType != null) {
                    if (s.length() > 0) {
                        entryType.applyActiveIcon(leftIcon);
                    } else {
                        entryType.applyInactiveIcon(leftIcon);
                    }
                }

                getArguments().putString("user_text", s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        if (inputFilters.size() > 0) {
            editText.setFilters(inputFilters.toArray(new InputFilter[inputFilters.size()]));
        }

        for (TextWatcher watcher : textWatchers) {
            editText.addTextChangedListener(watcher);
        }

        final View separatorView = v.findViewById(R.id.l_separator);
        if (separatorView != null) {
            separatorView.setBackgroundDrawable(new ColorDrawable(ResourceResolver.instance.getColor2(R.string.alias_io_form_separator_color_txt)));
        }

        return v;
    }

    @Override
    public String getDefaultLabel() {
        return ResourceResolver.instance.getTextValue(R.string.alias_io_form_required_field_error_message_txt);
    }

    @Override
    public View getErrorView() {
        return layoutWrapper;
    }

    /**
     * Returns null only before onCreateView has set editText; getValue then falls back to the text
     * stored in the arguments.
     */
    public String getText() {

        if (editText == null) {
            return null;
        }

        return editText.getText().toString();
    }

    /**
     * A null number clears the field; otherwise the number's String.valueOf form becomes the text.
     */
    public void setValue(Number value) {

        String text = value == null ? null : String.valueOf(value);
        setText(text);
    }

    /**
     * The flag is kept in the arguments so a recreated view reads it back in onCreateView, where
     * the default is enabled.
     */
    public void setEnabled2(boolean enabled) {

        getArguments().putBoolean("enabled", enabled);
        if (editText != null) {
            editText.setEnabled(enabled);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setValue(Serializable value) {
        setValue((Number) value);
    }

    @Override
    public Number getTypedValue() {
        return getValue();
    }

    /**
     * Prefers the live text and otherwise uses the stored text; null or empty gives null. Every
     * non-digit is stripped before parsing, so "1,250" becomes 1250.
     */
    @Override
    public Number getValue() {

        String text = getText();
        if (text == null) {
            text = getArguments().getString("user_text");
        }
        if (text == null || text.isEmpty()) {
            return null;
        }

        return Integer.valueOf(text.replaceAll("\\D+", ""));
    }

    /**
     * Stores the text in the arguments first, so a call made before the view exists is shown once
     * onCreateView restores it; with a view, setText also fires the internal watcher, which stores
     * the same text again.
     */
    public void setText(CharSequence text) {

        getArguments().putString("user_text", text == null ? null : text.toString());
        if (editText != null) {
            editText.setText(text);
            if (entryType == null) {
                return;
            }
            if (text != null && text.length() > 0) {
                entryType.applyActiveIcon(leftIcon);
            } else {
                entryType.applyInactiveIcon(leftIcon);
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setValue(Object value) {
        setValue((Number) value);
    }

    @Override
    public FormRow.Validator<Number, TextInputLayout> getValidator() {
        return validator;
    }

    /** Enables or disables the entry (same as setEnabled2). */
    public void setEnabledState(boolean enabled) {
        setEnabled2(enabled);
    }
}
