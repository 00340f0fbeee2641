/*
 * Provides a form row that wraps a Spinner showing a typed list, with a label, info and error
 * texts, a left icon and a bottom divider. Row rendering is delegated to serializable DataLoader
 * objects, passed through the arguments and carried across state saves. DataAdapter keeps the
 * caller's list in items and the shown list in displayItems, which gains a null entry at position
 * 0 when the row is nullable. Selections flow from the spinner through a debounced Rx chain into
 * selectionSubject, whose own subscriber sets the icon's checked state and clears the error. The
 * spinner is disabled when it offers nothing to choose, and spinner state restored before any
 * items arrive is held until setItems supplies them.
 */
package com.dortevik.widgets.calronex.spinner;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.dortevik.firstunited.R;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jakewharton.rxbinding.internal.Preconditions;
import com.jakewharton.rxbinding.widget.RxAdapterView;
import com.trello.rxlifecycle.android.FragmentEvent;

import app.image.DrawableTarget;
import app.image.ImageLoader;
import app.resources.ResourceResolver;
import app.core.idling.DefaultItemComparator;
import app.core.util.compare.ItemComparator;
import app.calronex.row.RowType;
import app.calronex.row.FormField;
import app.core.ioform.common.SpinnerOptions;
import calronex.spinner.RequiredSpinnerValidator;
import app.core.ioform.state.FieldState;
import app.ui.util.UiHelper;

import app.crash.CrashReporter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class SpinnerComponent<T> extends FormField<T> {

    /**
     * Drawable states for the left icon. In the state list built by applyEntryIcons, STATE_CHECKED
     * picks the active image and STATE_UNCHECKED, the negated attribute meaning not checked, picks
     * the inactive one.
     */
    public static final int[] STATE_CHECKED   = new int[] { android.R.attr.state_checked };
    public static final int[] STATE_UNCHECKED = new int[] { -android.R.attr.state_checked };

    /**
     * An adapter to enable data to be rendered in the spinner
     * Automatically adds an empty Render at position 0 if it is nullable
     * @param <Data>     Data type
     * @param <DataView> Render type
     */
    public static final class DataAdapter<Data, DataView extends View> extends BaseAdapter {
        /**
         * items is the list given to setItems; displayItems is what the spinner shows, a copy of
         * items with a leading null when nullable, so spinner positions run one ahead of items in
         * that case.
         */
        public List<Data>                   items        = Collections.emptyList();
        public List<Data>                   displayItems = new ArrayList<>();
        /**
         * Serializable so SpinnerComponent can keep them in the arguments and the saved state;
         * dropdownDataLoader is optional and falls back to dataLoader for dropdown rows.
         */
        public DataLoader<? super Data, DataView> dataLoader;
        public DataLoader<? super Data, DataView> dropdownDataLoader;
        public boolean                            nullable;
        public SpinnerOptions                     options;

        @Override
        public int getCount() {

            return displayItems.size();
        }

        @Override
        public Data getItem(final int position) {

            return displayItems.get(position);
        }

        @Override
        public long getItemId(final int position) {

            // Items carry no stable ids; every position reports 0.
            return 0;
        }

        @Override
        public View getView(final int     position,
                            final View    row,
                            final ViewGroup parent) {

            return getRowView(false, position, row, parent, dataLoader);
        }

        @Override
        public View getDropDownView(final int     position,
                                    final View    row,
                                    final ViewGroup parent) {

            return getRowView(true, position, row, parent, dropdownDataLoader == null ? dataLoader : dropdownDataLoader);
        }

        /**
         * Reuses the recycled row unless it is missing or a PlaceholderView, which can't be bound
         * as a DataView. The null entry at position 0 of a nullable list becomes a bare
         * PlaceholderView in the dropdown and an empty-bound row in the closed spinner; every
         * other position is bound to its displayItems element.
         */
        public final View getRowView(boolean isDropdown, int position, View row, ViewGroup parent, DataLoader<? super Data, DataView> loader) {
            //noinspection unchecked
            if (row == null || row instanceof PlaceholderView) {
                row = loader.createView(parent.getContext(), parent);
            }

            if (position == 0 && nullable) {
                if (isDropdown) {
                    return new PlaceholderView(parent.getContext());
                } else {
                    @SuppressWarnings("unchecked")
                    DataLoader<Object, View> objectLoader = (DataLoader<Object, View>) loader;
                    objectLoader.bindEmptyView(row);
                }
            } else {
                //noinspection unchecked
                loader.bindView(displayItems.get(position), (DataView) row);
            }

            return row;
        }

        /**
         * An empty view used only as the dropdown row for the nullable entry; getRowView
         * recognises it by type and never binds it.
         */
        public static final class PlaceholderView extends View {

            public PlaceholderView(Context context) {

                super(context);
            }
        }
    }

    //<editor-fold desc="State">
    /**
     * A subject which can be subscribed to for updates to the selected item
     */
    public final rx.subjects.Subject<T,T> selectionSubject = rx.subjects.PublishSubject.create();

    /**
     * The underlying spinner widget
     */
    public Spinner      spinner;

    /**
     * The directly enclosing Wrapper View
     */
    public View spinnerWrapper;

    /**
     * The leftIcon icon displayed next to the spinner entry.
     * This changes according to the spinners status
     */
    public ImageView   leftIcon;

    /**
     * The Default Background drawable for the spinner. This could vary based on device
     */
    public Drawable     defaultBackground;

    /**
     * The text to display as the label for this View
     */
    public CharSequence labelText;

    /**
     * The label (left aligned)
     */
    public TextView     labelView;

    /**
     * The info text
     */
    public TextView     infoView;

    /**
     * The error message
     */
    public TextView     errorView;
    /** The error shown when no item is chosen; null shows the generic required-field text. */
    public String requiredError;

    /**
     * The divider at the bottom of this entry
     */
    public View       bottomDivider;

    /**
     * The Current ItemComparator to use to identity if itemA == itemB
     */
    public ItemComparator<? super T> comparator = new DefaultItemComparator();

    /**
     * The adapter for the spinner
     */
    public DataAdapter<T, ?>             adapter     = new DataAdapter<>();
    /** Another name of comparator (some screens set this one); when set it is used instead. */
    public ItemComparator<? super T>     itemMatcher;
    /** The spinner view itself (same as spinner), once the view exists. */
    public Spinner                       spinnerView;
    /** When true, a list of exactly one item gets that item selected. */
    public boolean                       autoSelect;

    /**
     * For when the instance state is restored before the spinner has data
     */
    public Parcelable                  savedSpinnerState;
    //</editor-fold>

    //<editor-fold desc="Factory">

    /**
     * Creates a new instance with the supplied loaders
     */
    public static <T> SpinnerComponent<T> newInstance(CharSequence labelId, DataLoader<? super T, ?> dataLoader, DataLoader<? super T, ?> dropdownDataLoader, RowType entryType) {
        // Stores the label, both loaders and the entry type in the arguments, where onCreate,
        // onCreateView and onViewCreated read them; a null entry type becomes SPINNER_GENERIC.
        SpinnerComponent<T> component = new SpinnerComponent<>();
        Bundle              args      = new Bundle();
        component.setArguments(args);
        args.putCharSequence("label_text", labelId);
        args.putSerializable("data_loader", dataLoader);
        args.putSerializable("dropdown_data_loader", dropdownDataLoader);
        args.putSerializable("entry_type", entryType != null ? entryType : RowType.SPINNER_GENERIC);
        return component;
    }

    //</editor-fold>

    //<editor-fold desc="Public Methods">
    public void setNullable(final boolean nullable) {
        // Rebuilds displayItems from items, so toggling the flag twice never adds a second null;
        // the spinner's enabled state is recomputed, but no saved state is applied.
        adapter.nullable = nullable;
        adapter.displayItems = new ArrayList<>(adapter.items);
        if (nullable) {
            adapter.displayItems.add(0, null);
        }
        if (spinner != null) {
            restoreSpinnerState(spinner, adapter, null);
        }
        adapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    public void setItems(final List<? extends T> items) {
        // The list is kept as given in items but copied into displayItems. Any spinner state held
        // from a restore is applied now that its positions exist, then dropped so later calls
        // don't reapply it.
        adapter.items = (List<T>) items;
        adapter.displayItems = new ArrayList<>(items);
        if (adapter.nullable) {
            adapter.displayItems.add(0, null);
        }
        if (spinner != null) {
            restoreSpinnerState(spinner, adapter, savedSpinnerState);
            savedSpinnerState = null;
        }
        adapter.notifyDataSetChanged();
        applyAutoSelect();
    }

    /**
     * Indexes the caller's list, not spinner positions: with nullable set, spinner position 2 is
     * getItem(1).
     */
    public T getItem(final int position) {
        return adapter.items.get(position);
    }

    /**
     * Needs the view to exist. A null error restores the normal stroke and label colour and hides
     * the message; any other value switches both to the error look and shows the text.
     */
    public void setError(final CharSequence error) {
        if (error == null) {
            UiHelper.applyStrokeForState(getContext(), FieldState.NORMAL, spinnerWrapper);
            
            labelView.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_io_form_label_text_color_txt));
            
            errorView.setVisibility(View.GONE);
        } else {
            UiHelper.applyStrokeForState(getContext(), FieldState.ERROR, spinnerWrapper);
            labelView.setTextColor(getResources().getColor(R.color.design_textinput_error_color_light));

            errorView.setVisibility(View.VISIBLE);
            errorView.setText(error);
        }
    }

    public void setInfoText(final CharSequence info) {
        if (info == null) {
            infoView.setVisibility(View.GONE);
        } else {
            infoView.setVisibility(View.VISIBLE);
            infoView.setText(info);
        }
    }

    @Override
    public boolean isDisplayed() {
        return getView() != null && getView().isShown();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setValue(final Object value) {
        // Needs the view to exist. Walks the shown positions, including the null entry of a
        // nullable list, and selects the first one the comparator matches, with itemMatcher taking
        // precedence over comparator; if none matches, the selection stays as it was.
        final Spinner spinner = this.spinner;
        final ItemComparator<? super T> comparator = this.itemMatcher != null ? this.itemMatcher : this.comparator;

        for (int i = 0; i < spinner.getCount(); i++) {

            if (comparator.isSameItem((T) value, (T) spinner.getItemAtPosition(i))) {

                spinner.setSelection(i);
                break;
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public T getValue() {
        // Reads the spinner's current item, so a nullable row with its empty entry selected
        // returns null.
        return (T) spinner.getSelectedItem();
    }

    public rx.Observable<T> getSelectionObservable() {
        return selectionSubject.asObservable();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes precedence over the arguments, since onSaveInstanceState writes the
        // same loader keys; each loader is replaced only when present.
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        if (args != null) {
            DataLoader loader = (DataLoader) args.getSerializable("data_loader");
            if (loader != null) {
                adapter.dataLoader = loader;
                adapter.notifyDataSetChanged();
            }
            DataLoader dropdownLoader = (DataLoader) args.getSerializable("dropdown_data_loader");
            if (dropdownLoader != null) {
                adapter.dropdownDataLoader = dropdownLoader;
                adapter.notifyDataSetChanged();
            }
        }

        // Adds the required-selection check each time the fragment is created.
        validators.add(new RequiredSpinnerValidator(this));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Needs the view: the label, both loaders and the spinner's own state are saved under the
        // keys that onCreate, onCreateView and onViewStateRestored read.
        super.onSaveInstanceState(outState);
        outState.putCharSequence("label_text", labelView.getText());
        outState.putSerializable("data_loader", adapter.dataLoader);
        outState.putSerializable("dropdown_data_loader", adapter.dropdownDataLoader);
        outState.putParcelable("spinner_state", spinner.onSaveInstanceState());
    }

    @SuppressWarnings({"unchecked", "ConstantConditions"})
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Without items the spinner has no positions to restore, so its state is held until
        // setItems applies it.
        if (savedInstanceState != null && adapter.items.size() == 0) {
            savedSpinnerState = savedInstanceState.getParcelable("spinner_state");
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            // The entry type from newInstance picks the left icons; this runs after onCreateView
            // has assigned leftIcon.
            RowType entryType = (RowType) getArguments().getSerializable("entry_type");
            if (entryType != null) {
                applyEntryIcons(entryType);
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final ResourceResolver resourceResolver = ResourceResolver.instance;
        final View             root             = inflater.inflate(R.layout.io_form_widget_spinner, container, false);
        final Resources        resources        = getResources();
        
        root.setBackgroundColor(resourceResolver.getColor2(R.string.alias_io_form_row_background_color_txt));
        // A screen may give the row an id of its own (e.g. R.id.grp_account_type) to find and hide it.
        if (getArguments() != null && getArguments().getInt("view_id", 0) != 0) {
            root.setId(getArguments().getInt("view_id"));
        }

        // As in onCreate, a saved label overrides the one passed to newInstance.
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();

        leftIcon = root.findViewById(R.id.left_icon);

        labelView = root.findViewById(R.id.label);
        
        labelView.setTextColor(resourceResolver.getColor2(R.string.alias_io_form_label_text_color_txt));
        
        if (args != null) {
            labelView.setText(args.getCharSequence("label_text"));
        }

        infoView = root.findViewById(R.id.info_text);
        errorView = root.findViewById(R.id.error_txt);
        errorView.setTextColor(resources.getColor(R.color.design_textinput_error_color_light));
        errorView.setVisibility(View.GONE);
        spinnerWrapper = root.findViewById(R.id.spinner_wrapper);
        spinner = root.findViewById(R.id.value);
        spinnerView = spinner;
        // Kept so setSpinnerEnabled can put the background back after disabling has removed it.
        defaultBackground = spinner.getBackground();
        spinner.setAdapter(adapter);
        // Applies the enabled rule for the current item count, together with any spinner state
        // already held for restoring.
        restoreSpinnerState(spinner, adapter, savedSpinnerState);
        Preconditions.checkNotNull(spinner, "view == null");

        // Positions are debounced by 50 ms, so a burst of changes emits only the last one, and are
        // then mapped on the main thread to displayItems elements. An invalid position and the
        // nullable entry both map to null. The chain ends with the fragment's lifecycle, and a
        // failed lookup is reported and treated as no selection.
        RxAdapterView.itemSelections(spinner)
                .compose(this.<Integer>bindToLifecycle())
                .debounce(50L, TimeUnit.MILLISECONDS)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .map(adapterPosition -> {
                    try {
                        return (adapterPosition != AdapterView.INVALID_POSITION) ? adapter.displayItems.get(adapterPosition) : null;
                    } catch (Exception exception) {
                        CrashReporter.report(exception, Collections.singletonMap("Exception onCreateView ", SpinnerComponent.class.getCanonicalName()));
                        String logMessage = "SpinnerComponent: " + labelView.getText();
                        exception.toString();
                        return null;
                    }
                })
                .subscribe(selectionSubject);

        // A non-null selection shows the active icon through STATE_CHECKED and null shows the
        // inactive one; any selection clears the error.
        selectionSubject.subscribe(item -> {
            leftIcon.setImageState(item == null ? STATE_UNCHECKED : STATE_CHECKED, false);
            setError(null);
        });

        bottomDivider = root.findViewById(R.id.bottom_divider);
        bottomDivider.setBackgroundColor(resourceResolver.getColor2(R.string.alias_io_form_separator_color_txt));

        return root;
    }

    public final void restoreSpinnerState(Spinner spinner, DataAdapter adapter, Parcelable spinnerState) {
        // Disable spinner if it has at most one item and it is not nullable
        final boolean nullable = adapter.nullable;
        // The threshold is 0 for a nullable adapter and 1 otherwise. Nullable with no items still
        // has the null entry, so 1 > 0 and it is enabled; a plain list of one item gives 1 > 1, so
        // it is disabled.
        setSpinnerEnabled(spinner, adapter.getCount() > ((nullable ? 1 : 0) ^ 1));

        if (spinnerState != null) {
            spinner.onRestoreInstanceState(spinnerState);
        }
    }

    public final void setSpinnerEnabled(Spinner spinner,
                                   boolean enabled) {
        // Enabled rows get the stored default background and the row colour on the root and label;
        // disabled rows lose the spinner background and take the non-editable colour.
        spinner.setEnabled(enabled);
        if (enabled) {
            spinner.setBackground(defaultBackground);
            if (getView() != null ) {
                getView().setBackgroundColor(ResourceResolver.instance.getColor2(R.string.alias_io_form_row_background_color_txt));
                ((TextView)getView().findViewById(R.id.label)).setBackground(new ColorDrawable(ResourceResolver.instance.getColor2(R.string.alias_io_form_row_background_color_txt)));
            }
        } else {
            spinner.setBackground(null);
            // ORing in 255 << 24 forces a fully opaque alpha, whatever alpha the resource colour
            // had.
            @ColorInt final int bg = 255 << 24 | ResourceResolver.instance.getColor2(R.string.alias_io_form_non_editable_color_col);
            if (getView() != null ) {
                getView().setBackgroundColor(bg);
                ((TextView)getView().findViewById(R.id.label)).setBackground(new ColorDrawable(bg));
            }
        }
    }

    /**
     * Filter used by selectFirst to wait for the CREATE_VIEW lifecycle event.
     */
    public static Boolean isCreateView(FragmentEvent event) {
        return event == FragmentEvent.CREATE_VIEW;
    }

    @Override
    public View getInputView() {
        return spinner;
    }

    @Override
    public void setVisibility(int visibility) {
        // Hide or show this fragment
        FragmentManager fragmentManager = getFragmentManager();
        // INVISIBLE and GONE both hide the whole fragment, and any other non-VISIBLE value throws.
        // commit schedules the change instead of applying it at once.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (visibility != View.VISIBLE) {
            if (visibility != View.INVISIBLE && visibility != View.GONE) {
                throw new IllegalArgumentException("unknown visibility value - " + visibility);
            }
            transaction.hide(this);
        } else {
            transaction.show(this);
        }
        transaction.commit();
    }

    /**
     * Selects the first item in the spinner
     */
    public void selectFirst() {

        // Before the view exists, the selection is deferred until the first CREATE_VIEW event, by
        // which time onCreateView has assigned spinner. With a nullable list, position 0 is the
        // empty entry.
        if (spinner != null) {

            spinner.setSelection(0);

        } else {

            rx.Completable.fromObservable(lifecycle()
                    .compose(this.<FragmentEvent>bindToLifecycle())
                    .first(SpinnerComponent::isCreateView))
                    .subscribe(() -> spinner.setSelection(0));
        }
    }

    /**
     * Hide the bottom divider
     */
    public void hideBottomDivider() {

        // Like hideLeftIcon and hideLabel, this needs the view to exist.
        bottomDivider.setVisibility(View.GONE);
    }

    /**
     * Hide the left icon
     */
    public void hideLeftIcon() {

        leftIcon.setVisibility(View.GONE);
    }
    
    /**
     * Hide the Label
     */
    public void hideLabel() {
        
        labelView.setVisibility(View.GONE);
    }

    //</editor-fold>

    public void applyEntryIcons(final RowType entryType) {

        // BLANK rows get no icons. The two string resources name the active and inactive images,
        // which are loaded as a state list pairing STATE_CHECKED with the active image and
        // STATE_UNCHECKED with the inactive one; the icon becomes visible only once the loader
        // delivers the drawable.
        if (entryType != RowType.BLANK) {

            int activeIcon = entryType.activeIcon;
            int inactiveIcon = entryType.inactiveIcon;
            ImageLoader imageLoader = new ImageLoader();
            List<String> iconNames = new ArrayList<>();
            for (int iconId : new int[] { activeIcon, inactiveIcon }) {
                iconNames.add(getString(iconId));
            }
            imageLoader
                    .loadStateList(
                            leftIcon,
                            (DrawableTarget<ImageView>) (drawable, imageView) -> {
                                imageView.setVisibility(View.VISIBLE);
                                imageView.setImageDrawable(drawable);
                            },
                            new int[][] { STATE_CHECKED, STATE_UNCHECKED },
                            iconNames);
        }
    }

    /**
     * A Base class to fetch and render data
     * @param <Data>     Data type
     * @param <DataView> Render type
     */
    public interface DataLoader<Data, DataView extends View> extends Serializable {

        /**
         * bindEmptyView renders the closed spinner for the null entry; bindView fills a row made
         * by createView for a real item.
         */
        void bindEmptyView(DataView view);

        void bindView(Data item, DataView view);

        DataView createView(Context viewContext, ViewGroup parent);
    }

    /** Gives the row's view an id (kept in the arguments for a recreated view). */
    public void setViewId(int id) {
        // Stored in the arguments so onCreateView applies it to a recreated root, and set at once
        // on a live view.
        if (getArguments() != null) getArguments().putInt("view_id", id);
        if (getView() != null) getView().setId(id);
    }

    /** Enables or disables the given spinner with the row's enabled/disabled look. */
    public final void setViewEnabled(Spinner spinner, boolean enabled) {
        setSpinnerEnabled(spinner, enabled);
    }

    /** Whether the row is shown (same as isDisplayed). */
    public boolean isViewShown() {
        return isDisplayed();
    }

    /** Shows or hides the row (same as setVisibility). */
    public void setContentVisibility(int visibility) {
        setVisibility(visibility);
    }

    /** Selects the single item by itself whenever the list holds exactly one item. */
    public void setAutoSelect(boolean autoSelect) {
        this.autoSelect = autoSelect;
        applyAutoSelect();
    }

    public final void applyAutoSelect() {
        // Called both from setItems and when the flag is set, so it works whichever happens first;
        // lists of any other size are left alone.
        if (autoSelect && spinner != null && adapter.items != null && adapter.items.size() == 1) {
            // With nullable set, position 0 is the empty placeholder and the item is at 1.
            spinner.setSelection(adapter.nullable ? 1 : 0);
        }
    }
}
