package app.calronex.row;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.core.ioform.common.FragmentHost;
import app.core.ioform.common.SpinnerOptions;
import calronex.widget.EditTextWidget;
import io.form.widget.TextWidget;
import e.f.f.j.account.AccountSummary;

import com.dortevik.widgets.calronex.button.DateComponent;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Convenience methods for the creation and addition of rows of all types present in the io form library
 */
public class FormRowManager
{
    public final FragmentManager fragmentManager;
    /**
     * Holds the tags of every row added through this manager or the FormActivity helpers;
     * getInvalidRows() validates exactly these. Being a HashSet, its iteration order is unrelated
     * to screen order, and adding a tag twice keeps one entry.
     */
    public final Set<String> registeredTags = new HashSet<>();
    /** The registered tags under the names other screens use (the same set). */
    public final Set<String> tags = registeredTags;
    public final Set<String> rowTags = registeredTags;

    public FormRowManager(@NonNull FragmentManager manager)
    {
        fragmentManager = manager;
    }

    /**
     * Add a spinner to the form activity given a label and tag
     *
     * @param label       The label of the spinner (NOT the hint)
     * @param tag         The string tag of the spinner
     * @param buttonStyle The style of the spinner button
     * @param hint        The text handed to the spinner's data loader
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public <T extends AccountSummary> SpinnerComponent<T> addSpinner(final String label, final String tag, final SpinnerOptions.ButtonStyle buttonStyle,
                                                                     final RowType rowType, final int container, final String hint)
    {
        // The tag is registered before the lookup, so a row the FragmentManager already holds is
        // validated too.
        registeredTags.add(tag);

        // A fragment already holding this tag is returned as is, and the label, hint, style and
        // row type passed now are ignored. The cast throws ClassCastException if the tag belongs
        // to another fragment class.
        SpinnerComponent<T> spinner = (SpinnerComponent<T>) fragmentManager.findFragmentByTag(tag);
        if (spinner == null)
        {
            spinner = SpinnerComponent.newInstance(label, new FragmentHost<>(hint), null, rowType);
            final SpinnerOptions spinnerOptions = new SpinnerOptions();
            // A null style keeps the SpinnerOptions default.
            if (buttonStyle != null)
            {
                spinnerOptions.buttonStyle = buttonStyle;
            }

            final SpinnerComponent.DataAdapter adapter = spinner.adapter;
            adapter.options = spinnerOptions;
            // Refreshes the dropdown so it reflects the options just assigned.
            adapter.notifyDataSetChanged();

            // add the row fragment to the container
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(container, spinner, tag);
            transaction.commit();
        }

        fragmentManager.executePendingTransactions();
        return spinner;
    }

    /**
     * Add a generic text row which can be formatted using the rowType
     *
     * @param label   The row label
     * @param tag     The row tag
     * @param rowType The entry type
     */
    @SuppressWarnings("unchecked")
    public <T extends Serializable> TextWidget<T> addFieldRow(final String label, final String tag, final RowType rowType, final int container)
    {
        // Same create-or-reuse pattern as addSpinner(): an existing fragment under this tag keeps
        // its original label and row type.
        registeredTags.add(tag);
        TextWidget<T> widget = (TextWidget<T>) fragmentManager.findFragmentByTag(tag);
        if (widget == null)
        {
            widget = new TextWidget<>();

            Bundle args = new Bundle();
            args.putString("widget_label", label);
            // Passed through the arguments so the widget keeps its row type when the fragment is
            // recreated.
            args.putSerializable("entry_type", rowType);
            widget.setArguments(args);

            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(container, widget, tag);
            transaction.commit();
        }

        fragmentManager.executePendingTransactions();
        return widget;
    }


    /**
     * Add a generic editable row
     *
     * @param label   The row label
     * @param tag     The row tag
     * @param rowType The entry type
     */

    public EditTextWidget addEditableRow(final String label, final String tag, final RowType rowType, final int container)
    {
        registeredTags.add(tag);
        EditTextWidget widget = (EditTextWidget) fragmentManager.findFragmentByTag(tag);
        if (widget == null)
        {
            widget = new EditTextWidget();

            Bundle args = new Bundle();
            args.putString("widget_label", label);
            args.putSerializable("entry_type", rowType);
            widget.setArguments(args);

            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(container, widget, tag);
            transaction.commit();
        }

        fragmentManager.executePendingTransactions();
        return widget;
    }


    /**
     * Add a date row
     *
     * @param label The row label
     * @param tag   The row tag
     * @param type  The entry type
     */

    public DateComponent addDateRow(final String label, final String tag, final RowType type, final int container)
    {
        registeredTags.add(tag);
        DateComponent widget = (DateComponent) fragmentManager.findFragmentByTag(tag);
        if (widget == null)
        {
            widget = new DateComponent();

            Bundle args = new Bundle();
            args.putString("widget_label", label);
            args.putSerializable("entry_type", type);
            widget.setArguments(args);

            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(container, widget, tag);
            transaction.commit();
        }

        fragmentManager.executePendingTransactions();
        return widget;
    }


    /**
     * Create a spinner filled with data items given a data loader binder
     *
     * @param label     The label of the spinner
     * @param tag       The string tag of the spinner
     * @param binder    The loader which will bind the appropriate label and data to the proper widget row in the dropdown view
     * @param rowType   The entry type
     * @param container The container to add the spinner to
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public <T> SpinnerComponent<T> addSequenceSpinner(final CharSequence label, final String tag, final SpinnerComponent.DataLoader<? super T, ? extends View> binder, final RowType rowType, final int container)
    {
        registeredTags.add(tag);

        SpinnerComponent<T> spinner = (SpinnerComponent<T>) fragmentManager.findFragmentByTag(tag);
        if (spinner == null)
        {
            spinner = SpinnerComponent.newInstance(label, binder, null, rowType);

            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(container, spinner, tag);
            transaction.commit();
            // Unlike the other add methods, g() runs here only when a new spinner was added.
            fragmentManager.executePendingTransactions();
        }

        return spinner;
    }


    /**
     * The result is unordered, so FormActivity.scrollToFirstError() finds the topmost row itself.
     */
    @NonNull
    public List<FormRow> getInvalidRows()
    {
        final List<FormRow> invalidRows = new ArrayList<>();

        // Calls validate() on each visible row, so every invalid row shows its error, not just the
        // first. Tags whose fragment is gone are skipped.
        for (String tag : registeredTags)
        {
            // Every registered tag must belong to a FormRow fragment, or this cast throws.
            final FormRow entry = (FormRow) fragmentManager.findFragmentByTag(tag);
            if (entry != null && entry.isShown2() && !entry.validate())
            {
                invalidRows.add(entry);
            }
        }

        return invalidRows;
    }

    /** Same as addDateRow. */
    public DateComponent addDateComponent(final String label, final String tag, final RowType type, final int container)
    {
        return addDateRow(label, tag, type, container);
    }
}
