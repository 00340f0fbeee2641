// Stand-in for the MiSnap SDK event OnCapturedFrameEvent.
package com.miteksystems.misnap.events;

public class OnCapturedFrameEvent {
}
