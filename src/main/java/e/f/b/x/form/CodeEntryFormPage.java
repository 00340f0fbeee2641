/*
 * Adds a security code entry to the shared HRT page: one editable "security_code" row plus a
 * footer with close and submit buttons. Both buttons push FormEntry events named by getEventName
 * onto submitSubject, which loadEntries exposes; close sends 2 with no state, submit sends 1 with
 * the current saveState. saveState and restoreState wrap the typed code in an EntryValue so the
 * page can be refilled. onStart relies on codeField, which onCreateView creates.
 */
package e.f.b.x.form;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortevik.firstunited.R;

import e.f.b.x.g.EntryValue;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;
import app.calronex.row.FormEntry;
import app.calronex.row.FormRowManager;
import app.calronex.row.RowType;
import calronex.widget.EditTextWidget;
import app.template.list.FooterBinder;
import app.main.ui.template.model.ActionItem;

import rx.Observable;
import rx.subjects.PublishSubject;

import java.util.Objects;

/**
 * Base for the pages of the Hard Token Rules flow on which the user enters a
 * security code.  It provides the code field and the close and submit
 * actions; subclasses supply the texts of the page and the name of the
 * events it sends.
 */

public abstract class CodeEntryFormPage extends HrtFormPage {
    /**
     * Subscribers only see clicks made after they subscribe to loadEntries.
     */
    public final PublishSubject<FormEntry> submitSubject = PublishSubject.create();
    public EditTextWidget codeField;
    public FormRowManager rowManager;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The base view must exist, because the rows and the footer container are looked up inside
        // it.
        View root = Objects.requireNonNull(super.onCreateView(inflater, container, savedInstanceState));
        rowManager = new FormRowManager(getChildFragmentManager());
        // The row goes into the R.id.entry_rows container of the base layout; the label text is
        // required to be non-null.
        codeField = rowManager.addEditableRow(
                Objects.requireNonNull(ResourceResolver.instance
                        .getTextValue(R.string.alias_hrt_security_code_label_txt)),
                "security_code",
                RowType.NONE,
                R.id.entry_rows);
        FooterBinder footerBinder = new FooterBinder(getChildFragmentManager());
        ViewGroup footerContainer = root.findViewById(R.id.footer);
        footerContainer.addView(footerBinder.inflateFooter(inflater, footerContainer));
        final ActionItem.ActionButtonBuilder closeBuilder = new ActionItem.ActionButtonBuilder();
        closeBuilder.setType(ActionItem.ActionType.DELETE);
        closeBuilder.text = ResourceResolver.instance.getTextValue(R.string.alias_hrt_dialog_close_btn_txt);
        // Close sends its event without checking the rows, so it works even while the code is
        // invalid.
        closeBuilder.onClickListener = view -> {
            UiHelper.getLogSink().logEvent(2259);
            submitSubject.onNext(new FormEntry(getEventName(), 2, null));
        };
        footerBinder.addAction(closeBuilder.build(), 1);
        final ActionItem.ActionButtonBuilder submitBuilder = new ActionItem.ActionButtonBuilder();
        submitBuilder.setType(ActionItem.ActionType.CONFIRM);
        submitBuilder.setTextRes(R.string.alias_global_submitbutton_txt);
        submitBuilder.onClickListener = view -> {
            UiHelper.getLogSink().logEvent(2260);

            // With any invalid row the click emits nothing; state is read at click time, so the
            // event carries the code as typed then.
            if (rowManager.getInvalidRows().isEmpty()) {
                submitSubject.onNext(new FormEntry(getEventName(),
                        1, saveState()));
            }
        };
        // The indexes 1 and 2 set the order of close and submit in the footer.
        footerBinder.addAction(submitBuilder.build(), 2);
        return root;
    }

    /**
     * Returns the name of the form events sent by this page.
     *
     * @return the event name of this page.
     */
    public abstract String getEventName();

    @Override
    public String getScreenTitle() {
        return ResourceResolver.instance.getTextValue(R.string.alias_hrt_screentitle_submit_txt);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Needs onCreateView to have run, or codeField is null.
        codeField.refreshIcon();
        codeField.refreshLayout();
    }

    @Override
    public Observable<FormEntry> loadEntries() {
        return submitSubject;
    }

    @Override
    public Object saveState() {
        return new EntryValue(codeField.getTypedValue());
    }

    @Override
    public void restoreState(Object saved){
        // A null saved state leaves the field as it is; an object of any type other than
        // EntryValue throws ClassCastException here.
        EntryValue entryValue = (EntryValue) saved;
        if (entryValue != null)
            codeField.setText(entryValue.text);
    }

}
