// Stand-in for the MiSnap SDK event OnCaptureModeChangedEvent.
package com.miteksystems.misnap.events;

public class OnCaptureModeChangedEvent {
	public final int captureMode;

	public OnCaptureModeChangedEvent(int captureMode) {
		this.captureMode = captureMode;
	}
}
