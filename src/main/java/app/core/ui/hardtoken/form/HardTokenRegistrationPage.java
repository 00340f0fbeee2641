/*
 * Builds the hard token form: three editable rows for the serial and two codes, plus a footer with
 * close and submit actions. Each footer click is reported through resultSubject, which loadEntries
 * hands to the hosting page, as a FormEntry tagged with the event name from getEventName, so one
 * screen serves both registration and sync depending on the stored attempt count. saveState and
 * restoreState move the three row values into and out of a HardTokenInfo. They read fields that
 * onCreateView assigns, so the view must be created first.
 */
package app.core.ui.hardtoken.form;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import java.util.Objects;

import app.calronex.row.FormEntry;
import app.calronex.row.FormRowManager;
import app.calronex.row.RowType;
import app.core.ui.hardtoken.model.HardTokenInfo;
import app.main.ui.template.model.ActionItem;
import app.resources.ResourceResolver;
import app.template.list.FooterBinder;
import calronex.widget.EditTextWidget;
import e.f.b.x.form.HrtFormPage;
import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Registers the user's hard token (or synchronises it after invalid attempts): its serial number and two consecutive
 * codes it shows. Submit sends them as a HardTokenInfo; close ends the dialog.
 */
public class HardTokenRegistrationPage extends HrtFormPage {

    /**
     * Emits one FormEntry per footer click; as a PublishSubject it delivers only to observers
     * subscribed at that moment, so a click made before loadEntries is subscribed is not replayed.
     */
    public final PublishSubject<FormEntry> resultSubject = PublishSubject.create();
    /**
     * Created in onCreateView; submit asks it for invalid rows, so validation covers the rows
     * added through it.
     */
    public FormRowManager rowManager;
    /**
     * The three row widgets are assigned in onCreateView, read by saveState and written by
     * restoreState; they are null before the view exists.
     */
    public EditTextWidget serialField;
    public EditTextWidget firstCodeField;
    public EditTextWidget secondCodeField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireNonNull fails fast with a NullPointerException if the base page builds no view,
        // since root is needed below to find the footer container.
        View root = Objects.requireNonNull(super.onCreateView(inflater, container, savedInstanceState));
        ResourceResolver resolver = ResourceResolver.instance;
        rowManager = new FormRowManager(getChildFragmentManager());
        // The rows are added in this order into the same R.id.entry_rows container, so the serial
        // sits above the first and second codes; the strings serial, otp1 and otp2 go to the row
        // manager with each.
        serialField = rowManager.addEditableRow(resolver.getTextValue(R.string.alias_hrt_serial_number_label_txt),
                "serial", RowType.NONE, R.id.entry_rows);
        firstCodeField = rowManager.addEditableRow(resolver.getTextValue(R.string.alias_hrt_first_code_label_txt),
                "otp1", RowType.NONE, R.id.entry_rows);
        secondCodeField = rowManager.addEditableRow(resolver.getTextValue(R.string.alias_hrt_second_code_label_txt),
                "otp2", RowType.NONE, R.id.entry_rows);
        // The footer is inflated into R.id.footer before any action is added to its binder.
        FooterBinder footerBinder = new FooterBinder(getChildFragmentManager());
        ViewGroup footerContainer = root.findViewById(R.id.footer);
        footerContainer.addView(footerBinder.inflateFooter(inflater, footerContainer));
        ActionItem.ActionButtonBuilder closeBuilder = new ActionItem.ActionButtonBuilder();
        closeBuilder.setType(ActionItem.ActionType.DELETE);
        closeBuilder.setTextRes(R.string.alias_hrt_dialog_close_btn_txt);
        // Close emits code 2 with no payload and skips validation, so the dialog can be left even
        // with invalid rows.
        closeBuilder.onClickListener = view -> resultSubject.onNext(new FormEntry(getEventName(), 2, null));
        footerBinder.addAction(closeBuilder.build(), 1);
        ActionItem.ActionButtonBuilder submitBuilder = new ActionItem.ActionButtonBuilder();
        submitBuilder.setType(ActionItem.ActionType.CONFIRM);
        submitBuilder.setTextRes(R.string.alias_global_submitbutton_txt);
        submitBuilder.onClickListener = view -> {
            // Submit does nothing while any row is invalid: nothing is emitted and the user stays
            // on the form.
            if (rowManager.getInvalidRows().isEmpty()) {
                // Code 1 carries the typed values as a HardTokenInfo, built by saveState at click
                // time.
                resultSubject.onNext(new FormEntry(getEventName(), 1, saveState()));
            }
        };
        footerBinder.addAction(submitBuilder.build(), 2);
        return root;
    }

    /** A token refused before (invalid attempts) is synchronised; else a new one is registered. */
    public String getEventName() {
        // The attempt count is read on each call, not at view creation; e.g. 0 attempts gives
        // HARD_TOKEN_REGISTRATION and 3 give HARD_TOKEN_SYNC, so a later change to the count
        // switches the event of the next click.
        return App.sharedInstance.appConfig.weldaZoData.weldaZoData.attempts > 0 ? "com.malauazi.HARD_TOKEN_SYNC"
                : "com.malauazi.HARD_TOKEN_REGISTRATION";
    }

    @Override
    public String getSubheader() {
        return ResourceResolver.instance.getTextValue(R.string.alias_hrt_registration_subheader_txt);
    }

    @Override
    public String getAdditionalInstructions() {
        return null;
    }

    @Override
    public String getScreenTitle() {
        return ResourceResolver.instance.getTextValue(R.string.alias_hrt_screentitle_submit_txt);
    }

    @Override
    public Observable<FormEntry> loadEntries() {
        // Hands out the subject itself, so every subscriber sees the same click events.
        return resultSubject;
    }

    @Override
    public Object saveState() {
        // Values go into the constructor in row order, so the first code lands in the model field
        // and the second in pin.
        return new HardTokenInfo(serialField.getTypedValue(), firstCodeField.getTypedValue(), secondCodeField.getTypedValue());
    }

    @Override
    public void restoreState(Object saved) {
        // A saved object of another type throws ClassCastException here; null passes the cast and
        // restores nothing.
        HardTokenInfo info = (HardTokenInfo) saved;
        if (info != null) {
            serialField.setText(info.serial);
            // Mirrors saveState: model goes back to the first code row and pin to the second.
            firstCodeField.setText(info.model);
            secondCodeField.setText(info.pin);
        }
    }
}
