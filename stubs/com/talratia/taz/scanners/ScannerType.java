// Stand-in for the Talratia TAZ SDK's scanner kinds.
package com.talratia.taz.scanners;

public enum ScannerType {
    SETTINGS,
    PERFORMANCE,
    CONNECTIVITY,
    ENVIRONMENT,
    MOTION,
    TOUCH,
    STEPS
}
