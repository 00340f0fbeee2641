/*
 * Immutable pair of a key string and a value string.
 */
package e.f.f.j.payments;

public class KeyValue {
    public final String key;
    public final String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
