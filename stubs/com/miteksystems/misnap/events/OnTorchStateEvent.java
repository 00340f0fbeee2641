// Stand-in for the MiSnap SDK event OnTorchStateEvent.
package com.miteksystems.misnap.events;

public class OnTorchStateEvent {
	public final String function;
	public final int currentTorchState;

	public OnTorchStateEvent(String function, int currentTorchState) {
		this.function = function;
		this.currentTorchState = currentTorchState;
	}
}
