// Stand-in for the Talratia TAZ SDK's touch hook: a scanner that wraps the touch listeners of the shown screen.
package com.talratia.taz.scanners;

public interface TouchHook {

    /** Hooks into the views of the current screen. */
    void attach();
}
