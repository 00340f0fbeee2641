package app.ui.dialog;

import app.dialog.ConfirmDialogBuilder;
import rx.functions.Action3;

/**
 * Routes the answers of typed dialogs to their handlers. Dialogs are shown under tags starting
 * with TAG_PREFIX.
 */
public class DialogRouter {

    public static final String TAG_PREFIX = "com.dortevik.dialog.";

    /** A kind of dialog; it builds the settings the dialog is shown with. */
    public interface DialogType {
        ConfirmDialogBuilder getConfig();
    }

    /** Whether the answer is one this router delivers: any non-null answer. */
    public boolean accepts(Object result) {
        return result != null;
    }

    /** Calls the handler with the trigger, the answer and the item the dialog was opened for. */
    public static <A, B, C> void dispatch(Action3<B, C, A> handler, A item, B trigger, C result) {
        handler.call(trigger, result, item);
    }

    /** Calls the handler with the answer, the host the dialog was shown for and the item. */
    public static <A, B, C> void of(Action3<B, C, A> handler, A item, B result, C host) {
        handler.call(result, host, item);
    }

    /**
     * Hands an answer that arrived after the host was recreated, an Object[]{answer, payload}, to
     * the handler with the receiving host.
     */
    @SuppressWarnings("unchecked")
    public static void deliver(Object receiver, Action3 handler, Object result) {
        Object[] answer = (Object[]) result;
        handler.call(answer[0], receiver, answer[1]);
    }
}
