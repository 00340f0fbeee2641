// Stand-in for the MiSnap SDK event OnAutoFocusedOnceEvent.
package com.miteksystems.misnap.events;

public class OnAutoFocusedOnceEvent {
	public final boolean success;

	public OnAutoFocusedOnceEvent(boolean success) {
		this.success = success;
	}
}
