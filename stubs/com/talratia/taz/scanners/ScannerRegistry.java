// Stand-in for the Talratia TAZ SDK's scanner registry: the scanners of a session, started and stopped together.
package com.talratia.taz.scanners;

import java.util.ArrayList;
import java.util.List;

public class ScannerRegistry {

    public final List<Scanner> scanners = new ArrayList<>();
    /** The scanners that hook the touch listeners of each shown screen. */
    public final List<TouchHook> touchers = new ArrayList<>();

    public void register(Scanner scanner) {
        scanners.add(scanner);
    }

    public void startAll() {
        for (Scanner scanner : scanners) {
            scanner.start();
        }
    }

    public void stopAll() {
        for (Scanner scanner : scanners) {
            scanner.stop();
        }
    }

    /** Hooks the touch scanners into the screen now shown. */
    public void attachTouchers() {
        for (TouchHook hook : touchers) {
            hook.attach();
        }
    }
}
