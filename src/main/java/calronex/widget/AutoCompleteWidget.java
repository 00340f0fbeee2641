/*
 * Fragment for one autocomplete text row of a form. onCreateView inflates the layout, restores
 * text, enabled state and label from the arguments Bundle, and wires up the field. An internal
 * text watcher clears the error and switches the left icon between its active and inactive forms
 * as the text becomes non-empty or empty. Item clicks go through one dispatcher to every listener
 * in itemClickListeners. The non-blocking validator marks null or empty text invalid and shows the
 * row label as the error.
 */
package calronex.widget;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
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

public class AutoCompleteWidget extends FormRowFragment {

    // Marker drawable: while it is set, the text field keeps its default background
    public class TransparentDrawable extends ColorDrawable {
        public TransparentDrawable() {
        }
    }

    public TextInputLayout layout;
    public AutoCompleteTextView textField;
    /** The text field (same as textField), once the view exists. */
    public AutoCompleteTextView autoCompleteView;

    public ImageView iconView;
    public RowType entryType;
    /**
     * Read at click time by the dispatcher set in onCreateView, so listeners added after the view
     * exists still receive item clicks.
     */
    public List<AdapterView.OnItemClickListener> itemClickListeners = new ArrayList<>();
    /**
     * Attached only in onCreateView, so a watcher added after the view exists is never registered
     * on the field.
     */
    public List<TextWatcher> textWatchers = new ArrayList<>();

    /**
     * Given to the field only in onCreateView, and only when it is non-null.
     */
    public ArrayAdapter adapter;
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
    public Object getValue() {
        // Null before onCreateView. An empty field gives the empty string, which the validator
        // also treats as invalid.
        return textField != null ? textField.getText().toString() : null;
    }

    @Override
    public void setValue(Object value){
        setValue((String)value);
    }

    @Override
    public void setValue(Serializable value){
        setValue((String)value);
    }

    @Override
    public Serializable getTypedValue() {
        return textField != null ? textField.getText().toString() : null;
    }

    /**
     * Stores the text in the arguments so a recreated view restores it. The icon switch here runs
     * for BLANK rows too.
     */
    public void setValue(String value) {
        getArguments().putString("text", value);
        if (textField != null) {
            this.textField.setText(value);
            if (value != null && value.length() > 0)
                this.entryType.applyActiveIcon(this.iconView);
            else
                this.entryType.applyInactiveIcon(this.iconView);
        }
    }

    /**
     * Inflates and sets the Autocomplete Widget's layout file
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(
                R.layout.io_form_widget_autocomplete,
                container,
                false);

        // The arguments must hold entry_type. A BLANK type skips both showing the icon and setting
        // it.
        this.entryType = (RowType) getArguments().getSerializable("entry_type");
        // Set the icon
        this.iconView = (ImageView) inflatedView.findViewById(R.id.left_icon);
        if (entryType != RowType.BLANK) {
            this.iconView.setVisibility(View.VISIBLE);
            this.entryType.applyInactiveIcon(this.iconView);
        }

        this.layout = (TextInputLayout) inflatedView.findViewById(R.id.layout_wrapper);
        // The layout's edit text must be an AutoCompleteTextView, or this cast throws
        // ClassCastException.
        this.textField = (AutoCompleteTextView) this.layout.getEditText();
        this.autoCompleteView = this.textField;

        this.textField.setEnabled(getArguments().getBoolean("enabled", true));

        // Restored before the internal watcher is added, so this setText neither clears the error
        // nor triggers the watchers in textWatchers.
        if (getArguments().getString("text") != null) {

            this.textField.setText(getArguments().getString("text"));
            if (this.textField.getText().length() > 0)
                this.entryType.applyActiveIcon(this.iconView);
            else
                this.entryType.applyInactiveIcon(this.iconView);
        }

        this.layout.setHintTextAppearance(R.style.CalroNexTextStyle);
        this.textField.setTextColor(ResourceResolver.instance.getColor2(
                R.string.alias_io_form_value_text_color_txt));
        textField.setHintTextColor(ResourceResolver.instance.getColor2(
                R.string.alias_io_form_value_text_color_txt));

        this.layout.setHint(getArguments().getString("widget_label"));

        // This watcher does not copy the text into the arguments, so only setValue changes what a
        // recreated view restores.
        this.textField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                layout.setError(null);
                layout.setErrorEnabled(false);
                if (s.length() > 0)
                    AutoCompleteWidget.this.entryType.applyActiveIcon(AutoCompleteWidget.this.iconView);
                else
                    AutoCompleteWidget.this.entryType.applyInactiveIcon(AutoCompleteWidget.this.iconView);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        if (adapter != null) {
            textField.setAdapter(adapter);
        }

        // One dispatcher forwards each click to the listeners in list order.
        textField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (AdapterView.OnItemClickListener listener : itemClickListeners) {
                    listener.onItemClick(parent, view, position, id);
                }
            }
        });

        // Registered after the internal watcher, so on each edit these see the error already
        // cleared.
        for (TextWatcher eachWatcher : textWatchers) {
            textField.addTextChangedListener(eachWatcher);
        }

        // Any drawable assigned before onCreateView, other than the marker, replaces the field's
        // background.
        if (!(placeholderDrawable instanceof TransparentDrawable)) {
            this.textField.setBackground(placeholderDrawable);
        }

        // separator
        View separator = inflatedView.findViewById(R.id.l_separator);
        if (separator != null)
            separator.setBackgroundDrawable(
                    new ColorDrawable(
                            ResourceResolver.instance.getColor2(
                                    R.string.alias_io_form_separator_color_txt)));

        return inflatedView;
    }

    /**
     * Non-blocking. Null or empty text is invalid, and showError puts the row label from getLabel
     * on the input layout.
     */
    public final FormRow.Validator<String, TextInputLayout> validator = new FormRow.Validator<String, TextInputLayout>() {

        @Override
        public boolean isInvalid(String value) {
            return value == null || value.isEmpty();
        }

        @Override
        public void showError(TextInputLayout widget) {

            widget.setError(getLabel());
        }

        @Override
        public boolean isBlocking() {
            return false;
        }
    };

    @Override
    public FormRow.Validator<String, TextInputLayout> getValidator() {
        return this.validator;
    }
}
