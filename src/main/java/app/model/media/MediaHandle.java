package app.model.media;

import java.io.Serializable;

/**
 * A handle to pending or ready media data.
 * {@link app.model.media.impl.PendingMedia}, {@link app.model.media.impl.ReadyMedia}
 */
public abstract class MediaHandle implements Serializable {

	public String path;
	public boolean released;

	public MediaHandle(String path) {
		this.path = path;
		released = false;
	}

	/**
	 * Release is one-way: nothing in this class sets released back to false, and path is cleared.
	 */
	public void release() {
		released = true;
		path = null;
	}

	public boolean isReleased() {
		return released;
	}

	public abstract boolean isUsable();

}
