package app.core.ioform.common;

import java.io.Serializable;

/**
 * Display options of a form spinner row: the look of its button and who hears a selection.
 */
public class SpinnerOptions implements Serializable {

    private static final long serialVersionUID = 1L;

    /** NONE: a plain dropdown row; PRIMARY: the row is shown as the screen's main choice. */
    public enum ButtonStyle {
        NONE, PRIMARY
    }

    /** Hears the item the user picks. */
    public interface Callback<T> {
        void onSelected(T item);
    }

    /** Hears the item the user picks (the form rows' name for Callback). */
    public interface SelectionListener<T> extends Callback<T> {
    }

    public ButtonStyle buttonStyle = ButtonStyle.NONE;
    public transient Callback<?> callback;
}
