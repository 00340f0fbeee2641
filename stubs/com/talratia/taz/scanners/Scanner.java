// Stand-in for the Talratia TAZ SDK's scanner base: one source of behaviour attributes, started and stopped by the registry.
package com.talratia.taz.scanners;

import com.talratia.taz.FragmentHost;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A scanner collects named attributes between start and stop and flushes them to FragmentHost.
 */
public abstract class Scanner {

    private final Map<String, Object> attributes = new LinkedHashMap<>();

    public abstract String getName();

    public abstract void start();

    public abstract void stop();

    /** Whether the device has what the scanner reads (e.g. a step counter); true unless a scanner says otherwise. */
    public boolean isAvailable() {
        return true;
    }

    /** Hooks the scanner into the current screen; only touch scanners do something. */
    public void attach() {
    }

    public synchronized void putAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    public synchronized void clearAttributes() {
        attributes.clear();
    }

    /** Hands the collected attributes to FragmentHost under this scanner's name and clears them. */
    public synchronized void flushAttributes() {
        FragmentHost.record(getName(), attributes);
        attributes.clear();
    }
}
