/*
 * Builds a form row for choosing a recurrence and turns the choices into a RecurringSchedule: a
 * frequency and, for repeating frequencies, an end condition backed by a number or an end date.
 * onCreateView finds the child fragments in the inflated layout (two spinners set up through
 * createSpinner, a number entry and an end-date entry) and wires them together. Spinner selection
 * listeners decide which rows are shown, using fragment transactions and
 * updateTerminationVisibility. A combineLatest stream pushes each combined selection to
 * valueSubject. getValue and setValue read and write the same children directly, and minEndDate,
 * kept across recreation by onSaveInstanceState, is the earliest date the end-date picker offers.
 */
package app.schedule.recurrence;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewAnimator;

import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.calronex.button.DateComponent;
import com.dortevik.widgets.calronex.number.NumberComponent;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import app.bank.client.model.identity.AccountId;
import app.ui.util.UiHelper;
import app.core.data.model.calendar.CalendarArgs;
import e.f.f.j.billpay.Frequency;
import e.f.f.j.billpay.Named;
import e.f.f.j.billpay.NamedId;
import e.f.f.j.billpay.RecurringSchedule;
import e.f.f.j.billpay.NavigationPolicy;
import e.f.f.j.billpay.NavigationPolicy.TerminationType;
import app.resources.ResourceResolver;
import app.calendar.dialog.DeliveryCalendarDialog;
import app.calronex.row.RowType;
import app.calronex.row.FormField;
import app.calronex.spinner.NamedSpinnerItem;
import app.core.util.format.DateFormatter;
import app.core.util.errors.UnknownCategoryException;
import app.idling.mapping.converter.ValueConverter;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jakewharton.rxbinding.view.RxView;
import com.trello.rxlifecycle.android.FragmentEvent;

import rx.subjects.PublishSubject;

import java.util.Date;

public final class RecurrenceEntryFragment extends FormField<RecurringSchedule> {

    /**
     * When true and a repeating frequency is picked while the termination spinner has at most one
     * option, that row is hidden and its single option, if any, is selected for the user.
     */
    public boolean autoSelectSingleOption = true;
    /**
     * Assigned in onCreateView, so this is null until the view exists; most methods below
     * dereference it without a check.
     */
    public SpinnerComponent<Frequency> frequencySpinner;
    public SpinnerComponent<TerminationType> terminationTypeSpinner;
    /** The frequency row (same as frequencySpinner), once the view exists. */
    public SpinnerComponent<Frequency> frequencyRow;
    /** The termination-type row (same as terminationTypeSpinner), once the view exists. */
    public SpinnerComponent<TerminationType> terminationRow;
    /**
     * A third reference to the termination-type spinner, assigned alongside the two aliases above.
     */
    public SpinnerComponent<TerminationType> terminationSpinner;
    /**
     * Whether a recurrence must be chosen. The row has no required-value check of its own, so
     * false changes nothing; added validators (e.g. a start-date check) still run.
     */
    public boolean required = true;
    /**
     * Its children are indexed by TerminationType ordinal, because updateTerminationVisibility
     * passes the ordinal straight to setDisplayedChild.
     */
    public ViewAnimator terminationValueSwitcher;
    /**
     * The earliest date passed to the end-date calendar. It is set to the current time on a fresh
     * view, restored from saved state on recreation, and moved by updateMinEndDate.
     */
    public Date minEndDate;
    public DateComponent endDateComponent;
    /**
     * Receives a new RecurringSchedule each time either spinner emits once both have a non-null
     * selection; edits to the number or date entries alone do not emit.
     */
    public final PublishSubject<RecurringSchedule> valueSubject = PublishSubject.create();

    /**
     * Holds the child fragment manager once onCreateView has run; both the frequency listener and
     * onViewCreated use it for hide/show transactions.
     */
    public FragmentManager fragmentManager = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The child rows are fragments declared in this layout, so each is found by id below
        // rather than created here.
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.io_form_row_recurrence,
                container,
                false);

        terminationValueSwitcher = (ViewAnimator) root.findViewById(R.id.terminationConditionValueEntry);

        final NumberComponent numberComponent = (NumberComponent) getChildFragmentManager().findFragmentById(R.id.number_entry);
        numberComponent.setLabel(ResourceResolver.instance.getTextValue(R.string.alias_scheduletransfer_recurrence_repeat_value_label_txt));
        RowType numberEntryType = RowType.BLANK;
        // The type is written to the arguments as well as the field, so a recreated component
        // reads the same type back.
        numberComponent.getArguments().putSerializable("entry_type", numberEntryType);
        numberComponent.entryType = numberEntryType;
        ImageView numberIcon = numberComponent.leftIcon;
        // The icon is only made visible for a non-blank type; with BLANK the left icon keeps its
        // default visibility.
        if (numberIcon != null && numberEntryType != RowType.BLANK && numberEntryType != null) {
            numberIcon.setVisibility(View.VISIBLE);
            numberComponent.entryType.applyInactiveIcon(numberComponent.leftIcon);
        }

        endDateComponent = (DateComponent) getChildFragmentManager().findFragmentById(R.id.end_date_button);
        endDateComponent.setLabel(ResourceResolver.instance.getTextValue(R.string.alias_scheduletransfer_end_date_txt));
        RowType dateEntryType = RowType.BLANK;
        endDateComponent.getArguments().putSerializable("entry_type", dateEntryType);
        endDateComponent.entryType = dateEntryType;
        ImageView dateIcon = endDateComponent.leftIcon;
        if (dateIcon != null && dateEntryType != RowType.BLANK) {
            dateIcon.setVisibility(View.VISIBLE);
            // For a non-blank type, the icon is active once a date has been picked and inactive
            // otherwise.
            if (endDateComponent.getValue() != null) {
                endDateComponent.entryType.applyActiveIcon(endDateComponent.leftIcon);
            } else {
                endDateComponent.entryType.applyInactiveIcon(endDateComponent.leftIcon);
            }
        }
        // The end icon and taps on the text field both open the calendar; the click subscription
        // is bound to the lifecycle so it ends with the view.
        endDateComponent.inputLayout.setEndIconOnClickListener(v -> showEndDatePicker());
        RxView.clicks(endDateComponent.textField)
                      .compose(this.<Void>bindToLifecycle())
                      .subscribe(x -> showEndDatePicker());

        fragmentManager = getChildFragmentManager();

        frequencySpinner = createSpinner(fragmentManager,
                                         R.id.frequencyEntry,
                                         ResourceResolver.instance,
                                         R.string.alias_scheduletransfer_frequency_label_txt,
                ( frequency ) -> {
            if (frequency == null) {
                return;
            }

            // Called once per non-null selection, before any visibility change.
            UiHelper.getLogSink().logEvent(1838);
            if (fragmentManager == null) { throw null; }
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // A one-time frequency has no end condition, so the termination row is hidden if it is
            // showing.
            if (frequency.oneTime) {
                if (!terminationTypeSpinner.isHidden()) {
                    transaction.hide(terminationTypeSpinner);
                    transaction.commit();
                }
            } else {
                // For example, with one termination option and auto-select on, the row is hidden
                // and that option is selected, so no choice is asked of the user.
                if (terminationTypeSpinner.adapter.items.size() <= 1
                        && autoSelectSingleOption) {
                    terminationTypeSpinner.setRowVisibility(View.GONE);
                    if (!terminationTypeSpinner.adapter.items.isEmpty()) {
                        terminationTypeSpinner.setValue(terminationTypeSpinner.adapter.items.get(0));
                    }
                } else {
                    transaction.show(terminationTypeSpinner);
                    transaction.commit();
                }
            }

            // Applies the committed hide/show at once, so the switcher update below runs after the
            // rows have their new visibility.
            fragmentManager.executePendingTransactions();

            // Nothing is updated until a termination type exists; the termination spinner's own
            // listener covers the first pick.
            if (terminationTypeSpinner.getValue() != null) {
                updateTerminationVisibility(terminationTypeSpinner.getValue());
            }
        }, RowType.RECURRENCE);

        // Frequencies are matched by their id
        frequencySpinner.comparator = new ValueConverter() {
            @Override
            public Object map(Object item) {
                return ((Frequency) item).identifier;
            }
        };

        // Created after the frequency spinner, but the frequency listener reads this field only
        // when a selection arrives.
        terminationTypeSpinner = createSpinner(fragmentManager,
                                               R.id.terminationConditionTypeEntry,
                                               ResourceResolver.instance,
                                               R.string.alias_scheduletransfer_recurrence_label_txt,
                type -> {
            if (type == null) {
                return;
            }

            updateTerminationVisibility(type);
        }, RowType.BLANK);

        // The same two rows under the names other screens use.
        frequencyRow = frequencySpinner;
        terminationRow = terminationTypeSpinner;
        terminationSpinner = terminationTypeSpinner;

        // Build the final observable for value changes
        rx.Observable.combineLatest(
                frequencySpinner
                        .getSelectionObservable()
                        .filter(namedSpinnerItem -> namedSpinnerItem != null),
                terminationTypeSpinner
                        .getSelectionObservable()
                        .filter(namedSpinnerItem -> namedSpinnerItem != null),
                ( frequency, terminationCondition ) -> {
                    Object terminationValue;
                    // Ordinal 1 takes its value from the number entry and ordinal 2 from the
                    // end-date entry; any other ordinal except 0 throws UnknownCategoryException.
                    switch (terminationCondition.ordinal()) {
                        case 0:
                            terminationValue = null;
                            break;
                        case 1:
                            // The values are read when the spinners emit, so a schedule on
                            // valueSubject can hold an older number or date than getValue returns
                            // later.
                            terminationValue = ((NumberComponent) getChildFragmentManager()
                                    .findFragmentById(R.id.number_entry)).getValue();
                            break;
                        case 2:
                            terminationValue = ((DateComponent) getChildFragmentManager()
                                    .findFragmentById(R.id.end_date_button)).getValue();
                            break;
                        default:
                            throw new UnknownCategoryException(terminationCondition);
                    }
                    return new RecurringSchedule(
                            frequency,
                            new NavigationPolicy(terminationCondition, terminationValue));
                }
        )
                .compose(this.<RecurringSchedule>bindToLifecycle())
                .subscribe(valueSubject);

        Date endDate = null;
        // On recreation the minimum date, picked end date and number come from the keys written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            minEndDate = (Date) savedInstanceState.getSerializable(ARG_MIN_END_DATE);
            endDate = (Date) savedInstanceState.getSerializable(ARG_SELECTED_END_DATE);

            numberComponent.setValue((Number) savedInstanceState.getSerializable(ARG_SELECTED_END_NUMBER));
        } else {
            minEndDate = new Date();
        }

        // Runs in both branches; on a fresh view this sets a null end date.
        endDateComponent.setValue(endDate);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The termination row starts hidden, and the frequency listener shows it again once a
        // repeating frequency is picked.
        if (!terminationTypeSpinner.isHidden()) {
            if (fragmentManager == null) { throw null; }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.hide(terminationTypeSpinner);
            transaction.commit();
            // Applies the hide at once, so the row is already gone when the view is first shown.
            this.fragmentManager.executePendingTransactions();
        }
    }

    /**
     * Requires a selected frequency, because it reads oneTime from frequencySpinner.getValue()
     * without a null check.
     */
    public final void updateTerminationVisibility(TerminationType terminationType) {
        // The switcher child matches the termination type by ordinal, e.g. ordinal 2 shows the
        // end-date entry.
        terminationValueSwitcher.setDisplayedChild(terminationType.ordinal());
        // The value area is shown only for a repeating frequency whose type is not NONE; otherwise
        // the whole switcher is GONE.
        boolean displayValue = !frequencySpinner.getValue()
                                                .oneTime && terminationType != TerminationType.NONE;

        terminationValueSwitcher.setVisibility(displayValue ? View.VISIBLE : View.GONE);

        // Re-measures the row after the switcher's visibility may have changed.
        getView().requestLayout();
    }

    /**
     * Construct the delivery calendar options dialog and show the dialog.
     */
    public final void showEndDatePicker() {
            UiHelper.getLogSink().logEvent(1170);
            final CalendarArgs formBuilder = new CalendarArgs();
            // Days before minEndDate are not offered in the calendar.
            formBuilder.setMinimumDate(minEndDate);

            final Date selectedEndDate = endDateComponent.getValue();
            // Opens on the date already chosen, or on the calendar's default when none is set yet.
            final Date initialDate = (selectedEndDate != null) ? selectedEndDate : formBuilder.defaultDate;
            formBuilder.setSelectedDate(initialDate);

            final DeliveryCalendarDialog dialog = new DeliveryCalendarDialog();
            dialog.setArguments(formBuilder.toBundle());
            dialog.dateSelectedListener = (date) -> {
                UiHelper.getLogSink().logEvent(1175);
                endDateComponent.setValue(date);
            };
            // Shown through this fragment's own manager, not the child manager that holds the
            // rows.
            dialog.show(getFragmentManager(), DeliveryCalendarDialog.TAG);
    }

    @Override
    public RecurringSchedule getValue() {
        RecurringSchedule value;
        Frequency frequency = frequencySpinner.getValue();

        final TerminationType terminationType = terminationTypeSpinner.getValue();

        // With no frequency selected, a placeholder frequency is built from the identifier
        // "OneTime" and returned with no end condition.
        if (frequency == null) {
            // Fall back to a one-time frequency
            NamedId.NamedIdBuilder optionBuilder = new NamedId.NamedIdBuilder();
            optionBuilder.identifier = new AccountId("OneTime");
            Frequency.FrequencyBuilder frequencyBuilder = new Frequency.FrequencyBuilder(optionBuilder);
            frequencyBuilder.repeating = true;
            frequency = new Frequency(frequencyBuilder);
            value = new RecurringSchedule(frequency, null);
        } else if (frequency.oneTime || terminationType == null) {
            value = new RecurringSchedule(frequency, null);
        } else {
            Object terminationValue = null;
            // Same ordinal mapping as the combineLatest stream, but the number or date is read now
            // rather than at the last selection.
            switch (terminationType.ordinal()) {
                case 0:
                    // Nothing to do.
                    break;
                case 1:
                    final NumberComponent numberComponent =
                            (NumberComponent) getChildFragmentManager().findFragmentById(R.id.number_entry);

                    terminationValue = numberComponent.getValue();
                    break;
                case 2:
                    final DateComponent dateComponent =
                            (DateComponent) getChildFragmentManager().findFragmentById(R.id.end_date_button);

                    terminationValue = dateComponent.getValue();
                    break;
                default:
                    throw new UnknownCategoryException(terminationType);
            }
            value = new RecurringSchedule(frequency, new NavigationPolicy(
                        terminationType,
                        terminationValue));
        }

        return value;
    }

    public void setValue(RecurringSchedule value) {
        frequencySpinner.setValue(value.frequency);

        // If the given frequency is not among the spinner's items, the selection stays null and
        // the first item is chosen instead.
        if (frequencySpinner.getValue() == null) {
            frequencySpinner.setValue(frequencySpinner.getItem(0));
        }

        // Reads value.frequency directly, so callers must pass a schedule with a non-null
        // frequency.
        if (!value.frequency.oneTime && value.terminationCondition != null) {
            terminationTypeSpinner.setValue(value.terminationCondition.type);
            updateTerminationVisibility(value.terminationCondition.type);

            Object terminationValue = value.terminationCondition.value;
            // The stored value is cast to the type its entry expects: Date for ordinal 2 and
            // Number for ordinal 1. Other ordinals leave both entries unchanged.
            switch (value.terminationCondition.type.ordinal()) {
                case 2:
                    final DateComponent dateComponent =
                            (DateComponent) getChildFragmentManager().findFragmentById(R.id.end_date_button);

                    dateComponent.setValue((Date) terminationValue);
                    break;
                case 1:
                    final NumberComponent numberComponent =
                            (NumberComponent) getChildFragmentManager().findFragmentById(R.id.number_entry);

                    numberComponent.setValue((Number) terminationValue);
                    break;
            }
        }
    }

    /**
     * Create a new spinner object.
     *
     * @param fragmentManager A reference to the fragment manager.
     * @param viewId The resource id for the spinner.
     * @param resources A reference to the resource resolver.
     * @param spinnerUiThreadHint The string resource id of the spinner label.
     * @param itemSelectedListener A callback to be executed when the user selects an item.
     * @param entryType The entry icon and type to use.
     * @param <T> The type to be used for the options the spinner displays.
     * @return The new spinner object.
     */
    public final <T extends Named> SpinnerComponent<T> createSpinner(
            FragmentManager fragmentManager,
            int viewId,
            ResourceResolver resources,
            int spinnerUiThreadHint,
            rx.functions.Action1<T> itemSelectedListener,
            RowType entryType) {

        // The spinner must already exist in the given manager under viewId; the cast does not
        // check T.
        final SpinnerComponent<T> spinner = (SpinnerComponent<T>) fragmentManager.findFragmentById(viewId);
        final NamedSpinnerItem provider = new NamedSpinnerItem();
        SpinnerComponent.DataAdapter adapter = spinner.adapter;
        // Installs a new loader for the named items and refreshes the adapter so the options are
        // redrawn.
        adapter.dataLoader = provider;
        adapter.notifyDataSetChanged();

        final String spinnerThreadHint = resources.getTextValue(spinnerUiThreadHint);
        // The label is kept in the arguments when they exist and is always set on the label view,
        // so it shows now and again after recreation.
        if (spinner.getArguments() != null) {
            spinner.getArguments().putCharSequence("label_text", spinnerThreadHint);
        }
        spinner.labelView.setText(spinnerThreadHint);

        // The listener is subscribed on every call, so each view creation adds its own
        // subscription; it ends with the view, as a selection delivered after the screen closed
        // would commit to a destroyed fragment manager.
        spinner.getSelectionObservable().compose(this.<T>bindToLifecycle()).subscribe(itemSelectedListener);
        // RowType.RECURRENCE is used for the frequency row and BLANK for the termination row.
        spinner.applyEntryIcons(entryType);

        return spinner;
    }

    /**
     * Applies the visibility right away, or once the view has been created.
     */
    @Override
    public void setRowVisibility(int visibility) {
        // Before the view exists, the call waits for the first CREATE_VIEW event; the wait is tied
        // to the lifecycle, so it is dropped if the fragment ends first.
        if (getView() == null) {
            rx.Completable.fromObservable(lifecycle()
                    .compose(this.<FragmentEvent>bindToLifecycle())
                    .first(lifecycleEvent -> lifecycleEvent
                            == FragmentEvent.CREATE_VIEW))
                    .subscribe(() -> {
                        if (getView() != null) {
                            getView().setVisibility(visibility);
                        }
                    });
        } else {
            getView().setVisibility(visibility);
        }
    }

    @Override
    public View createComponentView() {
        // A plain View that draws nothing and gives access to the child rows.
        return new RecurrenceComponentView(getActivity());
    }

    public void updateMinEndDate(Date startDate) {
        if (startDate == null) {
            // With no start date, the minimum becomes one day after now, and an end date already
            // picked is left unchanged.
            minEndDate = DateFormatter.addDays(new Date(), 1);
        } else {
            minEndDate = DateFormatter.addDays(startDate, 1);

            // For example, a start on day 10 gives a minimum of day 11; an end date already set to
            // day 9 is moved forward to day 11.
            if (endDateComponent != null
                    && endDateComponent.getValue() != null
                    && minEndDate.after(endDateComponent.getValue())) {

                endDateComponent.setValue(minEndDate);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These three keys are the ones onCreateView reads back when savedInstanceState is
        // non-null.
        outState.putSerializable(RecurrenceEntryFragment.ARG_MIN_END_DATE, minEndDate);
        outState.putSerializable(RecurrenceEntryFragment.ARG_SELECTED_END_DATE,
                endDateComponent.getValue());
        outState.putSerializable(RecurrenceEntryFragment.ARG_SELECTED_END_NUMBER,
                ((NumberComponent) getChildFragmentManager().findFragmentById(R.id.number_entry)).getValue());
    }

    @Override
    public boolean isDisplayed() {
        // View.isShown is true only when this view and all its ancestors are visible and attached.
        return getView() != null && getView().isShown();
    }

    public final class RecurrenceComponentView extends View {
        public RecurrenceComponentView(Context context) {
            super(context);
        }

        /**
         * Each getter returns a field or looks the child up again when called, so results reflect
         * the current view.
         */
        public SpinnerComponent<Frequency> getFrequencyComponent() {
            return frequencySpinner;
        }

        public SpinnerComponent<TerminationType> getTcTypeComponent() {
            return terminationTypeSpinner;
        }

        public TextInputLayout getNumberValueComponent() {
            // Returns the text-input wrapper of the number entry, not the NumberComponent itself.
            return ((NumberComponent) getChildFragmentManager()
                    .findFragmentById(R.id.number_entry)).layoutWrapper;
        }

        public DateComponent getDateValueComponent() {
            return (DateComponent) getChildFragmentManager().findFragmentById(R.id.end_date_button);
        }
    }

    /**
     * Bundle keys for the saved minimum date, chosen end date and end number.
     */
    static final String ARG_MIN_END_DATE = "com.dortevik.intent.extra.ARG_MIN_END_DATE";
    static final String ARG_SELECTED_END_DATE = "com.dortevik.intent.extra.ARG_SELECTED_END_DATE";
    static final String ARG_SELECTED_END_NUMBER =
            "com.dortevik.intent.extra.ARG_SELECTED_END_NUMBER";

    /** The earliest start the end date must follow (same as updateMinEndDate). */
    public void setMinDate(Date date) {
        // Same rule as setStartDate: the end date must fall at least one day after the given date.
        updateMinEndDate(date);
    }

    /** The recurrence starts on this date; the end date must come after it. */
    public void setStartDate(Date date) {
        updateMinEndDate(date);
    }
}
