package app.core.ioform.state;

/**
 * The look of a form field's outline: normal, or marked with an error.
 */
public enum FieldState {
    NORMAL,
    ERROR
}
