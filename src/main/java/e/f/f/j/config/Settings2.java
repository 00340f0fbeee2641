/*
 * Holds one settings key together with its string-to-string map of values.
 */
package e.f.f.j.config;

import java.util.Map;

public class Settings2 {
	public String key;
	public Map<String, String> values;
}
