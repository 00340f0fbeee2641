// Stand-in for the Talratia TAZ behaviour SDK's host facade: its log sink and the attributes the scanners collect.
package com.talratia.taz;

import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Logging of the behaviour scanners and the store of the attributes they flush, by scanner name.
 */
public final class FragmentHost {

    public static final String TAG = "TalratiaTaz";

    /** The attributes flushed by each scanner, by scanner name (the latest flush wins). */
    public static final Map<String, Map<String, Object>> collected = new LinkedHashMap<>();

    private FragmentHost() {
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    /** Stores a copy of the scanner's attributes. */
    public static synchronized void record(String scanner, Map<String, Object> attributes) {
        collected.put(scanner, new HashMap<>(attributes));
    }

    /** A copy of everything collected so far. */
    public static synchronized Map<String, Map<String, Object>> snapshot() {
        return new LinkedHashMap<>(collected);
    }
}
