package app.callbacks;

/**
 * Receives the answer of a dialog: what was chosen, and the host the dialog was shown for.
 */
public interface ResultCallback {

    void onResult(Object parameter, Object context);
}
