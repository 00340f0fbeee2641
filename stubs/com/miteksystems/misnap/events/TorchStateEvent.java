// Stand-in for the MiSnap SDK event TorchStateEvent: "GET" asks for the torch state, "SET" sets it.
package com.miteksystems.misnap.events;

public class TorchStateEvent {
	public final String function;
	public final boolean newState;

	public TorchStateEvent(String function, boolean newState) {
		this.function = function;
		this.newState = newState;
	}
}
