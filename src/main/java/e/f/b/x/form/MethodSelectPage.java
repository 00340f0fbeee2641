/*
 * Lets the user pick a delivery method and, for some methods, one of its options, from the
 * WeldaZoData passed in the arguments. onCreateView builds a method spinner and an option spinner
 * plus close and submit buttons, and onStart fills the method spinner and, until STOP, listens for
 * method selections to show or hide the option spinner. Submit emits a MethodChoice from saveState
 * only when no row is invalid, and restoreState takes the same MethodChoice so the flow can refill
 * the page after going back.
 */
package e.f.b.x.form;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortevik.firstunited.R;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import e.f.b.x.g.WeldaZoData;
import e.f.b.x.g.MethodChoice;
import e.f.b.x.g.MethodOption;
import app.resources.ResourceResolver;
import app.calronex.row.FormEntry;
import app.calronex.row.FormRowManager;
import app.calronex.row.RowType;
import app.calronex.spinner.NamedSpinnerItem;
import app.calronex.spinner.SpinnerItemBase;
import app.template.list.FooterBinder;
import app.main.ui.template.model.ActionItem;

import com.trello.rxlifecycle.android.FragmentEvent;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

import java.util.List;
import java.util.Objects;

/**
 * Lets the user select the method by which the security code is delivered
 * and, for the email, voice and text methods, one of the options of the
 * selected method.
 */

public class MethodSelectPage extends HrtFormPage {
    /**
     * Carries close (2, no state) and submit (1, MethodChoice) events, both named
     * "com.dortevik.HRT_OPTIONS".
     */
    public final PublishSubject<FormEntry> resultSubject = PublishSubject.create();
    /**
     * Created in onCreateView; the submit check asks it for invalid rows.
     */
    public FormRowManager rowManager;
    public SpinnerComponent<MethodOption> methodSpinner;
    public SpinnerComponent<String> optionSpinner;
    /**
     * True only when the view was built without saved state; onStart then hides the option spinner
     * until a method is picked.
     */
    public boolean firstLaunch;
    /**
     * Set in onCreate from the "data_bundle" argument; read in onStart.
     */
    public WeldaZoData tokenData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = Objects.requireNonNull(super.onCreateView(inflater, container, savedInstanceState));

//Add entry rows
        rowManager = new FormRowManager(getChildFragmentManager());
        final FooterBinder footerBinder = new FooterBinder(getChildFragmentManager());
        final View rows = root.findViewById(R.id.entry_rows);

        // Both spinners go into the entry rows container, method first, then option.
        methodSpinner = rowManager.addSequenceSpinner(
                (CharSequence) Objects.requireNonNull(ResourceResolver.instance.getTextValue(R.string.alias_hrt_method_drop_down_label_txt)),
                "preference", new NamedSpinnerItem(),
                RowType.BLANK, rows.getId());
        // Option strings are drawn by OptionTextRenderer, not the named renderer the method
        // spinner uses.
        optionSpinner = rowManager.addSequenceSpinner(
                (CharSequence) Objects.requireNonNull(ResourceResolver.instance.getTextValue(R.string.alias_hrt_option_drop_down_label_txt)),
                "options", new OptionTextRenderer(),
                RowType.BLANK,
                rows.getId());
//Build the footer
        ViewGroup footerContainer = root.findViewById(R.id.footer);
        footerContainer.addView(footerBinder.inflateFooter(inflater,
                footerContainer));
        final ActionItem.ActionButtonBuilder closeBuilder = new ActionItem.ActionButtonBuilder();
        closeBuilder.setType(ActionItem.ActionType.DELETE);
        closeBuilder.setTextRes(R.string.alias_hrt_dialog_close_btn_txt);
        // Close emits code 2 with no state, without checking the rows.
        closeBuilder.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resultSubject.onNext(new FormEntry("com.dortevik.HRT_OPTIONS", 2, null));
            }
        };
        footerBinder.addAction(closeBuilder.build(),
                1);
        final ActionItem.ActionButtonBuilder submitBuilder = new ActionItem.ActionButtonBuilder();
        submitBuilder.setType(ActionItem.ActionType.CONFIRM);
        submitBuilder.setTextRes(R.string.alias_global_submitbutton_txt);
        submitBuilder.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With any invalid row nothing is emitted; saveState runs at click time, so the
                // event holds the current selections.
                if (rowManager.getInvalidRows()
                        .isEmpty()){
                    resultSubject.onNext(new FormEntry("com.dortevik.HRT_OPTIONS",
                            1,
                            saveState()));
                }
            }
        };
        footerBinder.addAction(submitBuilder.build(), 2);
        // On a recreated view firstLaunch is false, so onStart leaves the option spinner's
        // visibility to the selection listener and restoreState.
        firstLaunch = savedInstanceState == null;
        return root;
    }

    /**
     * Shows each option string as the text of its row; the row view must be a TextView or the cast
     * throws.
     */
    public static final class OptionTextRenderer extends SpinnerItemBase {
        @Override
        public void bindView(Object item,
                             View root) {
            String optionValue = (String) item;
            ((TextView) root).setText(optionValue);
        }
    }

    /**
     * Hides the dividers and icons of both spinners, shows the option spinner
     * only while the selected method has options and fills the method
     * spinner, which may stay empty unless there is exactly one method.
     */
    @Override
    public void onStart(){
        // The hide calls run on every start, not only the first.
        super.onStart();
        optionSpinner.hideBottomDivider();
        optionSpinner.hideLeftIcon();
        methodSpinner.hideLeftIcon();
        methodSpinner.hideBottomDivider();
        // Only the email, voice and text methods offer options.
        methodSpinner.getSelectionObservable()
                .compose(this.<Object>bindUntilEvent(FragmentEvent.STOP))
                .ofType(MethodOption.class)
                .filter(new Func1<Object, Boolean>() {
                    @Override
                    public Boolean call(Object event) {
                        return event != null;
                    }
                })
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object event) {
                        MethodOption option = (MethodOption) event;
                        final List<String> options;
                        // Example: a "voice" method with options ["a", "b"] sets those two items
                        // and shows the spinner; any other id gives null, hides the spinner and
                        // leaves its earlier items in place.
                        switch (option.method.id) {
                            case "email":
                            case "text":
                            case "voice":
                                options = option.options;
                                break;
                            default:
                                options = null;
                                break;
                        }
                        // A listed method whose options list is null is treated like other
                        // methods: no items are set and the spinner is hidden.
                        if (options != null) {
                            optionSpinner.setItems(options);
                        }
                        optionSpinner.setVisibility2(options == null ?
                                View.GONE : View.VISIBLE);
                    }
                });
        List<MethodOption> methods = tokenData.methods;
        // Passes false only for a list of exactly one method; a null list, an empty one or two
        // methods all pass true.
        methodSpinner.setNullable(!(methods != null && methods.size() == 1));
        // The listener is subscribed before the items are set.
        methodSpinner.setItems(tokenData.methods);
        // Runs after the listener is set up, so on first creation the option spinner starts
        // hidden.
        if (firstLaunch){
            optionSpinner.setVisibility2(View.GONE);
        }
    }
    @Override
    public String getScreenTitle() {
        return ResourceResolver.instance.getTextValue(R.string.alias_hrt_screentitle_method_select_txt);
    }
    @Override
    public String getSubheader() {
        return ResourceResolver.instance.getTextValue(R.string.alias_hrt_subheader_method_select_txt);
    }
    @Override
    public String getAdditionalInstructions() {
        // Never null in this code, so the base page shows the instructions row with this text.
        return ResourceResolver.instance.getTextValue(R.string.alias_hrt_mobile_charges_info_txt);
    }
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Requires a WeldaZoData under "data_bundle"; onStart reads tokenData.methods without
        // checking tokenData for null.
        tokenData = (WeldaZoData) getArguments().getSerializable("data_bundle");
    }
    @Override
    public Observable<FormEntry> loadEntries() {
        return resultSubject;
    }
    @Override
    public MethodChoice saveState() {
        String option;
        // A hidden option spinner gives a null option, so methods without options are saved with
        // no option.
        if (optionSpinner.isShown2()){
            option = optionSpinner.getValue();
        } else {
            option = null;
        }
        return new MethodChoice(methodSpinner.getValue(), option);
    }
    @Override
    public void restoreState(Object saved) {
        // A null saved state leaves both spinners as they are.
        MethodChoice choice = (MethodChoice) saved;
        if (choice != null){
            methodSpinner.setValue(choice.method);
            // The option items are refilled from the saved method's own options before the option
            // value is set; with no saved option the option spinner is left untouched.
            if (choice.option != null) {
                optionSpinner.setItems(choice.method.options);
                optionSpinner.setValue(choice.option);
            }
        }
    }
}
