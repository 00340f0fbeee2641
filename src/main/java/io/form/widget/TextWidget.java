package io.form.widget;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortevik.firstunited.R;

import app.resources.ResourceResolver;
import app.calronex.row.FormRow;
import app.calronex.row.FormRowFragment;
import app.calronex.row.RowType;
import app.util.DialogHelper;

import java.io.Serializable;

/**
 * An entry widget for non-editable elements.
 */
public class TextWidget<T extends Serializable> extends FormRowFragment<T, TextView> {
    /**
     * The root of the view.
     */
    public View rootView;

    /**
     * Text view to display any errors.
     */
    public TextView errorView;

    /**
     * Icon to show for the left element.
     */
    public ImageView iconView;

    /**
     * The secondary value text field.
     */
    public TextView valueView;

    /**
     * The row's view, as callers that listen for taps on the whole row call it; same as rootView.
     */
    public View contentView;
    /**
     * Separator to set the background color of if needed.
     */
    public View separatorView;

    /**
     * Whether or not element should show bottom separator.
     */
    public boolean showSeparator = true;

    /**
     * Set this widget to assign a string value to the first description widget when rendered.
     *
     * @param valueOneText String to set. A null value will completely hide the text view.
     */
    public void setValueOne(final String valueOneText) {
        // Stored in the arguments so onCreateView can rebind it when the view is recreated. It is
        // bound immediately only if the view already exists.
        getArguments().putString("value_text_one", valueOneText);

        if (getView() != null) {
            bindValueOne(getView(), valueOneText);
        }
    }

    /**
     * Binds the proper view for the first value description field.
     *
     * @param view         The parent view.
     * @param valueOneText String to set. A null value will completely hide the text view.
     */
    public final void bindValueOne(final View view, final String valueOneText) {
        final TextView description = (TextView) view.findViewById(R.id.value_description_one);
        DialogHelper.applyTextColor(ResourceResolver.instance, R.string.alias_io_form_value_text_color_txt, description);
        // Null or empty hides the view. Otherwise a trailing space is appended, so "Due" shows as
        // "Due ".
        if (valueOneText != null && !valueOneText.isEmpty()) {
            description.setVisibility(View.VISIBLE);
            description.setText(valueOneText + " ");
        } else {
            description.setVisibility(View.GONE);
        }
    }

    /**
     * Set this widget to assign a string value to the second description widget when rendered.
     *
     * @param valueTwoText String to set. A null value will completely hide the text view.
     */
    public void setValueTwo(final String valueTwoText) {
        getArguments().putString("value_text_two", valueTwoText);

        if (getView() != null) {
            bindValueTwo(getView(), valueTwoText);
        }
    }

    /**
     * Binds the proper view for the second value description field.
     *
     * @param view         The parent view.
     * @param valueTwoText String to set. A null value will completely hide the text view.
     */
    public final void bindValueTwo(final View view, final String valueTwoText) {
        final TextView description = (TextView) view.findViewById(R.id.value_description_two);
        DialogHelper.applyTextColor(ResourceResolver.instance, R.string.alias_io_form_value_text_color_txt, description);
        if (valueTwoText != null && !valueTwoText.isEmpty()) {
            description.setVisibility(View.VISIBLE);
            description.setText(valueTwoText + " ");
        } else {
            description.setVisibility(View.GONE);
        }
    }

    @Override
    public void setValue(final Serializable value) {
        // Accepts any Serializable value, although getValue() returns T.
        getArguments().putSerializable("payload", value);
    }

    @Override
    public T getTypedValue() {
        return getPayload();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.io_form_widget_non_edit, container, false);
        contentView = rootView;

        final TextView label = (TextView) rootView.findViewById(R.id.label);
        valueView = (TextView) rootView.findViewById(R.id.value);
        iconView = (ImageView) rootView.findViewById(R.id.left_icon);
        errorView = (TextView) rootView.findViewById(R.id.error_txt);
        // The error text color is fixed here and does not come from the resource aliases.
        errorView.setTextColor(getResources().getColor(R.color.design_textinput_error_color_light));

        final RowType entryType;

        // The entry type is optional. When it is absent, the left icon is hidden.
        if (getArguments().getSerializable("entry_type") != null) {
            entryType = (RowType) getArguments().getSerializable("entry_type");
        } else {
            entryType = null;
        }

        /*
         * Label.
         */
        DialogHelper.applyTextColor(ResourceResolver.instance, R.string.alias_io_form_label_text_color_txt, label);

        /*
         * Value.
         */
        valueView.setTextColor(ResourceResolver.instance.getColor2(
                R.string.alias_io_form_value_text_color_txt));

        label.setText(getArguments().getString("widget_label"));
        valueView.setText(getArguments().getString("widget_value"));
        if (getArguments().containsKey("value_color")) {
            valueView.setTextColor(getArguments().getInt("value_color"));
        }


        // no entryType TextWidget will not show left icon, else set the entry type icon of widget
        if (entryType == null) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.VISIBLE);
            entryType.applyActiveIcon(iconView);
        }


        separatorView = rootView.findViewById(R.id.l_separator);
        if (separatorView != null) {
            separatorView.setBackgroundDrawable(
                    new ColorDrawable(ResourceResolver.instance.getColor2(R.string.alias_io_form_separator_color_txt)));
            separatorView.setVisibility(showSeparator ? View.VISIBLE : View.GONE);
        }

        // Bound only when a value was stored, so otherwise the layout's default visibility stays.
        if (getArguments().getString("value_text_one") != null) {
            bindValueOne(rootView, getArguments().getString("value_text_one"));
        }

        if (getArguments().getString("value_text_two") != null) {
            bindValueTwo(rootView, getArguments().getString("value_text_two"));
        }

        // The "background_color" argument overrides the resolved row color. Any alpha it carries
        // is replaced by setBackgroundColor2.
        setBackgroundColor2(getArguments()
                .getInt("background_color", ResourceResolver.instance.getColor2(
                        R.string.alias_io_form_row_background_color_txt)));

        return rootView;
    }

    @Override
    public FormRow.Validator<T, TextView> getValidator() {
        return null;
    }

    @Override
    public TextView getErrorView() {
        return valueView;
    }

    @Override
    public String getDefaultLabel() {
        return null;
    }

    /**
     * Set the secondary widget's value text.
     *
     * @param value The value to set.
     */
    public void setText(final CharSequence value) {
        // A null value is ignored and keeps the previous text. The value is stored so it survives
        // view recreation.
        if (value != null) {
            getArguments().putString("widget_value", value.toString());
            if (valueView != null) {
                valueView.setText(value);
            }
        }
    }

    /**
     * Show the given error text, or hide the error view when the text is null.
     *
     * @param error The error text to show.
     */
    public void setErrorText(final String error) {
        // Before the view exists the error is dropped; it is not kept for later.
        if (errorView == null) {
            return;
        }
        if (error == null) {
            errorView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(error);
        }
    }

    /**
     * Set this widget to render proper value for rendered RowType
     *
     * @param rowType RowType component to be use to apply resources. A null value hides the icon.
     */
    public void setEntryType(final RowType rowType) {
        // Stored so onCreateView applies it when the view is recreated. A live icon is updated at
        // once.
        getArguments().putSerializable("entry_type", rowType);
        if (iconView != null) {
            if (rowType == null) {
                iconView.setVisibility(View.GONE);
            } else {
                iconView.setVisibility(View.VISIBLE);
                rowType.applyActiveIcon(iconView);
            }
        }
    }

    /**
     * Forces full alpha on any color, so 0x80336699 and 0x00336699 both become 0xFF336699.
     */
    @Override
    public void setBackgroundColor2(final int color) {
        //Add opaque value to integer.
        final int opaqueColor = 0xff000000 | color;
        super.setBackgroundColor2(opaqueColor);
        if (getView() != null) {
            // The label gets the same opaque background, but only once the view exists.
            final TextView textView = (TextView) getView().findViewById(R.id.label);
            textView.setBackground(new ColorDrawable(opaqueColor));
        }
    }

    /** The value's text colour; kept so it survives view recreation. */
    public void setValueColor(final Integer color) {
        getArguments().putInt("value_color", color);
        if (valueView != null) {
            valueView.setTextColor(color);
        }
    }

    public void setTextColor(final int color) {
        setValueColor(color);
    }

    public void setSecondaryText(final String value) {
        setText(value);
    }

    public T getData() {
        return getPayload();
    }

    public T getSelectedValue() {
        return getPayload();
    }

    public void setRowVisibility(final int visibility) {
        setVisibility2(visibility);
    }

    public void setVisibility(final int visibility) {
        setVisibility2(visibility);
    }

    public void setContentVisibility(final int visibility) {
        setVisibility2(visibility);
    }
}
