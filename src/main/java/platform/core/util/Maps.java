/*
 * Creates an empty, mutable HashMap whose type arguments are inferred at the call site.
 */
package platform.core.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Map helpers.
 */
public final class Maps {

    private Maps() {
    }

    public static <K, V> Map<K, V> newMap() {
        return new HashMap<>();
    }
}
