package app.core.ui.images;

/**
 * Switches a check image view between the front and the back of the check.
 */
public interface CheckSideListener {

    void selectSide(boolean front);
}
