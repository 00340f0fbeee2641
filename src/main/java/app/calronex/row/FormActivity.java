package app.calronex.row;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.fragment.app.FragmentTransaction;

import app.navigation.BaseActivity;
import app.core.ioform.common.SpinnerOptions;
import app.calronex.image.ImageInputWidget;
import calronex.widget.CurrencyWidget;
import calronex.widget.EditTextWidget;
import app.schedule.recurrence.RecurrenceEntryFragment;
import io.form.widget.TextWidget;
import e.f.f.j.account.AccountSummary;
import app.ui.util.UiHelper;
import app.resources.ResourceResolver;

import com.google.android.material.button.MaterialButton;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.calronex.address.AutoCompleteAddressComponent;
import com.dortevik.widgets.calronex.button.DateComponent;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import java.io.Serializable;
import java.util.List;

/**
 * A basic, reusable shell for IOForms to prevent repetitive creation of all the components for the flows.
 */
public abstract class FormActivity extends BaseActivity
{
    /**
     * The {@link ViewGroup} which contains all the rows, in order to add additional views.
     */
    public ViewGroup rowContainer;
    /**
     * Created in onCreate() before buildRows(), which every add helper here relies on.
     */
    public FormRowManager rowManager;

    /**
     * The scroll view attached to the Row container
     */
    public ScrollView scrollView;

    /**
     * True until the first start after a fresh creation.
     */
    public boolean initialLoad;

    /**
     * Done button in the footer
     */
    public MaterialButton doneButton;

    /**
     * Delete button in the footer
     */
    public MaterialButton deleteButton;

    /**
     * Order matters here. The content view, rowContainer and rowManager must exist before
     * buildRows(), because every add helper reads rowContainer.getId() and rowManager.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.io_form_activity);

        rowContainer = findViewById(R.id.editable_rows);
        scrollView = findViewById(R.id.io_form_scrollview);

        rowManager = new FormRowManager(getSupportFragmentManager());
        // Runs before the footer buttons are looked up, so during buildRows() doneButton and
        // deleteButton are still null.
        buildRows();

        deleteButton = findViewById(R.id.delete_button);
        doneButton = findViewById(R.id.button_done);

        // Read through the getters, so subclass overrides of getDoneButton() and getDeleteButton()
        // decide which buttons get styled and bound.
        final MaterialButton doneButton = getDoneButton();
        final MaterialButton deleteButton = getDeleteButton();

        UiHelper.stylePositiveFooterButton(doneButton, ResourceResolver.instance.getTextValue(R.string.alias_global_submitbutton_txt));
        bindDoneButton(doneButton);

        UiHelper.styleNegativeFooterButton(deleteButton, ResourceResolver.instance.getTextValue(R.string.alias_global_cancelbutton_txt));

        // The delete button is only ever shown here, never hidden. When canShowDelete() returns
        // false, it keeps its layout visibility.
        if (canShowDelete(getDeleteButton()))
        {
            getDeleteButton().setVisibility(View.VISIBLE);
        }

        // On a restore, initialLoad keeps its field default of false, so setInitialLoad() receives
        // false.
        if (savedInstanceState == null)
        { // Only do this on the first start.
            initialLoad = true;
        }
    }

    /**
     * The method where all the header and body rows will be built.
     */
    public void buildRows() {
        buildForm();
    }

    /**
     * Another name of buildRows that some screens write; called from the default buildRows.
     */
    public void buildForm() {
        populateRows();
    }

    /**
     * Another name of the row-building hook, called from the default buildForm.
     */
    public void populateRows() {
    }

    /**
     * The marketing-message channel of this screen; its messages are shown on the first start.
     */
    public app.data.feature.FeatureGroup.DepositChannel depositChannel;

    public void setDepositChannel(final app.data.feature.FeatureGroup.DepositChannel channel) {
        this.depositChannel = channel;
    }

    /**
     * The method to specify the actions for the done button.
     */
    public abstract void bindDoneButton(MaterialButton doneButton);

    /**
     * Called from onStart; true only on the first start after a fresh creation.
     */
    public abstract void setInitialLoad(boolean initialLoad);

    /**
     * Helper to add a typed row to the form. The label is what the user sees, the tag identifies the row
     * and is used to find it again.
     */
    @SuppressWarnings("unchecked")
    public <T extends Serializable> ImageInputWidget<T> addTypedRow(final String label, final String tag, RowType rowType)
    {
        // Inlines the FormRowManager create-or-reuse pattern. A reused tag returns the existing
        // widget and ignores the new label and row type.
        final FormRowManager manager = rowManager;
        final int container = rowContainer.getId();
        manager.registeredTags.add(tag);
        // Throws ClassCastException if the tag was already used for another row class.
        ImageInputWidget<T> widget = (ImageInputWidget<T>) manager.fragmentManager.findFragmentByTag(tag);
        if (widget == null)
        {
            widget = new ImageInputWidget<>();

            Bundle args = new Bundle();
            args.putString("widget_label", label);
            args.putSerializable("entry_type", rowType);
            widget.setArguments(args);

            final FragmentTransaction transaction = manager.fragmentManager.beginTransaction();
            transaction.add(container, widget, tag);
            transaction.commit();
        }

        manager.fragmentManager.executePendingTransactions();
        return widget;
    }

    /**
     * Same as other rows but makes the text blank, safer than passing sending all empty strings for specifics
     */
    public <T extends Serializable> TextWidget<T> addBlankRow(final String label, final String tag)
    {
        // BLANK carries the icon sentinel 0, so the icon is hidden but keeps its space.
        return rowManager.addFieldRow(label, tag, RowType.BLANK, rowContainer.getId());
    }

    /**
     * Add a generic text row which can be formatted using the rowType.
     */
    public <T extends Serializable> TextWidget<T> addFieldRow(final String label, final String tag, final RowType rowType)
    {
        return rowManager.addFieldRow(label, tag, rowType, rowContainer.getId());
    }

    /**
     * Add a generic editable row formatted through its rowType.
     */
    public EditTextWidget addEditableRow(final String label, final String tag, final RowType rowType)
    {
        return rowManager.addEditableRow(label, tag, rowType, rowContainer.getId());
    }

    /**
     * Helper to add a date picker row to the io form layout.
     */
    public DateComponent addDateRow(final String label, final String tag)
    {
        return rowManager.addDateRow(label, tag, RowType.DATE, rowContainer.getId());
    }

    /**
     * Helper method to add a basic currency entry field to this form.
     */
    public CurrencyWidget addCurrencyRow(final String label, final String tag)
    {
        final FormRowManager manager = rowManager;
        final int container = rowContainer.getId();
        manager.registeredTags.add(tag);
        // Throws ClassCastException if the tag was already used for another row class.
        CurrencyWidget widget = (CurrencyWidget) manager.fragmentManager.findFragmentByTag(tag);
        if (widget == null)
        {
            widget = new CurrencyWidget();

            Bundle args = new Bundle();
            args.putString("widget_label", label);
            args.putSerializable("entry_type", RowType.CURRENCY);
            widget.setArguments(args);

            final FragmentTransaction transaction = manager.fragmentManager.beginTransaction();
            transaction.add(container, widget, tag);
            transaction.commit();
        }

        manager.fragmentManager.executePendingTransactions();
        return widget;
    }

    /**
     * This will add an address row, identified by the given tag.
     */
    public AutoCompleteAddressComponent addAddressRow(final String tag)
    {
        final FormRowManager manager = rowManager;
        final int container = rowContainer.getId();
        manager.registeredTags.add(tag);
        AutoCompleteAddressComponent widget = (AutoCompleteAddressComponent) manager.fragmentManager.findFragmentByTag(tag);
        if (widget == null)
        {
            widget = AutoCompleteAddressComponent.newInstance(RowType.ADDRESS);

            final FragmentTransaction transaction = manager.fragmentManager.beginTransaction();
            transaction.add(container, widget, tag);
            transaction.commit();
        }

        manager.fragmentManager.executePendingTransactions();
        return widget;
    }

    /**
     * Adds a simple row to the form.
     *
     * @param tag The value this controller uses to track this row; a tag can only be used once.
     */
    public RecurrenceEntryFragment addSimpleRow(final String tag)
    {
        final FormRowManager manager = rowManager;
        final int container = rowContainer.getId();
        manager.registeredTags.add(tag);
        RecurrenceEntryFragment widget = (RecurrenceEntryFragment) manager.fragmentManager.findFragmentByTag(tag);
        if (widget == null)
        {
            widget = new RecurrenceEntryFragment();

            final FragmentTransaction transaction = manager.fragmentManager.beginTransaction();
            transaction.add(container, widget, tag);
            transaction.commit();
        }

        manager.fragmentManager.executePendingTransactions();
        return widget;
    }

    /**
     * Helper to add a row which handles account selection.
     */
    public <T extends AccountSummary> SpinnerComponent<T> addSpinner(final String label, final String tag, final SpinnerOptions.ButtonStyle buttonStyle, final String emptyAccountText)
    {
        // emptyAccountText becomes the spinner's hint; the other overloads pass null.
        return rowManager.addSpinner(label, tag, buttonStyle, RowType.FROM_ACCOUNT, rowContainer.getId(), emptyAccountText);
    }

    /**
     * Helper to add a row which handles account selection.
     */
    public <T extends AccountSummary> SpinnerComponent<T> addSpinner(final String label, final String tag, final SpinnerOptions.ButtonStyle buttonStyle)
    {
        // Defaults the row type to FROM_ACCOUNT, with no hint.
        return addSpinner(label, tag, buttonStyle, RowType.FROM_ACCOUNT);
    }

    /**
     * Helper to add a row which handles accounts with the given row type.
     */
    public <T extends AccountSummary> SpinnerComponent<T> addSpinner(final String label, final String tag, final SpinnerOptions.ButtonStyle buttonStyle, RowType rowType)
    {
        return rowManager.addSpinner(label, tag, buttonStyle, rowType, rowContainer.getId(), null);
    }

    /**
     * Helper to add a row which handles the target account selection.
     */
    @SuppressWarnings("unchecked")
    public <T> SpinnerComponent<T> addToAccountSpinner(final String label, final String tag, final SpinnerOptions.ButtonStyle buttonStyle)
    {
        // Target rows may hold non-account items (e.g. P2P payees); FragmentHost shows them by name.
        return (SpinnerComponent<T>) (SpinnerComponent<?>) addSpinner(label, tag, buttonStyle, RowType.TO_ACCOUNT);
    }

    /**
     * Adds a spinner whose rows the given binder draws (e.g. NamedSpinnerItem); see addSequenceSpinner.
     */
    @SuppressWarnings("unchecked")
    public <T> SpinnerComponent<T> addSpinner(final String label, final String tag, final SpinnerComponent.DataLoader binder, final RowType rowType)
    {
        return rowManager.addSequenceSpinner(label, tag, binder, rowType, rowContainer.getId());
    }

    /**
     * Adds a from-account row; the callback (may be null) hears each selected account.
     */
    @SuppressWarnings("unchecked")
    public <T extends AccountSummary> SpinnerComponent<T> addFromAccountSpinner(final String label, final String tag, final SpinnerOptions.Callback callback)
    {
        final SpinnerComponent<T> spinner = addSpinner(label, tag, (SpinnerOptions.ButtonStyle) null);
        if (callback != null)
        {
            spinner.getSelectionObservable().subscribe(item -> callback.onSelected(item));
        }
        return spinner;
    }

    /**
     * Adds a spinner whose rows are bound by the given data loader.
     * See {@link FormRowManager#addSequenceSpinner(CharSequence, String, SpinnerComponent.DataLoader, RowType, int)}
     * for more details.
     */
    public <T> SpinnerComponent<T> addSequenceSpinner(final CharSequence label, final String tag, final SpinnerComponent.DataLoader<? super T, ? extends View> binder, final RowType rowType)
    {
        return rowManager.addSequenceSpinner(label, tag, binder, rowType, rowContainer.getId());
    }

    /**
     * Override this method to conditionally show the delete button
     */
    public boolean canShowDelete(MaterialButton deleteButton)
    {
        return false;
    }

    /**
     * setInitialLoad() receives true only on the first start after a fresh creation. Clearing the
     * flag afterwards makes later starts, such as returning from the background, pass false.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        setInitialLoad(initialLoad);
        if (initialLoad && depositChannel != null) {
            showMarketingMessages(depositChannel);
        }
        initialLoad = false;
    }

    public MaterialButton getDeleteButton()
    {
        return deleteButton;
    }

    /**
     * Check for invalid rows and scroll towards the topmost invalid row.
     * Returns true if no rows were invalid, false otherwise.
     */
    /** Same as addSpinner (an account row). */
    public <T extends AccountSummary> SpinnerComponent<T> addAccountSpinner(final String label, final String tag, final SpinnerOptions.ButtonStyle buttonStyle)
    {
        return addSpinner(label, tag, buttonStyle);
    }

    /** Same as addSpinner with a hint shown when nothing is chosen. */
    public <T extends AccountSummary> SpinnerComponent<T> addAccountSpinner(final String label, final String tag, final SpinnerOptions.ButtonStyle buttonStyle, final String emptyText)
    {
        return addSpinner(label, tag, buttonStyle, emptyText);
    }

    /** Same as addSpinner (the paying account). */
    public <T extends AccountSummary> SpinnerComponent<T> addFromAccountSpinner(final String label, final String tag, final SpinnerOptions.ButtonStyle buttonStyle)
    {
        return addSpinner(label, tag, buttonStyle);
    }

    /** Same as addSpinner (payees that are account summaries, e.g. iPay payees). */
    public <T extends AccountSummary> SpinnerComponent<T> addPayeeSpinner(final String label, final String tag, final SpinnerOptions.ButtonStyle buttonStyle)
    {
        return addSpinner(label, tag, buttonStyle);
    }

    /** A non-editable text row (same as addBlankRow). */
    public <T extends Serializable> TextWidget<T> addReadOnlyRow(final String label, final String tag)
    {
        return addBlankRow(label, tag);
    }

    /** Same as addCurrencyRow. */
    public CurrencyWidget addAmountRow(final String label, final String tag)
    {
        return addCurrencyRow(label, tag);
    }

    /** Same as addEditableRow. */
    public EditTextWidget addTextRow(final String label, final String tag, final RowType rowType)
    {
        return addEditableRow(label, tag, rowType);
    }

    /** Same as addSequenceSpinner. */
    public <T> SpinnerComponent<T> addSpinnerRow(final CharSequence label, final String tag, final SpinnerComponent.DataLoader<? super T, ? extends View> binder, final RowType rowType)
    {
        return addSequenceSpinner(label, tag, binder, rowType);
    }

    /** Same as addSimpleRow (the recurrence row). */
    public RecurrenceEntryFragment addRecurrenceRow(final String tag)
    {
        return addSimpleRow(tag);
    }

    public void showErrorMessage(String message, boolean exitOnDismissal)
    {
        showErrorDialog(message, exitOnDismissal);
    }

    public void showRequestError(String message, boolean exitOnDismissal)
    {
        showErrorDialog(message, exitOnDismissal);
    }

    public void showError(String message, boolean exitOnDismissal)
    {
        showErrorDialog(message, exitOnDismissal);
    }

    public void showAlert(String title, String message)
    {
        showMessageDialog(title, message);
    }

    /**
     * The login dialog has finished: screens continue through onAuthenticated.
     */
    @Override
    public void onRequestDataReceived(final Bundle data)
    {
        super.onRequestDataReceived(data);
        onAuthenticated(data);
    }

    /**
     * Called with the login dialog's data bundle; nothing by default.
     */
    public void onAuthenticated(Bundle data)
    {
    }

    public void showErrorMessage(String message)
    {
        // An inline error of the form: the dialog stays on this screen.
        showErrorDialog(message, false);
    }

    public boolean validateForm()
    {
        return scrollToFirstError();
    }

    /**
     * Check for invalid rows and scroll towards the topmost invalid row (see validateForm).
     */
    public boolean scrollToFirstError()
    {
        // This also runs validate() on every visible row, so all invalid rows show their errors.
        // The list is unordered, hence the search for the smallest top below.
        final List<FormRow> faultRows = rowManager.getInvalidRows();
        boolean scroll = faultRows.isEmpty();

        if (!scroll)
        { //There was some case of invalidity
            FormRow targetedRow = faultRows.get(0);
            for (FormRow row : faultRows)
            {
                if (row != null)
                {
                    // getTop() is relative to each row's parent, so the comparison holds because
                    // all rows share rowContainer.
                    if (row.getView().getTop() < targetedRow.getView().getTop())
                    {
                        targetedRow = row;
                    }
                }
            }

            if (targetedRow != null)
            {
                final int targetedTop = targetedRow.getView().getTop();
                final int targetedBottom = targetedRow.getView().getBottom();
                // Scrolls only when the current offset lies outside the row. With scrollY 0 and a
                // row spanning 800 to 950, this scrolls to 700; with scrollY 2000 it scrolls to
                // 700. A scrollY between top and bottom leaves the view where it is.
                if (getScrollView().getScrollY() < targetedTop)
                {
                    getScrollView().scrollTo(0, targetedTop - 100);
                }
                else if (getScrollView().getScrollY() > targetedBottom)
                {
                    getScrollView().scrollTo(0, targetedTop - 100);
                }
            }
        }
        // True means no visible row failed validation.
        return scroll;
    }

    public ScrollView getScrollView()
    {
        return scrollView;
    }

    public MaterialButton getDoneButton()
    {
        return doneButton;
    }

}
