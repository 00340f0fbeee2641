/*
 * Provides a filter row whose input is a spinner of strings. newInstance packs the label and item
 * list into the arguments. initWidgets adds or reuses a SpinnerComponent under the "text_spinner"
 * tag, hides its label and fills it from the "items" argument. getValue and setValue move the
 * chosen string between the spinner and a single FilterValue held by the row.
 */
package io.form.filter;

import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.dortevik.firstunited.R;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import app.core.data.model.filter.FilterValue;
import app.calronex.row.RowType;
import app.calronex.spinner.SpinnerItemBase;

import rx.Completable;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment to represent a single spinner field
 * within the filter dialog.
 */
public class SpinnerFilterFragment extends BaseFilterFragment {
    /**
     * The spinner widget.
     */
    public SpinnerComponent<String> spinner;

    /**
     * A single instance is reused: getValue overwrites its value and returns the same object each
     * time.
     */
    public final FilterValue value = new FilterValue();


    @Override
    public Object getValue() {
        value.value = spinner.getValue();
        return value;
    }

    @Override
    public void setValue(final Object valueObj) {
        final FilterValue value = (FilterValue) valueObj;
        this.value.value = value.value;
        spinner.setValue(value.value);
    }

    @Override
    public View getErrorView() {
        final View host = spinner.getView();
        // Errors are shown on the Spinner with id value inside the component's view, so that view
        // must already exist.
        return (Spinner) host.findViewById(R.id.value);
    }

    @Override
    public void initWidgets() {
        /*
         * Value Layout.
         */
        final RowType entryType = RowType.BLANK;

        final ItemRenderer renderer = new ItemRenderer();

        spinner = (SpinnerComponent<String>) getChildFragmentManager().findFragmentByTag("text_spinner");

        // Reusing the component stops a restored one from being added twice. Its tag is recorded
        // only when the component is new.
        if(spinner == null) {
            fragmentTags.add("text_spinner");
            spinner = SpinnerComponent.newInstance("", renderer, null, entryType);
            FragmentTransaction transaction5 = getChildFragmentManager().beginTransaction();
            transaction5.add(entryRows.getId(), spinner, "text_spinner");
            transaction5.commit();
        }

        activeFragment = spinner;

        // labelView is null until the component has made its view. In that case the hide waits for
        // the first lifecycle event that reports view creation, and bindToLifecycle ties the
        // subscription to the component.
        if (spinner.labelView != null) {
            spinner.labelView.setVisibility(View.GONE);
        } else {
            //
            // The label is not there yet, so hide it once the spinner's view is created.
            //
            Completable.fromObservable(spinner.lifecycle()
                    .compose(spinner.bindToLifecycle())
                    .first(SpinnerComponent::isCreateView))
                    .subscribe(() -> spinner.hideLabel());
        }

        final ArrayList<String> items = getArguments().getStringArrayList("items");

        spinner.setItems(items);
    }

    @Override
    public void restoreValues(final boolean isAdded) {
    }

    /**
     * An empty list gives null instead of a fragment, so callers need at least one item. The items
     * are copied into an ArrayList to fit in the bundle.
     */
    public static SpinnerFilterFragment newInstance(final String label, final List<String> items) {
        if (items.size() == 0) {
            return null;
        }

        final Bundle arguments = new Bundle();
        arguments.putString("label", label);
        arguments.putStringArrayList("items", new ArrayList<>(items));

        final SpinnerFilterFragment fragment = new SpinnerFilterFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Each spinner row view must be a TextView; the item string is shown unchanged.
     */
    public static final class ItemRenderer extends SpinnerItemBase<String> {
        @Override
        public void bindView(final String item, final View view) {
          final TextView tv = (TextView) view;
          tv.setText(item);
        }
    }
}
