package app.value;

/**
 * Notified when a value has changed
 */
public interface ValueListener {

    /**
     * Called when the value with the given id has changed
     *
     * @param key      The id associated with the value
     * @param newValue the new value
     */
    void onValueChanged(int key, int newValue);
}
