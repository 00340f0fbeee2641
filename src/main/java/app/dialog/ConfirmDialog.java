/*
 * Builds a three-button alert from the settings held in the fragment arguments and turns button
 * presses and cancels into a stream of results. create either returns the fragment already
 * registered under the tag or a new one carrying the builder and tag; show later adds it under
 * that same tag, so the next create finds it. Each listenTo call cuts off the stream handed out by
 * the previous call and returns a fresh one. The payload lives in a field, is saved with the
 * instance state and is read back in onCreate.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ViewGroup;
import android.view.Window;

import java.io.Serializable;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

/**
 * A message dialog with up to three buttons that reports the button pressed as a
 * {@link DialogResult}. Screens find or create it under a tag when they start, register their
 * listener again each time (a new registration replaces the previous one) and keep the item the
 * dialog is about as its payload.
 */
public class ConfirmDialog extends DialogFragment {

    /** Ordinals: 0 positive button, 1 negative button, 2 neutral button, 3 cancelled. */
    public enum DialogResult {
        POSITIVE, NEGATIVE, NEUTRAL, DISMISS
    }

    /**
     * The builder and tag sit in the fragment arguments, so a recreated dialog still finds them;
     * the payload goes in the saved state under its own key instead.
     */
    private static final String ARG_BUILDER = "com.dortevik.dialog.BUILDER";
    private static final String ARG_TAG = "com.dortevik.dialog.TAG";
    private static final String STATE_PAYLOAD = "com.dortevik.dialog.PAYLOAD";

    /** Every button press and cancel, in order. */
    public final PublishSubject<DialogResult> resultRelay = PublishSubject.create();
    /**
     * Each emission completes every stream made by an earlier listenTo, since each of those
     * streams is built with takeUntil on this subject.
     */
    private final PublishSubject<Void> rebind = PublishSubject.create();
    /**
     * Survives recreation only when it is Serializable or Parcelable; see onSaveInstanceState.
     */
    private Object payload;

    /** The dialog registered under tag, or a new one made from builder (not shown yet). */
    public static ConfirmDialog create(FragmentManager fragmentManager, String tag, ConfirmDialogBuilder builder) {
        // With a null tag nothing is looked up, so every call makes a new dialog. A dialog found
        // under the tag is returned as it is, and the builder passed in is ignored. The found
        // fragment is cast, so the tag must belong to a ConfirmDialog.
        ConfirmDialog dialog = tag == null ? null : (ConfirmDialog) fragmentManager.findFragmentByTag(tag);
        if (dialog == null) {
            dialog = new ConfirmDialog();
            Bundle args = new Bundle();
            args.putSerializable(ARG_BUILDER, builder);
            args.putString(ARG_TAG, tag);
            dialog.setArguments(args);
        }
        return dialog;
    }

    public static ConfirmDialog findOrCreate(FragmentManager fragmentManager, String tag, ConfirmDialogBuilder builder) {
        return create(fragmentManager, tag, builder);
    }

    public static ConfirmDialog newInstance(FragmentManager fragmentManager, String tag, ConfirmDialogBuilder builder) {
        return create(fragmentManager, tag, builder);
    }

    public static ConfirmDialog obtain(FragmentManager fragmentManager, String tag, ConfirmDialogBuilder builder) {
        return create(fragmentManager, tag, builder);
    }

    public static ConfirmDialog attach(FragmentManager fragmentManager, String tag, ConfirmDialogBuilder builder) {
        return create(fragmentManager, tag, builder);
    }

    public static ConfirmDialog show(FragmentManager fragmentManager, String tag, ConfirmDialogBuilder builder) {
        return create(fragmentManager, tag, builder);
    }

    /** The settings this dialog was made from. */
    public ConfirmDialogBuilder getOptions() {
        // A missing builder is replaced by a default one and stored in the arguments, so later
        // calls, including onCreateDialog, get the same instance.
        ConfirmDialogBuilder builder = getArguments() == null ? null
                : (ConfirmDialogBuilder) getArguments().getSerializable(ARG_BUILDER);
        if (builder == null) {
            builder = new ConfirmDialogBuilder();
            if (getArguments() == null) {
                setArguments(new Bundle());
            }
            getArguments().putSerializable(ARG_BUILDER, builder);
        }
        return builder;
    }

    public ConfirmDialogBuilder getConfig() {
        return getOptions();
    }

    /** Shows the dialog under the tag it was created with. */
    public void show(FragmentManager fragmentManager) {
        // Skipped once the dialog is added, so calling this again on a dialog that create found
        // does not add it a second time.
        if (!isAdded()) {
            show(fragmentManager, getArguments() == null ? null : getArguments().getString(ARG_TAG));
        }
    }

    public void display(FragmentManager fragmentManager) {
        show(fragmentManager);
    }

    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager);
    }

    // Payload: the item the dialog asks about.

    /** Argument key under which some screens put the payload before showing the dialog. */
    public static final String ARG_PAYLOAD = "com.dortevik.intent.extra.payload";

    /** The payload set with setPayload, else the one put in the arguments under {@link #ARG_PAYLOAD}. */
    public Object getPayload() {
        // A payload that is null, never set or set to null, falls back to the argument value.
        if (payload == null && getArguments() != null) {
            return getArguments().get(ARG_PAYLOAD);
        }
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public Object getItem() { return getPayload(); }
    public void setItem(Object item) { setPayload(item); }
    public Object getData() { return getPayload(); }
    public void setData(Object data) { setPayload(data); }
    public Object getPayment() { return getPayload(); }
    public void setPayment(Object payment) { setPayload(payment); }
    public void setPayee(Object payee) { setPayload(payee); }
    public Object getSelectedIndex() { return getPayload(); }
    public void setSelectedIndex(Object index) { setPayload(index); }
    public Object current() { return getPayload(); }

    // Result registration: each call ends the previous registration of this dialog.

    /** Results for the given host (fragment or activity); see {@link Results}. */
    public Results listenTo(Object host) {
        // The rebind emission comes before the new stream is built. The new takeUntil only listens
        // to rebind once it is subscribed, so this emission ends the earlier registrations and not
        // the one returned here.
        rebind.onNext(null);
        return new Results(resultRelay.takeUntil(rebind));
    }

    public Results attach(Object host) { return listenTo(host); }
    public Results observe(Object host) { return listenTo(host); }
    public Results observeResult(Object host) { return listenTo(host); }
    public Results observeResults(Object host) { return listenTo(host); }
    public Results results(Object host) { return listenTo(host); }
    public Results getChoiceObservable(Object host) { return listenTo(host); }
    public Results resultsFor(Object host) { return listenTo(host); }
    public Results bindTo(Object host) { return listenTo(host); }
    public Results bind(Object host) { return listenTo(host); }
    public Results attachTo(Object host) { return listenTo(host); }
    public Results attachHost(Object host) { return listenTo(host); }
    public Results withHost(Object host) { return listenTo(host); }
    public Results setHost(Object host) { return listenTo(host); }
    public Results setTarget(Object host) { return listenTo(host); }
    public Results setTargetFragment(Object host) { return listenTo(host); }

    /** The results of one registration: an Observable that also takes a single listener. */
    public static class Results extends Observable<DialogResult> {

        /**
         * Each subscriber is passed straight to the relay. As a PublishSubject does not replay, a
         * press made before a listener subscribes is lost.
         */
        Results(final Observable<DialogResult> source) {
            super(new OnSubscribe<DialogResult>() {
                @Override
                public void call(Subscriber<? super DialogResult> subscriber) {
                    source.subscribe(subscriber);
                }
            });
        }

        /**
         * Each call adds one more subscription; all of them end at the next listenTo on the
         * dialog.
         */
        public void setResultListener(Action1<? super DialogResult> listener) {
            subscribe(listener);
        }

        public void setListener(Action1<? super DialogResult> listener) { setResultListener(listener); }
        public void setOnResultListener(Action1<? super DialogResult> listener) { setResultListener(listener); }
        public void setOnResult(Action1<? super DialogResult> listener) { setResultListener(listener); }
        public void addResultListener(Action1<? super DialogResult> listener) { setResultListener(listener); }
        public void onResult(Action1<? super DialogResult> listener) { setResultListener(listener); }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A payload set before onCreate, for example right after create, wins over the saved one.
        if (savedInstanceState != null && payload == null) {
            payload = savedInstanceState.get(STATE_PAYLOAD);
        }
        // When cancelable is false, back presses do not cancel the dialog, so no DISMISS comes
        // from them.
        setCancelable(getOptions().cancelable);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Serializable is checked first, so a value that is both is stored as Serializable. Any
        // other type is dropped, and after recreation getPayload falls back to the argument or
        // null.
        if (payload instanceof Serializable) {
            outState.putSerializable(STATE_PAYLOAD, (Serializable) payload);
        } else if (payload instanceof Parcelable) {
            outState.putParcelable(STATE_PAYLOAD, (Parcelable) payload);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ConfirmDialogBuilder options = getOptions();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        if (options.title != null) {
            builder.setTitle(options.title);
        }
        if (options.message != null) {
            builder.setMessage(options.message);
        }
        if (options.iconResId != 0) {
            // iconResId names a string whose text is a drawable name, looked up in the app
            // package. An unknown name gives 0, and the dialog shows no icon.
            int icon = getResources().getIdentifier(getString(options.iconResId), "drawable", requireContext().getPackageName());
            if (icon != 0) {
                builder.setIcon(icon);
            }
        }
        // The alias fields only fill empty texts. For example, positive "OK" with positiveText
        // null gives an "OK" button. The filled text stays in the builder held by the arguments.
        if (options.positiveText == null) {
            options.positiveText = options.positive;
        }
        if (options.negativeText == null) {
            options.negativeText = options.negative;
        }
        // Each button pushes its own result. The alert dismisses itself after a press without
        // cancelling, so a press never also produces DISMISS.
        if (options.positiveText != null) {
            builder.setPositiveButton(options.positiveText, (d, which) -> resultRelay.onNext(DialogResult.POSITIVE));
        }
        if (options.neutralText != null) {
            builder.setNeutralButton(options.neutralText, (d, which) -> resultRelay.onNext(DialogResult.NEUTRAL));
        }
        // Both a text and showNegativeButton are needed. Acknowledge mode clears the flag, which
        // leaves only the positive button.
        if (options.negativeText != null && options.showNegativeButton) {
            builder.setNegativeButton(options.negativeText, (d, which) -> resultRelay.onNext(DialogResult.NEGATIVE));
        }
        AlertDialog dialog = builder.create();
        // Touching outside cancels the dialog, and so reports DISMISS, when either flag is set.
        dialog.setCanceledOnTouchOutside(options.cancelable || options.dismissOnTouchOutside);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        // The window exists only after the dialog is created, so the width is applied here, again
        // on every start.
        if (window != null && getOptions().fullWidth) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Only a cancel, such as a back press or an outside touch when allowed, reaches here.
        resultRelay.onNext(DialogResult.DISMISS);
    }
}
