/*
 * Creates one DialogFragment per request. The type's settings go into the fragment's arguments,
 * and the launcher and callback go into plain fields. A pressed button passes its answer through
 * the dialog's deliver to the launcher's answer, which calls the callback with the host. A dialog
 * the system recreates is rebuilt from its arguments alone, so both fields are null and its answer
 * is published on the static subject that every launcher shares.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.trello.rxlifecycle.LifecycleProvider;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.RxLifecycle;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.trello.rxlifecycle.android.RxLifecycleAndroid;

import java.io.Serializable;

import app.callbacks.ResultCallback;
import app.dialog.ConfirmDialog;
import app.dialog.ConfirmDialogBuilder;
import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

/**
 * Shows the dialogs of one dialog type enum for a host (activity or fragment) and hands the answer
 * to a callback with the host. A dialog whose settings have customLayout and a SheetContent shows
 * that content, and its answer is Pair(pressed button id, dialog), the pressed button tagged with
 * the content's value; a plain dialog answers with a ConfirmDialog.DialogResult. Dialogs are tagged
 * TAG_PREFIX + the type's ordinal. An answer that arrives after the host was recreated, when the
 * callback is gone, goes to results as {answer, payload}.
 */
public class DialogLauncher<T extends DialogRouter.DialogType, H> extends DialogRouter {

    public static final String EXTRA_PAYLOAD = "com.dortevik.intent.extra.EXTRA_PAYLOAD";
    private static final String ARG_CONFIG = "com.dortevik.dialog.CONFIG";
    /**
     * Every launcher and dialog uses this one static stream. A PublishSubject hands an answer only
     * to observers subscribed at that moment and keeps nothing for later subscribers.
     */
    private static final PublishSubject<Object[]> LATE_RESULTS = PublishSubject.create();

    public final H host;
    public final FragmentManager fragmentManager;
    /** Answers of dialogs whose callback did not survive a recreation: {answer, payload}. */
    public final Observable<Object[]> results = LATE_RESULTS;

    public DialogLauncher(H host, FragmentManager fragmentManager) {
        this.host = host;
        this.fragmentManager = fragmentManager;
    }

    /** A launcher for an activity or a fragment host. */
    public static <T extends DialogRouter.DialogType, H> DialogLauncher<T, H> forContext(H host) {
        // The host must be a FragmentActivity or a Fragment; any other type fails the cast to
        // Fragment.
        FragmentManager fragmentManager = host instanceof FragmentActivity
                ? ((FragmentActivity) host).getSupportFragmentManager()
                : ((Fragment) host).getFragmentManager();
        return new DialogLauncher<>(host, fragmentManager);
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    /** Shows the dialog of the given type; returns it so the caller may add arguments. */
    public Fragment showDialog(T type, ResultCallback callback) {
        LauncherDialog dialog = new LauncherDialog();
        Bundle args = new Bundle();
        // The settings go into the arguments because the fragment manager restores arguments on
        // recreation, while the fields set below are not restored.
        args.putSerializable(ARG_CONFIG, type.getConfig());
        dialog.setArguments(args);
        dialog.launcher = this;
        dialog.callback = callback;
        // The cast requires each DialogType to be an enum constant: a type with ordinal 3 is
        // tagged TAG_PREFIX + "3", and repeated shows of one type share that tag.
        dialog.show(fragmentManager, TAG_PREFIX + ((Enum<?>) type).ordinal());
        return dialog;
    }

    /**
     * Reached only while the dialog still has its launcher. With no callback, the answer is
     * published with the EXTRA_PAYLOAD argument, which is null if the caller never put one in.
     */
    void answer(LauncherDialog dialog, Object answer) {
        if (dialog.callback != null) {
            dialog.callback.onResult(answer, host);
        } else {
            LATE_RESULTS.onNext(new Object[] {answer, dialog.getArguments().getSerializable(EXTRA_PAYLOAD)});
        }
    }

    /** The dialog a launcher shows; its lifecycle can bound subscriptions. */
    public static class LauncherDialog extends DialogFragment implements LifecycleProvider<FragmentEvent> {

        /**
         * A BehaviorSubject keeps the latest event, so a late subscriber still sees the current
         * stage; this class emits only CREATE, START, STOP and DESTROY.
         */
        private final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();
        DialogLauncher<?, ?> launcher;
        ResultCallback callback;

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final ConfirmDialogBuilder config = (ConfirmDialogBuilder) getArguments().getSerializable(ARG_CONFIG);
            setCancelable(config.cancelable);
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            if (config.title != null) {
                builder.setTitle(config.title);
            }
            if (config.message != null) {
                builder.setMessage(config.message);
            }
            // Both conditions are needed, or the plain button dialog is built instead. In this
            // branch the title and message still apply, but the positive, neutral and negative
            // texts are ignored.
            if (config.customLayout && config.content instanceof SheetContent) {
                final SheetContent<?> content = (SheetContent<?>) config.content;
                View view = content.createView(LayoutInflater.from(requireActivity()), getArguments().getSerializable(EXTRA_PAYLOAD));
                builder.setView(view);
                final AlertDialog dialog = builder.create();
                for (final View button : content.getButtons(view)) {
                    // These are ordinary views, so nothing closes the dialog on a click and
                    // dismiss() must be called. The value is stored as the tag of the pressed
                    // view, so a receiver can find that view through the id in the Pair.
                    button.setOnClickListener(pressed -> {
                        pressed.setTag(content.readValue(dialog));
                        deliver(Pair.create(pressed.getId(), (Object) dialog));
                        dismiss();
                    });
                }
                // Touch-outside cancelling is on when either flag is set, e.g. cancelable false
                // with dismissOnTouchOutside true.
                dialog.setCanceledOnTouchOutside(config.cancelable || config.dismissOnTouchOutside);
                return dialog;
            }
            // Builder buttons close the dialog themselves after their listener runs, so no
            // dismiss() is needed here.
            if (config.positiveText != null) {
                builder.setPositiveButton(config.positiveText, (d, which) -> deliver(ConfirmDialog.DialogResult.POSITIVE));
            }
            if (config.neutralText != null) {
                builder.setNeutralButton(config.neutralText, (d, which) -> deliver(ConfirmDialog.DialogResult.NEUTRAL));
            }
            // The negative button needs both a text and showNegativeButton.
            if (config.negativeText != null && config.showNegativeButton) {
                builder.setNegativeButton(config.negativeText, (d, which) -> deliver(ConfirmDialog.DialogResult.NEGATIVE));
            }
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(config.cancelable || config.dismissOnTouchOutside);
            return dialog;
        }

        /**
         * Without a launcher, as after recreation, the answer goes straight to LATE_RESULTS as
         * {answer, payload}.
         */
        private void deliver(Object answer) {
            if (launcher != null) {
                launcher.answer(this, answer);
            } else {
                LATE_RESULTS.onNext(new Object[] {answer, getArguments().getSerializable(EXTRA_PAYLOAD)});
            }
        }

        @Override
        public Observable<FragmentEvent> lifecycle() {
            return lifecycleSubject.asObservable();
        }

        @Override
        public <R> LifecycleTransformer<R> bindUntilEvent(FragmentEvent event) {
            return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
        }

        @Override
        public <R> LifecycleTransformer<R> bindToLifecycle() {
            // Ends the subscription at the event that closes the stage it began in, e.g. at STOP
            // when subscribed after START.
            return RxLifecycleAndroid.bindFragment(lifecycleSubject);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // CREATE and START are emitted after super, and STOP and DESTROY before it, so bound
            // subscriptions end while the fragment is still set up.
            lifecycleSubject.onNext(FragmentEvent.CREATE);
        }

        @Override
        public void onStart() {
            super.onStart();
            lifecycleSubject.onNext(FragmentEvent.START);
        }

        @Override
        public void onStop() {
            lifecycleSubject.onNext(FragmentEvent.STOP);
            super.onStop();
        }

        @Override
        public void onDestroy() {
            lifecycleSubject.onNext(FragmentEvent.DESTROY);
            super.onDestroy();
        }
    }
}
