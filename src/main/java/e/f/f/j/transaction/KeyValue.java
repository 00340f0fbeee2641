/*
 * Serializable string key-value pair; Transaction keeps a list of these as detail items.
 */
package e.f.f.j.transaction;

import java.io.Serializable;

public class KeyValue implements Serializable {
	public final String key;
	public final String value;

	public KeyValue(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
