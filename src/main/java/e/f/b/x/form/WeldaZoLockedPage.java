/*
 * Builds an end-of-flow form page that adds a footer with a single close action to the base page's
 * layout. Clicking close pushes a FormEntry named by getEventName onto resultSubject, and
 * loadEntries hands that subject to the caller, so the caller learns of the close only by
 * subscribing there. Subclasses change the wording and the event name by overriding getSubheader
 * and getEventName, as the max attempts page does.
 */
package e.f.b.x.form;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortevik.firstunited.R;

import java.util.Objects;

import app.calronex.row.FormEntry;
import app.main.ui.template.model.ActionItem;
import app.resources.ResourceResolver;
import app.template.list.FooterBinder;
import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Shown when the hard token is locked and no attempts are left: tells the user to call support
 * (the footer dials it) and offers only to close the dialog.
 */
public class WeldaZoLockedPage extends HrtFormPage {

    /**
     * A PublishSubject passes on only the entries sent after someone subscribes, so loadEntries
     * must be subscribed before the user can tap close, or the entry is lost.
     */
    public final PublishSubject<FormEntry> resultSubject = PublishSubject.create();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireNonNull makes a null base view fail here at once, instead of later at the footer
        // lookup.
        View root = Objects.requireNonNull(super.onCreateView(inflater, container, savedInstanceState));
        FooterBinder footerBinder = new FooterBinder(getChildFragmentManager());
        ViewGroup footerContainer = root.findViewById(R.id.footer);
        footerContainer.addView(footerBinder.inflateFooter(inflater, footerContainer));
        ActionItem.ActionButtonBuilder closeBuilder = new ActionItem.ActionButtonBuilder();
        closeBuilder.setType(ActionItem.ActionType.DELETE);
        closeBuilder.setTextRes(R.string.alias_hrt_dialog_close_btn_txt);
        closeBuilder.onClickListener = view -> resultSubject.onNext(new FormEntry(getEventName(), 2, null));
        footerBinder.addAction(closeBuilder.build(), 1);
        return root;
    }

    public String getEventName() {
        return "com.dortevik.HRT_LOCKED";
    }

    @Override
    public String getSubheader() {
        return ResourceResolver.instance.getTextValue(R.string.alias_hrt_locked_subheader_txt);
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
        return resultSubject;
    }

    @Override
    public Object saveState() {
        return null;
    }

    @Override
    public void restoreState(Object saved) {
    }
}
