package app.dorvonor;

import android.content.ClipData;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.dortevik.firstunited.R;

import app.resources.ResourceResolver;

/**
 * Listens for touch event on the dragging handle.
 */
public class DragTouchListener
    implements View.OnTouchListener {

    //------------------------------------------------------------------------------------------------------------------
    // Members

    /**
     * The row view.
     */
    public final View rowView;

    /**
     * The drag handle view.
     */
    public final View handleView;

    //------------------------------------------------------------------------------------------------------------------
    // Constructor

    /**
     * Default constructor.
     *
     * @param dialogFragment The owner dialog.
     * @param rowView        The account row.
     * @param handleView     The drag handle within the row.
     */
    public DragTouchListener(AccountOrderDialog dialogFragment, View rowView, View handleView) {
        this.rowView = rowView;
        this.handleView = handleView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Setup the row to be draggable.
                if (!ResourceResolver.instance.getBooleanOr(R.string.alias_is_application_dark, true)) {
                    // A missing flag counts as dark, so the white highlight shows only in a light
                    // theme. handleDrop resets the background of the row that receives the drop.
                    rowView.setBackgroundColor(Color.WHITE);
                }
                // The clip carries nothing. The dragged row travels as the local state argument,
                // and handleDrop reads it from there on drop.
                ClipData data = ClipData.newPlainText("", "");
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(rowView) {
                    @Override
                    public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
                        // Handle bounds are relative to the handle's parent, so the touch point
                        // lands on the handle only when that parent is the row. Example: left 600
                        // and right 680 give x 640.
                        super.onProvideShadowMetrics(shadowSize, shadowTouchPoint);
                        //Calculate the center point of the drag handle
                        int x = (handleView.getLeft() + handleView.getRight()) / 2;
                        shadowTouchPoint.x = x;
                        int y = (handleView.getTop() + handleView.getBottom()) / 2;
                        shadowTouchPoint.y = y;
                    }
                };
                rowView.startDrag(data, shadowBuilder, rowView, 0);
                return true;
            case MotionEvent.ACTION_UP:
                // Calling performClick keeps accessibility click handling working for a touch this
                // listener consumes.
                view.performClick();
                return true;
            default:
                break;
        }
        // Move events are not consumed here, because the drag itself carries the row once started.
        return false;
    }
}
