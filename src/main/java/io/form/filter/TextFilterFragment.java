/*
 * Provides a filter row holding one EditTextWidget. initWidgets adds or reuses the widget under
 * the "text_field" tag with an empty label and a BLANK entry type. restoreValues turns off its
 * floating hint. Values pass through a single FilterValue kept by the row.
 */
package io.form.filter;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.firstunited.R;

import app.core.data.model.filter.FilterValue;
import app.calronex.row.RowType;
import calronex.widget.EditTextWidget;

/**
 * A fragment to represent a single editable text field
 * within the filter dialog.
 */
public class TextFilterFragment extends BaseFilterFragment {
    /**
     * The text field widget.
     */
    public EditTextWidget textField;

    /**
     * Shared result object: getValue writes the typed text into it and returns it, so a result
     * held from an earlier call reflects later reads.
     */
    public final FilterValue value = new FilterValue();

    /**
     * Copies the string rather than keeping the caller's object, and needs textField to be set by
     * initWidgets first.
     */
    public void setValue(final FilterValue value) {
        this.value.value = value.value;
        textField.setText(value.value);
    }

    @Override
    public FilterValue getValue() {
        value.value = textField.getTypedValue();
        return value;
    }

    @Override
    public View getErrorView() {
        return textField.layout;
    }

    @Override
    public void initWidgets() {
        /*
         * Value Layout.
         */
        final RowType entryType = RowType.BLANK;


        // An existing widget under this tag is reused, and the tag is recorded only for a new one.
        textField = (EditTextWidget) getChildFragmentManager().findFragmentByTag("text_field");

        if (textField == null) {
            fragmentTags.add("text_field");
            textField = new EditTextWidget();
            final Bundle arguments = new Bundle();
            arguments.putString("widget_label", "");
            arguments.putSerializable("entry_type", entryType);
            textField.setArguments(arguments);
            FragmentTransaction transaction5 = getChildFragmentManager().beginTransaction();
            transaction5.add(entryRows.getId(), textField, "text_field");
            transaction5.commit();
        }

        activeFragment = textField;
    }

    public static TextFilterFragment newInstance(final String label) {
        final Bundle arguments = new Bundle();
        arguments.putString("label", label);

        final TextFilterFragment fragment = new TextFilterFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void restoreValues(final boolean isAdded) {
        // Needs the text field's view to exist, since the hint is switched off on its
        // layout_wrapper.
        final TextInputLayout layout = (TextInputLayout) textField.getView().findViewById(R.id.layout_wrapper);
        layout.setHintEnabled(false);
    }

    @Override
    public void setValue(final Object value) {
        // The Object overload casts to FilterValue, so a value of any other type fails with
        // ClassCastException.
        setValue((FilterValue) value);
    }
}
