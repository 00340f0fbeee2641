/*
 * Shows a chosen date as read-only text in a TextInputLayout row. setValue and setDate store the
 * Date under "payload" in the fragment's arguments, and getValue reads it back through the
 * inherited getPayload. The shown text is kept under "text" so onCreateView can restore it. The
 * field takes no focus: while the row is enabled, taps on it or on its end icon go to each
 * listener in clickListeners, and showDatePicker opens a DeliveryCalendarDialog whose pick goes
 * through setValue. requiredValidator flags a null date. The text and the enabled state are stored
 * in arguments before any view exists and are applied when onCreateView runs.
 */
package com.dortevik.widgets.calronex.button;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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

import app.calendar.dialog.DeliveryCalendarDialog;
import app.calronex.row.FormRow;
import app.calronex.row.FormRowFragment;
import app.calronex.row.RowType;
import app.resources.ResourceResolver;
import app.core.data.model.calendar.CalendarArgs;
import app.core.data.model.calendar.DeliveryOption;
import app.core.util.format.DateFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Form row that lets the user pick a date.
 */
public class DateComponent extends FormRowFragment<Date, TextInputLayout> {

    public ImageView leftIcon;
    public EditText textField;
    /** The text field (same as textField), once the view exists. */
    public EditText editText;
    public TextInputLayout inputLayout;
    public RowType entryType;

    @Override
    public String getDefaultLabel() {
        return ResourceResolver.instance.getTextValue(
                R.string.alias_io_form_required_field_error_message_txt);
    }

    /**
     * Returns the view presented when an error is to be shown for this specific
     * row.
     * 
     * @return Row error view.
     */
    @Override
    public TextInputLayout getErrorView() {
        return this.inputLayout;
    }

    /**
     * Returns the value that this row represents.
     * 
     * @return Value stored into this row (payload).
     */
    @Override
    public Date getTypedValue() {
        // This, getValue and the getters at the end of the class all end in the inherited
        // getPayload.
        return getValue();
    }

    @Override
    public Date getValue() {
        return getPayload();
    }

    /**
     * Sets the payload for this row.
     * 
     * @param date Payload to set.
     */
    public void setDate(final Date date) {
        // The arguments must already be set. The date is stored and the text updated even before
        // the view exists, because setText keeps the text in the arguments.
        this.getArguments().putSerializable("payload", date);
        this.setText(date == null ? ResourceResolver.instance.getTextValue(
            R.string.alias_io_form_select_date_label_txt) : DateFormatter.formatDate(date));
    }
    
    @Override
    public void setValue(Date date) {
        // This does the same as setDate. A null date shows the select-date label rather than an
        // empty field.
        this.getArguments().putSerializable("payload", date);
        this.setText(date == null ? ResourceResolver.instance.getTextValue(
            R.string.alias_io_form_select_date_label_txt) : DateFormatter.formatDate(date));
    }
    
    public void showDatePicker(final CalendarArgs args, final DeliveryCalendarDialog.DateSelectedListener listener) {
        final DeliveryCalendarDialog dialog = new DeliveryCalendarDialog();
        // A null args falls back to a default CalendarArgs.
        final CalendarArgs rDialogArgs = (args == null) ? new CalendarArgs() : args;
        dialog.setArguments(rDialogArgs.toBundle());
        // The picked date is stored and shown first, then the caller's listener is told. listener
        // must be non-null, because it is called every time.
        dialog.dateSelectedListener = (date) -> {
            setValue(date);
            listener.onDateSelected(date);
        };
        // getFragmentManager needs the fragment to be attached when this runs.
        dialog.show(getFragmentManager(), DeliveryCalendarDialog.TAG);
    }
    
    public void setValueAndNotify(final DeliveryCalendarDialog.DeliveryOptionListener listener, final Date date,
            final DeliveryOption option) {
        this.setValue(date);
        // listener must be non-null, and it is told only after the new date is shown.
        listener.onDeliveryOptionSelected(date, option);
    }

    @Override
    public void setBackgroundColor2(final int color) {
        // OR-ing in 0xFF000000 forces full opacity, so 0x00336699 becomes 0xFF336699 and an alpha
        // of 0 can't make the row invisible.
        final int cSolidColor = 0xFF000000 | color;
        // The color is kept in the arguments even when there is no view yet to paint.
        getArguments().putInt("background_color", cSolidColor);
        if (getView() != null) {
            getView().setBackgroundColor(cSolidColor);
        }
    }

    public void setErrorMessage(String msg) {
        // A message sent before the view exists is dropped.
        if (null != inputLayout) {
            inputLayout.setError(msg);
        }
    }

    /**
     * This is a marker type. placeholderBackground starts as one, and onCreateView applies the
     * background only once it has been replaced with another drawable.
     */
    private class Placeholder extends ColorDrawable {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.io_form_widget_edit, container, false);
        // The arguments must be set before the view is created. A null entry_type still makes the
        // icon view visible, but with no image set.
        this.entryType = (RowType) this.getArguments().getSerializable("entry_type");
        // Get the icon view
        this.leftIcon = (ImageView) rootView.findViewById(R.id.left_icon);
        if (entryType != RowType.BLANK) {
            this.leftIcon.setVisibility(View.VISIBLE);
            if (entryType != null) {
                entryType.applyInactiveIcon(leftIcon);
            }
        }
        this.inputLayout = (TextInputLayout) rootView.findViewById(R.id.layout_wrapper);
        this.textField = this.inputLayout.getEditText();
        this.editText = this.textField;
        // This restores text kept from an earlier view or set through setText before the view
        // existed.
        if (this.getArguments().getString("text") != null) {
            this.textField.setText(this.getArguments().getString("text"));
            if (this.getArguments().getString("text").length() > 0) {
                if (entryType != null) {
                    entryType.applyActiveIcon(leftIcon);
                }
            }
        }
        // -1 means no input_type argument was given.
        if (this.getArguments().getInt("input_type", -1) != -1) {
            this.textField.setInputType(this.getArguments().getInt("input_type"));
        }
        this.textField.setCursorVisible(this.getArguments().getBoolean("cursor_visible", true));
        this.inputLayout.setCounterEnabled(this.getArguments().getBoolean("counter_enabled", false));
        this.inputLayout.setCounterMaxLength(this.getArguments().getInt("counter_max", 999));
        // Without a max_length argument the limit is Integer.MAX_VALUE.
        int maxLength = this.getArguments().getInt("max_length", Integer.MAX_VALUE);
        this.inputLayout.getEditText().setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
        this.textField.setCursorVisible(false);
        this.inputLayout.setHintTextAppearance(R.style.CalroNexTextStyle);
        this.textField.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_io_form_value_text_color_txt).intValue());
        this.textField.setHintTextColor(ResourceResolver.instance.getColor2(R.string.alias_io_form_value_text_color_txt).intValue());
        this.inputLayout.setHint(this.getArguments().getString("widget_label"));
        this.inputLayout.setEndIconVisible(true);
        this.inputLayout.setEndIconDrawable(R.drawable.right_arrow_icon);
        this.inputLayout.setEndIconTintList(ColorStateList.valueOf(getResources().getColor(
                R.color.global_tintcolor_txt)));
        // Setup listener to look for changes in the field.
        this.textField.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void afterTextChanged(final Editable s) {
                    }

                    @Override
                    public void beforeTextChanged(final CharSequence s, final int start, final int count,
                            final int after) {
                    }

                    @Override
                    public void onTextChanged(final CharSequence s, final int start, final int before,
                            final int count) {
                        // Any edit to the text clears an error that is being shown.
                        inputLayout.setError(null);
                        inputLayout.setErrorEnabled(false);
                        // The icon follows whether a date is held, not whether text is present, so
                        // the select-date label still gets the inactive icon.
                        if (entryType != null && getPayload() != null) {
                            entryType.applyActiveIcon(leftIcon);
                        } else if (entryType != null) {
                            entryType.applyInactiveIcon(leftIcon);
                        }
                        // Remember the text in the arguments.
                        getArguments().putString("text", s.toString());
                    }
                });
        // Set the enabled state.
        this.setEnabledState(this.getArguments().getBoolean("enabled", true));
        // The field takes no focus, so a tap is handled as a click by the listener set in
        // setEnabledState.
        this.textField.setFocusable(false);
        // A drawable assigned before this point replaces the field's background; the Placeholder
        // default leaves it as inflated.
        if (!(this.placeholderBackground instanceof Placeholder)) {
            this.textField.setBackground(this.placeholderBackground);
        }
        // Setup the separator colors.
        final View separator = rootView.findViewById(R.id.l_separator);
        // The layout may lack the separator, so it is painted only when found.
        if (separator != null) {
            separator.setBackgroundDrawable(new ColorDrawable(ResourceResolver.instance.getColor2(R.string.alias_io_form_separator_color_txt)));
        }
        return rootView;
    }

    /**
     * Sets the text on the widget.
     * 
     * @param text Text to show.
     */
    public final void setText(CharSequence text) {
        // The text is stored before the view check so onCreateView can restore it. When the view
        // exists, setText also fires the watcher, which stores it again.
        this.getArguments().putString("text", text == null ? null : text.toString());
        if (null != this.textField) {
            this.textField.setText(text);
            if (entryType != null && this.getPayload() != null) {
                entryType.applyActiveIcon(leftIcon);
            } else if (entryType != null) {
                entryType.applyInactiveIcon(leftIcon);
            }
        }
    }

    /**
     * Assign this before onCreateView to give the text field a custom background.
     */
    public Drawable placeholderBackground = new Placeholder();

    /**
     * Each click on the field or its end icon runs these in list order, but only while the row is
     * enabled.
     */
    public List<View.OnClickListener> clickListeners = new ArrayList<>();

    public void setEnabledState(boolean enabled) {
        // The enabled flag is stored first, so onCreateView reapplies it when the view is made
        // later.
        getArguments().putBoolean("enabled", enabled);
        final int resourceId = enabled ? R.string.alias_io_form_row_background_color_txt : R.string.alias_io_form_non_editable_color_col;
        final int bgColor = ResourceResolver.instance.getColor2(resourceId).intValue();
        if (null != this.textField) {
            // When disabled the field has no click listener, so taps do nothing.
            this.textField.setOnClickListener(enabled ?
                    ((view) -> {
                        for (final View.OnClickListener listener :
                                this.clickListeners) {
                            listener.onClick(view);
                        }
                    }) : null);

            if (enabled) {
                inputLayout.setEndIconVisible(true);
                inputLayout.setEndIconOnClickListener((view) -> {
                    for (final View.OnClickListener listener :
                            this.clickListeners) {
                        listener.onClick(view);
                    }
                });
            } else {
                // When disabled the end icon is both detached and hidden.
                inputLayout.setEndIconOnClickListener(null);
                inputLayout.setEndIconVisible(false);
            }
            // The color is applied and stored only when the view exists. Otherwise only the
            // enabled flag is kept, and onCreateView applies the color later.
            this.setBackgroundColor2(bgColor);
        }
    }

    public final FormRow.Validator<Date, TextInputLayout> requiredValidator = new Validator<Date,
            TextInputLayout>() {

        @Override
        public boolean isInvalid(Date value) {
            // Only null fails; any date passes.
            return value == null;
        }

        @Override
        public boolean isBlocking() {
            return false;
        }

        @Override
        public void showError(TextInputLayout errorView) {
            // The error text shown is the row's label, taken from getLabel.
            errorView.setError(DateComponent.this.getLabel());
        }
    };

    @Override
    public Validator<Date, TextInputLayout> getValidator() {
        return requiredValidator;
    }


    /** The chosen date (same as getValue). */
    public Date getDate() {
        return getValue();
    }

    /** The chosen date (same as getValue). */
    public Date getData() {
        return getValue();
    }

    /** The chosen date (same as getValue). */
    public Date getDateValue() {
        return getValue();
    }

    /** The chosen date (same as getValue). */
    public Date getSelectedDate() {
        return getValue();
    }

    /** The chosen date (same as getValue). */
    public Date getSelectedValue() {
        return getValue();
    }

    /** Enables or disables picking a date (same as setEnabledState). */
    public void setDateEnabled(boolean enabled) {
        setEnabledState(enabled);
    }

    /** Shows an error on the field (same as setErrorMessage). */
    public void setError2(String message) {
        setErrorMessage(message);
    }
}
