package app.ui.dialog;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

import java.io.Serializable;
import java.util.List;

/**
 * The body of a custom dialog: its view, the buttons that answer it, and the value it returns.
 *
 * @param <T> the parameter the view is built for
 */
public interface SheetContent<T> extends Serializable {

    View createView(LayoutInflater inflater, Serializable parameter);

    /** The value the dialog answers with, read when a button is pressed. */
    Serializable readValue(Dialog dialog);

    /** The views that close the dialog; the pressed one's id is part of the answer. */
    List<View> getButtons(View root);
}
