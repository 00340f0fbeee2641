// Stand-in for the MiSnap SDK event ShutdownEvent.
package com.miteksystems.misnap.events;

public class ShutdownEvent {
	public final int reason;
	public final String errorReason;

	public ShutdownEvent(int reason, String errorReason) {
		this.reason = reason;
		this.errorReason = errorReason;
	}
}
