/*
 * Fragment for one money-amount row of a form, keeping its state in the arguments Bundle so a
 * recreated view can restore it. Setters write the arguments, and they update the CurrencyEditText
 * only once onCreateView has created it. onCreateView reads back the amount, label, entry type,
 * percentage, fraction and enabled flags. It then adds a watcher that parses each edit, stores the
 * parsed amount and switches the left icon. The built-in validator rejects a null amount and any
 * amount not above zero. CurrencyValidator is a base for other amount checks, with a fixed error
 * message.
 */
package calronex.widget;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.resources.ResourceResolver;
import app.core.util.format.MoneyParser;
import app.util.DialogHelper;
import app.calronex.row.FormRow;
import app.calronex.row.FormRowFragment;
import app.calronex.row.RowType;

import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.CurrencyEditText;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class CurrencyWidget extends FormRowFragment {

    public TextInputLayout layout;
    /** The input layout (same as layout), once the view exists. */
    public TextInputLayout inputLayout;
    public CurrencyEditText amountField;

    public ImageView iconView;
    public RowType entryType;
    /**
     * Kept so that onCreateView can attach a listener set before the view exists.
     */
    public View.OnFocusChangeListener focusChangeListener;
    /**
     * Attached only in onCreateView, after the internal watcher.
     */
    public List<TextWatcher> textWatchers = new ArrayList<>();

    /** A widget with the arguments FormActivity.addCurrencyRow gives it ("widget_label", "entry_type"). */
    public static CurrencyWidget newInstance(String label, RowType entryType) {
        CurrencyWidget widget = new CurrencyWidget();
        Bundle args = new Bundle();
        args.putString("widget_label", label);
        args.putSerializable("entry_type", entryType);
        widget.setArguments(args);
        return widget;
    }

    /**
     * Stores the label for a later onCreateView, and updates the hint now if the view exists.
     */
    @Override
    public void setWidgetLabel(String label) {
        getArguments().putString("widget_label", label);
        if (this.layout != null) {
            this.layout.setHint(label);
        }
    }

    @Override
    public String getDefaultLabel() {
        return ResourceResolver.instance.getTextValue(R.string.alias_io_form_amount_error_message_txt);
    }

    @Override
    public View getErrorView() {
        return layout;
    }

    @Override
    public BigDecimal getValue() {
        return getTypedValue();
    }

    @Override
    public void setValue(Object value){
        // The value must be a BigDecimal or null; any other type throws ClassCastException.
        setAmount((BigDecimal)value);
    }

    @Override
    public void setValue(Serializable value){

        setAmount((BigDecimal)value);
    }

    @Override
    public BigDecimal getTypedValue() {
        return amountField != null ? amountField.getAmount() : null;
    }

    /**
     * Same result as getTypedValue, including null before the view exists.
     */
    @Deprecated
    public BigDecimal getAmount() {

        if (amountField == null) {
            return null;
        }

        return amountField.getAmount();
    }

    public void setOnFocusChangeListener(View.OnFocusChangeListener listener) {
        focusChangeListener = listener;
        if (amountField != null) {
            amountField.setOnFocusChangeListener(listener);
        }
    }

    /**
     * A null amount is stored too, so a recreated view shows no amount and the inactive icon.
     */
    public void setAmount(BigDecimal amount) {
        getArguments().putSerializable("amount", amount);
        if (amountField != null) {
            amountField.setAmount(amount);
        }
    }

    public void setEnabled(boolean value) {
        getArguments().putBoolean("enabled", value);

        if (amountField != null) {
            amountField.setEnabled(value);
        }
    }

    /**
     * Does nothing before the view exists. A null error hides the error area; any other text
     * enables the area and shows the text.
     */
    public void setError2(String error) {
        if (this.layout == null) {
            return;
        }

        this.layout.setErrorEnabled(error != null);
        this.layout.setError(error);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup inflatedView = (ViewGroup) inflater.inflate(
                R.layout.io_form_widget_currency,
                container,
                false);

        this.layout = (TextInputLayout) inflatedView.findViewById(R.id.layout_wrapper);
        this.inputLayout = this.layout;
        this.amountField = (CurrencyEditText) inflatedView.findViewById(R.id.currency);
        this.iconView = (ImageView) inflatedView.findViewById(R.id.left_icon);
        this.layout.setHintTextAppearance(R.style.CalroNexTextStyle);

        this.amountField.setTextColor(ResourceResolver.instance.getColor2(
                R.string.alias_io_form_value_text_color_txt));
        amountField.setHintTextColor(ResourceResolver.instance.getColor2(
                R.string.alias_io_form_value_text_color_txt));

        // Falls back to the text Amount when no widget_label was given.
        layout.setHint(getArguments().getString("widget_label", "Amount"));

        // The arguments must hold entry_type, since both branches below call it. Unlike the text
        // widgets, BLANK is not treated specially here.
        this.entryType = (RowType) getArguments().getSerializable("entry_type");

        // Only an amount above zero shows the active icon. For example, 12.50 compares greater
        // than zero, while 0.00 compares equal and keeps the inactive icon.
        if (getArguments().getSerializable("amount") != null) {

            // Set before the internal watcher is added, so restoring the amount does not re-parse
            // or rewrite it.
            this.amountField.setAmount((BigDecimal) getArguments().getSerializable("amount"));
            if (((BigDecimal) getArguments().getSerializable("amount")).compareTo(BigDecimal.ZERO) > 0)
                this.entryType.applyActiveIcon(this.iconView);
            else
                this.entryType.applyInactiveIcon(this.iconView);

        } else {

            this.entryType.applyInactiveIcon(this.iconView);
        }

        // Each flag is passed on only when it differs from its default (percentage off, fractions
        // on); otherwise the field keeps its own setting.
        if (getArguments().getBoolean("use_percentage", false)) {
            this.amountField.setUsePercentage(getArguments().getBoolean("use_percentage", false));
        }

        if (!getArguments().getBoolean("allow_fractions", true)) {
            this.amountField.setAllowFractions(getArguments().getBoolean("allow_fractions", true));
        }

        // Runs on every edit, including typing, so the arguments track the amount last entered.
        this.amountField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Clearing the error first means any edit removes a message shown by the
                // validator.
                layout.setError(null);
                layout.setErrorEnabled(false);

                try {
                    BigDecimal amount = MoneyParser.parse(s.toString());

                    if (amount.compareTo(BigDecimal.ZERO) > 0)
                        entryType.applyActiveIcon(iconView);
                    else
                        entryType.applyInactiveIcon(iconView);

                    // Written back so a recreated view restores the typed amount rather than the
                    // last one set through setAmount.
                    getArguments().putSerializable("amount", amount);

                } catch (RuntimeException e) {
                    // MoneyParser.parse gives null for text without a number, so compareTo fails
                    // here.

                    getArguments().putSerializable("amount", null);
                    // With the stored amount cleared above, a recreated view starts empty.
                    entryType.applyInactiveIcon(iconView);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        for (TextWatcher eachWatcher : textWatchers) {
            amountField.addTextChangedListener(eachWatcher);
        }

        if (focusChangeListener != null) {
            this.amountField.setOnFocusChangeListener(focusChangeListener);
        }

        // Applied last, after all listeners are attached; the default is enabled.
        this.amountField.setEnabled(getArguments().getBoolean("enabled", true));

        View separator = inflatedView.findViewById(R.id.l_separator);
        if (separator != null) {
            DialogHelper.setBackgroundColorFromResource(ResourceResolver.instance,
                    R.string.alias_io_form_separator_color_txt, separator);
        }

        return inflatedView;
    }

    /**
     * Non-blocking. Null, zero and negative amounts such as -5 are invalid, and showError puts the
     * row label on the layout.
     */
    public final FormRow.Validator<BigDecimal, TextInputLayout> validator = new FormRow.Validator<BigDecimal, TextInputLayout>() {
        @Override
        public boolean isInvalid(BigDecimal value) {
            return value == null || value.compareTo(BigDecimal.ZERO) <= 0;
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

    /**
     * Base for other amount checks. With neither isInvalid nor isValidAmount overridden, isInvalid
     * returns false, so every amount passes.
     */
    public static abstract class CurrencyValidator implements FormRow.Validator<Object, TextInputLayout> {

        /** The amount (a BigDecimal) is invalid; subclasses override this or isValidAmount. */
        @Override
        public boolean isInvalid(Object amount) {
            return isValidAmount(amount);
        }

        /** Another name of the check (true means the amount fails), for subclasses that write it. */
        public boolean isValidAmount(Object amount) {
            return false;
        }

        /**
         * Resolved when the validator is constructed, so ResourceResolver.instance must be set by
         * then. Subclasses can assign another message.
         */
        public String errorMessage = ResourceResolver.instance.getTextValue(
                R.string.alias_io_form_amount_error_message_txt);

        /** Called with the row's view by screens that show the error elsewhere; nothing by default. */
        public void showErrorOn(View view) {
        }

        @Override
        public void showError(TextInputLayout layout) {

            layout.setError(errorMessage);
        }

        @Override
        public boolean isBlocking() {
            return false;
        }
    }

    /**
     * Returns the single validator instance created with this fragment.
     */
    @Override
    public FormRow.Validator<BigDecimal, TextInputLayout> getValidator() {

        return this.validator;
    }
}
