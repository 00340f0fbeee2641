// Stand-in for the MiSnap SDK event ScaledPreviewSizeStickyEvent.
package com.miteksystems.misnap.events;

public class ScaledPreviewSizeStickyEvent {
	public final int width;
	public final int height;

	public ScaledPreviewSizeStickyEvent(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
