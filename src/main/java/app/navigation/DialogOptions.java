package app.navigation;

/**
 * Options for the view for the current dialog
 */
public class DialogOptions {

    /**
     * Flag for if the dialog can be dismissed
     */
    public final boolean dismissible;

    /**
     * Text label for the dialog
     */
    public final String label;

    /**
     * Flag for if the dialog is cancelable
     */
    public final boolean cancelable;

    /**
     * Flag for if the event is required
     */
    public final boolean required;

    /**
     * Private, so instances come only from Builder.build(). The fields are copied once, and later
     * builder changes do not affect a built object.
     */
    private DialogOptions(Builder builder) {
        dismissible = builder.dismissible;
        label = builder.label;
        cancelable = builder.cancelable;
        required = builder.required;
        consumed = handled = required;
        logout = cancelable;
        dialog = dismissible;
        destination = label;
    }

    /** The same values under the names callers read. */
    public final boolean consumed, handled, logout, dialog;
    public final String destination;

    /**
     * Builder class to set the options for the dialog.
     */
    public static class Builder {

        /**
         * Flag for if the dialog can be dismissed
         */
        public boolean dismissible = false;

        /**
         * Text label for the dialog
         */
        public String label;

        /**
         * Flag for if the dialog is cancelable
         */
        public boolean cancelable = false;

        /**
         * Flag for if the event is required
         */
        public boolean required = false;

        /**
         * Unset flags default to false, and label to null.
         */
        public DialogOptions build() {
            return new DialogOptions(this);
        }
    }
}
