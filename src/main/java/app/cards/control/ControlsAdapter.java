/*
 * Binds card controls to list rows: a plain toggle gets a switch, and an amount control gets a
 * switch plus an amount line that opens an edit dialog. Each new holder's stream of user switch
 * changes, paired with its bound item, is pushed into itemsSubject, and each change is also
 * written into the control model. Saving the amount dialog reaches an AmountChangeListener through
 * AmountSaveAction, either by the per-click callback or by the launcher results stream subscribed
 * in the constructor.
 */
package app.cards.control;

import android.app.Dialog;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.CurrencyEditText;

import androidx.fragment.app.FragmentManager;

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxCompoundButton;
import com.trello.rxlifecycle.LifecycleProvider;
import com.trello.rxlifecycle.android.FragmentEvent;

import app.util.DialogHelper;

import app.dialog.ConfirmDialogBuilder;
import app.ui.dialog.DialogRouter;
import app.ui.dialog.SheetContent;
import app.ui.dialog.DialogLauncher;

import com.trello.rxlifecycle.RxLifecycle;
import app.idling.PairFunction;
import app.core.util.format.MoneyParser;
import app.idling.list.adapter.ItemAdapter;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;

import rx.Observable;
import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Action3;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

public final class ControlsAdapter extends ItemAdapter {
    /**
     * Emits one stream per created holder, not one value per change, so a subscriber has to
     * flatten them to see individual switch changes.
     */
    public final PublishSubject<Observable<Pair<Boolean, ControlItem<?>>>> itemsSubject;
    /**
     * Shows the amount dialog and supplies the fragment manager and results stream that the
     * constructor uses.
     */
    public final DialogLauncher<ControlDialogType, AmountChangeListener> fragmentHost;

    /**
     * Handles a dialog button event by passing the amount to the listener, but only for the save
     * button; cancel and other buttons do nothing.
     */
    public static final class AmountSaveAction implements Action3 {
        public AmountSaveAction() {
        }

        @Override
        public void call(Object triggered, Object listener, Object payload) {
            // The trigger pairs the pressed button's id with the dialog that holds it.
            Pair pair = (Pair) triggered;
            ControlItem controlItem = (ControlItem) payload;
            if (((Integer) pair.first).intValue() == R.id.btn_save) {
                // The saved amount is read from the tag of the save button view, not from the
                // entry field.
                BigDecimal bigDecimal = (BigDecimal) ((Dialog) pair.second).findViewById((Integer) pair.first).getTag();
                if (listener instanceof AmountChangeListener) {
                    ((AmountChangeListener) listener).onAmountSaved(controlItem, bigDecimal);
                }
            }
        }
    }

    /**
     * Receives the amount chosen in the dialog for a given amount control item.
     */
    public interface AmountChangeListener {
        void onAmountSaved(ControlItem<AmountControl> controlItem, BigDecimal bigDecimal);
    }

    public static abstract class BaseViewHolder extends RecyclerView.ViewHolder implements ItemAdapter.Binder<ControlItem<?>> {
        public final ResourceResolver resources;

        public BaseViewHolder(View view, ResourceResolver resourceResolver) {
            super(view);
            this.resources = resourceResolver;
        }
    }

    /**
     * Row for a plain toggle control; subclasses change which model field the switch reads and
     * writes by overriding isChecked and setChecked.
     */
    public static class ToggleViewHolder extends BaseViewHolder {
        /**
         * Emits each item as it is bound, which opens a window of accepted switch changes and
         * supplies the item those changes are paired with.
         */
        public final PublishSubject<ControlItem<?>> changes = PublishSubject.create();
        /**
         * Emits at the start of each bind to close the window opened by the previous bind.
         */
        public final PublishSubject<Void> refreshRelay = PublishSubject.create();
        public final TextView displayName;
        public final CompoundButton statusIndicator;
        public final Observable<Pair<Boolean, ControlItem<?>>> checkedChanges;

        public ToggleViewHolder(View view, ResourceResolver resourceResolver) {
            super(view, resourceResolver);
            this.displayName = (TextView) view.findViewById(R.id.displayName);
            this.statusIndicator = (CompoundButton) view.findViewById(R.id.statusIndicator);
            UiHelper.checkNotNull(statusIndicator, "view == null");
            // Checked-state changes of the switch, paired with the currently bound item.
            Observable checkedStream = RxCompoundButton.checkedChanges(statusIndicator);
            // checkedChanges emits the current state on subscribe; skipping that first value keeps
            // it from being taken as a user change.
            Observable userChanges = checkedStream.skip(1);
            Func1 toRefresh = (Func1<ControlItem, Observable>) controlItem -> refreshRelay;
            // Only changes inside a window pass, from one bind's changes.onNext until the next
            // bind's refreshRelay.onNext. Each change is paired with the latest bound item and
            // stored into its control, but only while something subscribes. For example, a user
            // switching on emits (true, item) and sets the item to true.
            this.checkedChanges = userChanges.window(changes, toRefresh).flatMap(window -> identity((Observable) window)).withLatestFrom(changes, new PairFunction()).doOnNext((Action1<Pair>) pair -> {
                setChecked(((ControlItem) pair.second).content, ((Boolean) pair.first).booleanValue());
            });
        }

        @Override
        public void bind(ControlItem<?> controlItem) {
            this.displayName.setText(controlItem.title);
            // Order matters here: closing the window first means the programmatic setChecked
            // below, which also fires checkedChanges, falls outside any window. The new window
            // opens only after the switch already shows the new item's state.
            this.refreshRelay.onNext(null);
            this.statusIndicator.setChecked(isChecked(controlItem.content));
            this.changes.onNext(controlItem);
        }

        /**
         * Passes a window through unchanged so that flatMap merges all windows into one stream.
         */
        public static Observable identity(Observable stream) {
            return stream;
        }

        /**
         * Writes the switch state into a ToggleControl; the cast throws for any other control
         * type.
         */
        public void setChecked(Control control, boolean checked) {
            ((ToggleControl) control).value = checked;
        }

        public boolean isChecked(Control control) {
            return ((ToggleControl) control).value;
        }
    }

    /**
     * Toggle row for an amount control: the switch drives the control's enabled flag, and tapping
     * the row opens the set-amount dialog.
     */
    public static final class ToggleWithAmountViewHolder extends ToggleViewHolder {
        public final TextView amountDisplay;
        public final TextView editDisplay;

        public ToggleWithAmountViewHolder(View view, ResourceResolver resourceResolver, DialogLauncher<ControlDialogType, ?> permissionType) {
            super(view, resourceResolver);
            this.amountDisplay = (TextView) view.findViewById(R.id.amountDisplay);
            this.editDisplay = (TextView) view.findViewById(R.id.editDisplay);
            // Row clicks do nothing until the first bind, because withLatestFrom needs a bound
            // item; after that, each click uses the item bound at that moment.
            RxView.clicks(view).withLatestFrom(changes, ToggleWithAmountViewHolder::passThrough).subscribe(controlItem -> {
                AmountValue value = ((AmountControl) controlItem.content).amount.content;
                // getConfig returns the one ConfirmDialogBuilder held by the enum constant. Title and
                // message set here therefore stay on it for later SET_AMOUNT dialogs until the
                // next open overwrites them.
                ConfirmDialogBuilder config = ControlDialogType.SET_AMOUNT.getConfig();
                config.title = String.valueOf(controlItem.title);
                // The dialog message is the item's limit label with its placeholder replaced by
                // the formatted limit.
                config.message = String.valueOf(ResourceResolver.replacePlaceholder(value.limitLabel, MoneyParser.format(value.limit)));
                Action3 amountSaveAction = new AmountSaveAction();
                // The callback routes each dialog result through AmountSaveAction, with this item
                // as payload.
                Fragment fragment = permissionType.showDialog(ControlDialogType.SET_AMOUNT, (trigger, result) -> DialogRouter.dispatch(amountSaveAction, controlItem, trigger, result));
                if (fragment != null) {
                    // Stores the item in the dialog fragment's arguments under the payload key;
                    // nothing is stored when showDialog returns null.
                    fragment.getArguments().putSerializable("com.dortevik.intent.extra.EXTRA_PAYLOAD", controlItem);
                }
            });
        }

        @Override
        public void bind(ControlItem<?> controlItem) {
            super.bind(controlItem);
            AmountControl amountControl = (AmountControl) controlItem.content;
            AmountValue value = amountControl.amount.content;
            // A missing current amount is shown as zero instead of being left blank.
            this.amountDisplay.setText(ResourceResolver.replacePlaceholder(value.amountLabel, MoneyParser.format(value.currentAmount == null ? BigDecimal.ZERO : value.currentAmount)));
            this.editDisplay.setText(ResourceResolver.instance.getTextValue(R.string.alias_global_edit_button_label_txt));
        }

        public static ControlItem<?> passThrough(Void click, ControlItem<?> controlItem) {
            return controlItem;
        }

        /**
         * Maps the switch to the amount control's enabled flag instead of a ToggleControl value.
         */
        @Override
        public void setChecked(Control control, boolean checked) {
            ((AmountControl) control).enabled = checked;
        }

        @Override
        public boolean isChecked(Control control) {
            return ((AmountControl) control).enabled;
        }
    }

    /**
     * Builds and reads the body of the set-amount dialog from the item passed in as a
     * Serializable.
     */
    public enum AmountDialogContent implements SheetContent<ControlItem<?>> {
        SET_AMOUNT {
            @Override
            public Serializable readValue(Dialog dialog) {
                return ((CurrencyEditText) dialog.findViewById(R.id.amount_entry)).getAmount();
            }

            @Override
            public View createView(LayoutInflater layoutInflater, Serializable serializable) {
                ControlItem<?> controlItem = (ControlItem) serializable;
                Control control = null;
                View inflate = layoutInflater.inflate(R.layout.cards_edit_amount_dialog, null);
                TextInputLayout textInputLayout = (TextInputLayout) inflate.findViewById(R.id.amount_entry_wrapper);
                CurrencyEditText currencyEditText = (CurrencyEditText) inflate.findViewById(R.id.amount_entry);
                currencyEditText.setNegativeAllowed(false);
                if (controlItem != null) {
                    control = controlItem.content;
                }
                if (control instanceof AmountControl) {
                    currencyEditText.setAmount(((AmountControl) control).amount.content.currentAmount);
                }
                ((MaterialButton) inflate.findViewById(R.id.btn_cancel)).setText(ResourceResolver.instance.getTextValue(R.string.alias_global_usermsgbuttoncancel_txt));
                MaterialButton materialButton = (MaterialButton) inflate.findViewById(R.id.btn_save);
                materialButton.setText(ResourceResolver.instance.getTextValue(R.string.alias_global_usermsgbuttonconfirm_txt));
                // Without an item the limit falls back to 1000, so an entry of 1000.01 disables
                // save.
                int limit = controlItem != null ? ((AmountControl) controlItem.content).amount.content.limit.intValue() : 1000;
                // The watcher re-checks the limit on every edit and enables or disables the save
                // button.
                currencyEditText.addTextChangedListener(new AmountLimitWatcher(currencyEditText, limit, materialButton, textInputLayout));
                return inflate;
            }

            @Override
            public List<View> getButtons(View view) {
                // Cancel comes first, then save; the save id is the one AmountSaveAction checks.
                return Arrays.asList(new View[]{view.findViewById(R.id.btn_cancel), view.findViewById(R.id.btn_save)});
            }
        }
    }

    /**
     * Dialog types for this screen; each constant supplies the ConfirmDialogBuilder used to show
     * it.
     */
    public enum ControlDialogType implements DialogRouter.DialogType {
        SET_AMOUNT {
            public ConfirmDialogBuilder config;

            {
                // Instance initializer that makes the builder cancelable, with a custom body built
                // by AmountDialogContent.SET_AMOUNT.
                ConfirmDialogBuilder dialogConfig = new ConfirmDialogBuilder();
                dialogConfig.cancelable = true;
                dialogConfig.customLayout = true;
                dialogConfig.content = AmountDialogContent.SET_AMOUNT;
                config = dialogConfig;
            }

            @Override
            public ConfirmDialogBuilder getConfig() {
                return config;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ToggleViewHolder toggleViewHolder;
        ResourceResolver instance = ResourceResolver.instance;
        LayoutInflater from = LayoutInflater.from(viewGroup.getContext());
        // View type 0 is a plain toggle row and 1 is a toggle with amount, matching
        // getItemViewType; any other value throws.
        if (viewType == 0) {
            View inflate = from.inflate(R.layout.bank_cards_control_toggle_item, viewGroup, false);
            toggleViewHolder = new ToggleViewHolder(inflate, instance);
        } else if (viewType == 1) {
            View inflate = from.inflate(R.layout.bank_cards_control_toggle_with_amount_item, viewGroup, false);
            toggleViewHolder = new ToggleWithAmountViewHolder(inflate, instance, this.fragmentHost);
        } else {
            throw new IllegalArgumentException(DialogHelper.withNumber("unhandled viewType - ", viewType));
        }
        DialogHelper.applyTextColor(toggleViewHolder.resources, R.string.alias_io_form_label_text_color_txt, toggleViewHolder.displayName);
        // PublishSubject keeps nothing, so only subscribers present at this point receive this
        // holder's stream.
        this.itemsSubject.onNext(toggleViewHolder.checkedChanges);
        return toggleViewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on the control class: ToggleControl gives 0, AmountControl gives
        // 1, and anything else, ControlList included, raises AssertionError.
        Control control = ((ControlItem<?>) this.items.get(position)).content;
        if (control instanceof ToggleControl) {
            return 0;
        }
        if (!(control instanceof AmountControl)) {
            throw new AssertionError(DialogHelper.startMessage("unhandled control type - ").append(control.getClass()).toString());
        }
        return 1;
    }

    /**
     * Needs a launcher with a fragment manager and throws otherwise. If a fragment tagged with the
     * router prefix plus 0 is already present, launcher results are delivered through
     * AmountSaveAction until that fragment is destroyed.
     */
    public ControlsAdapter(DialogLauncher<ControlDialogType, AmountChangeListener> permissionType) {
        DialogRouter router = permissionType;
        this.itemsSubject = PublishSubject.create();
        this.fragmentHost = permissionType;
        ControlDialogType controlDialogType = ControlDialogType.SET_AMOUNT;
        Action3 amountSaveAction = new AmountSaveAction();
        Scheduler mainThread = AndroidSchedulers.mainThread();
        FragmentManager fragmentManager = permissionType.getFragmentManager();
        if (fragmentManager == null) {
            throw new IllegalStateException("unable to show dialog without a valid fragment manager");
        }
        // The found fragment must implement LifecycleProvider, or the cast throws.
        LifecycleProvider<FragmentEvent> receiver = (LifecycleProvider<FragmentEvent>) fragmentManager.findFragmentByTag(DialogRouter.TAG_PREFIX + "0");
        if (receiver != null) {
            // Keeps only results this router accepts, stops at the fragment's DESTROY event and
            // delivers on the main thread.
            permissionType.results.filter(result -> router.accepts((Object) result))
                    .compose(RxLifecycle.<Object[], FragmentEvent>bindUntilEvent(receiver.lifecycle(), FragmentEvent.DESTROY))
                    .subscribeOn(mainThread).observeOn(mainThread)
                    .subscribe(result -> {
                        DialogRouter.deliver(receiver, amountSaveAction, result);
                    });
        }
    }
}
