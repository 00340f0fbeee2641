package app.calronex.row;

import android.view.View;

/**
 * A common interface for IOForms Row elements so they may be treated and validated uniformly.
 *
 * @param <T> The value type of this row.
 */
public interface FormRow<T, ErrorView extends View>
{

    /**
     * @return True if the rows view is actually on the users screen.
     */
    boolean isShown2();

    /**
     * @return The Parent View so changes can be made directly
     */
    View getView();

    /**
     * The method to set the row visibility
     *
     * @param visibility The visibility value in int
     */
    void setVisibility2(int visibility);

    /**
     * Set the value of the row given the type it supports
     *
     * @param value Value that can be formatted to type T
     */
    void setValue(T value);

    /**
     * Retrieve the value of the row
     *
     * @return Typed value
     */
    T getValue();

    /**
     * The method to do individual cell validation.
     */
    boolean validate();

    /**
     * Validation functions for row elements
     */
    interface Validator<T, V extends View>
    {
        /**
         * @param value The value from the element in its type
         * @return true if the element is invalid for its type criteria.
         */
        boolean isInvalid(T value);

        /**
         * A validation error has occured. Changes to the errorView, which is in the Components actual view, should be made.
         *
         * @param errorView The affected view of the error
         */
        void showError(V errorView);

        /**
         * The method which returns true if the error is blocking, otherwise it returns false.
         *
         * @return True if the error is blocking, otherwise returns false.
         */
        boolean isBlocking();
    }
}
