package app.dorvonor;

import android.view.DragEvent;
import android.view.View;

/**
 * Listens for dropping event on an account row.
 */
public final class AccountDragListener
    implements View.OnDragListener {

    //------------------------------------------------------------------------------------------------------------------
    // Members

    /**
     * The account row.
     */
    private final View rowView;

    //------------------------------------------------------------------------------------------------------------------
    // Constructor

    /**
     * Default constructor.
     *
     * @param rowView The account row.
     */
    public AccountDragListener(View rowView) {

        this.rowView = rowView;
    }

    /**
     * The listener is set on the same row it holds, so both views passed to handleDrop are that
     * row. Returning true for every event keeps the row receiving the drop.
     */
    @Override
    public final boolean onDrag(View view, DragEvent event) {
        AccountOrderDialog.handleDrop(rowView, view, event);

        return true;
    }
}
