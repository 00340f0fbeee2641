/*
 * Fragment for one plain text row of a form. It keeps text, label, input type, counter, length
 * limit, enabled state and text colour in the arguments Bundle so onCreateView can rebuild the
 * field from them. Setters store into the arguments first, and change the EditText or
 * TextInputLayout only once the view exists. An internal watcher clears any error, switches the
 * left icon and writes each edit back into the arguments. The refresh and prepare methods re-apply
 * parts of that state to an existing view, and do nothing before it exists.
 */
package calronex.widget;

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

import app.resources.ResourceResolver;
import app.calronex.row.FormRow;
import app.calronex.row.FormRowFragment;
import app.calronex.row.RowType;

import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.firstunited.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EditTextWidget extends FormRowFragment {

    // Marker drawable: while it is set, the text field keeps its default background
    public class TransparentDrawable extends ColorDrawable {
        public TransparentDrawable() {
        }
    }

    public TextInputLayout layout;
    public EditText editText;

    public ImageView iconView;
    public RowType entryType;
    /**
     * Attached only in onCreateView, after the internal watcher, so watchers added later are never
     * registered.
     */
    public List<TextWatcher> textWatchers = new ArrayList<>();
    /** Helper text shown under the field. */
    public String accessoryText;
    /** The error shown when the required text is missing; null shows the row label. */
    public String requiredError;

    public Drawable placeholderDrawable = new TransparentDrawable();

    @Override
    public String getDefaultLabel() {
        return ResourceResolver.instance.getTextValue(R.string.alias_io_form_required_field_error_message_txt);
    }

    @Override
    public View getErrorView() {
        return layout;
    }

    @Override
    public String getValue() {
        return getTypedValue();
    }

    @Override
    public void setValue(Object value){
        setText((String)value);
    }

    @Override
    public void setValue(Serializable value){
        setText((String)value);
    }

    /**
     * Returns 0 when counter_max was never set, whereas onCreateView applies 999 to the layout in
     * that case.
     */
    public int getCounterMax() {
        return getArguments().getInt("counter_max");
    }

    public void setCounterEnabled(boolean value) {
        getArguments().putBoolean("counter_enabled", value);
        if (layout != null) {
            layout.setCounterEnabled(value);
        }
    }

    public void setEnabled(boolean value) {
        getArguments().putBoolean("enabled", value);
        if (editText != null) {
            editText.setEnabled(value);
        }
    }

    public void setCounterMax(int value) {
        getArguments().putInt("counter_max", value);
        if (layout != null) {
            layout.setCounterMaxLength(value);
        }
    }

    /**
     * Replaces the field's whole filter array with one LengthFilter, so any other input filter on
     * it is dropped.
     */
    public void setMaxLength(int value) {
        getArguments().putInt("max_length", value);
        if (layout != null) {
            layout.getEditText().setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(value)
            });
        }
    }

    public void setInputType(int value) {
        getArguments().putInt("input_type", value);
        if (editText != null) {
            editText.setInputType(value);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView = inflater
                .inflate(R.layout.io_form_widget_edit, container, false);

        // The arguments must hold entry_type. A BLANK type skips both showing the icon and setting
        // it.
        this.entryType = (RowType) getArguments().getSerializable("entry_type");

        this.iconView = (ImageView) inflatedView.findViewById(R.id.left_icon);
        if (entryType != RowType.BLANK) {
            this.iconView.setVisibility(View.VISIBLE);
            this.entryType.applyInactiveIcon(this.iconView);
        }

        this.layout = (TextInputLayout) inflatedView.findViewById(R.id.layout_wrapper);
        this.editText = this.layout.getEditText();

        // Restored before the internal watcher exists, so this does not rewrite the arguments.
        // Empty text keeps the inactive icon set above.
        if (getArguments().getString("text") != null) {

            this.editText.setText(getArguments().getString("text"));
            if (getArguments().getString("text").length() > 0)
            {
                this.entryType.applyActiveIcon(this.iconView);
            }
        }

        // -1 marks an unset input type, so the field keeps the layout's own type unless
        // setInputType stored one.
        if (getArguments().getInt("input_type", -1) != -1) {
            editText.setInputType(getArguments().getInt("input_type"));
        }

        this.editText.setCursorVisible(getArguments().getBoolean("cursor_visible", true));

        // Defaults are counter off and a counter maximum of 999 characters.
        this.layout.setCounterEnabled(getArguments().getBoolean("counter_enabled", false));
        this.layout.setCounterMaxLength(getArguments().getInt("counter_max", 999));

        // Enforce the maximum text length independently of the counter.
        int maxLength = getArguments().getInt("max_length", Integer.MAX_VALUE);
        // With no max_length stored, the filter allows Integer.MAX_VALUE characters, so the length
        // is in effect unlimited.
        this.layout.getEditText().setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(maxLength)
        });

        // Applied after the input type and filters; the field stays enabled unless setEnabled
        // stored false.
        this.editText.setEnabled(getArguments().getBoolean("enabled", true));

        // Style
        this.layout.setHintTextAppearance(R.style.CalroNexTextStyle);
        this.editText.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_io_form_value_text_color_txt));
        editText.setHintTextColor(
                ResourceResolver.instance.getColor2(R.string.alias_io_form_value_text_color_txt));

        this.layout.setHint(getArguments().getString("widget_label"));
        // accessoryText lives only in this field, not in the arguments, so it is applied from the
        // current fragment instance.
        this.layout.setHelperText(accessoryText);
        // Comes after the themed colour above, so a colour stored by setTextColor takes
        // precedence.
        if (getArguments().containsKey("text_color")) {
            this.editText.setTextColor(getArguments().getInt("text_color"));
        }

        // Unlike the icon setup above, this also runs for BLANK rows, applying icons to an icon
        // view that was not made visible.
        this.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                layout.setError(null);
                layout.setErrorEnabled(false);
                if (s.length() > 0)
                    EditTextWidget.this.entryType.applyActiveIcon(EditTextWidget.this.iconView);
                else
                    EditTextWidget.this.entryType.applyInactiveIcon(EditTextWidget.this.iconView);

                // Every edit is stored, so a recreated view restores the typed text.
                getArguments().putString("text", s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        for (TextWatcher eachWatcher : textWatchers) {
            editText.addTextChangedListener(eachWatcher);
        }

        if (!(placeholderDrawable instanceof TransparentDrawable))
            this.editText.setBackground(placeholderDrawable);

        // separator
        View separator = inflatedView.findViewById(R.id.l_separator);
        if (separator != null)
            separator.setBackgroundDrawable(
                    new ColorDrawable(ResourceResolver.instance.getColor2(
                            R.string.alias_io_form_separator_color_txt)));

        return inflatedView;
    }

    @Override
    public String getTypedValue() {
        // Null before onCreateView. An empty field gives an empty string.
        return editText == null ? null : editText.getText().toString();
    }

    /**
     * When the view exists, this also triggers the internal watcher, which stores the field's text
     * again. So after setText(null) the arguments hold an empty string, not null.
     */
    public void setText(CharSequence value) {
        getArguments().putString("text", value == null ? null : value.toString());
        if (editText != null) {
            editText.setText(value);
            if (value != null && value.length() > 0)
                entryType.applyActiveIcon(iconView);
            else
                entryType.applyInactiveIcon(iconView);
        }
    }

    /**
     * Non-blocking. Null or empty text is invalid. A set requiredError is shown with the error
     * area enabled explicitly; otherwise the row label from getLabel is set as the error.
     */
    public final FormRow.Validator<String, TextInputLayout> validator = new FormRow.Validator<String, TextInputLayout>() {
        @Override
        public boolean isInvalid(String value) {

            return value == null || value.isEmpty();
        }

        @Override
        public void showError(TextInputLayout widget) {
            if (requiredError != null) {
                widget.setErrorEnabled(true);
                widget.setError(requiredError);
                return;
            }

            widget.setError(getLabel());
        }

        @Override
        public boolean isBlocking() {
            return false;
        }
    };

    /**
     * Base for other text checks. Subclasses supply isInvalid, and the message defaults to the
     * required-field text resolved at construction.
     */
    public abstract static class EditTextValidator implements FormRow.Validator<Object, TextInputLayout> {

        public String errorMessage = ResourceResolver.instance.getTextValue(
                R.string.alias_io_form_required_field_error_message_txt);

        @Override
        public void showError(TextInputLayout layout) {

            layout.setError(errorMessage);
        }

        @Override
        public boolean isBlocking() {
            return false;
        }
    }

    @Override
    public FormRow.Validator<String, TextInputLayout> getValidator() {
        return this.validator;
    }

    /** Re-applies the active or inactive left icon for the current text (BLANK rows keep theirs). */
    public void refreshIcon() {
        // Skips BLANK rows, and any call made before onCreateView has set the field, icon view and
        // entry type.
        if (editText == null || iconView == null || entryType == null || entryType == RowType.BLANK) return;
        if (editText.getText().length() > 0)
            entryType.applyActiveIcon(iconView);
        else
            entryType.applyInactiveIcon(iconView);
    }

    /** Re-applies the layout's hint and helper text, and clears a stale error state. */
    public void refreshLayout() {
        if (layout == null) return;
        layout.setHint(getArguments().getString("widget_label"));
        layout.setHelperText(accessoryText);
        // Turns the error area off only when no error text is set, so a message already shown
        // stays visible.
        if (layout.getError() == null) layout.setErrorEnabled(false);
    }

    /** The entered text (null before the view exists). */
    public String getText() {
        return getTypedValue();
    }

    /** The entered text (null before the view exists). */
    public String getStringValue() {
        return getTypedValue();
    }

    /** Applies the stored input type and label to the field (once the view exists). */
    public void prepareField() {
        // Unlike onCreateView, this re-applies only the input type and hint; counter, length limit
        // and enabled state are left as they are.
        if (editText == null || layout == null) return;
        if (getArguments().getInt("input_type", -1) != -1) {
            editText.setInputType(getArguments().getInt("input_type"));
        }
        layout.setHint(getArguments().getString("widget_label"));
    }

    /** Re-applies the icon and the hint/error state for the current text. */
    public void refreshField() {
        // Updates the icon first, then the hint, helper text and error state; each step does
        // nothing before the view exists.
        refreshIcon();
        refreshLayout();
    }

    /** Whether the text can be edited (same as setEnabled). */
    public void setEditable(boolean editable) {
        setEnabled(editable);
    }

    /** The text colour of the field; kept in the arguments for a recreated view. */
    public void setTextColor(int color) {
        // Stored so a recreated view applies it after the themed colour.
        getArguments().putInt("text_color", color);
        if (editText != null) {
            editText.setTextColor(color);
        }
    }
}
