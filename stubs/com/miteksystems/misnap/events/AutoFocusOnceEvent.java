// Stand-in for the MiSnap SDK event AutoFocusOnceEvent.
package com.miteksystems.misnap.events;

public class AutoFocusOnceEvent {
}
