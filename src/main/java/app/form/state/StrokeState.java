package app.form.state;

/**
 * The outline of an input box: normal, focused (accent colour, thicker) or in error.
 */
public enum StrokeState {
    NORMAL,
    FOCUSED,
    ERROR
}
