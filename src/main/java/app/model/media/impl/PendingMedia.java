package app.model.media.impl;

import app.model.media.MediaHandle;

/**
 * A media handle that is never usable.
 */
public class PendingMedia extends MediaHandle {

	public PendingMedia(String path) {
		super(path);
	}

	/**
	 * Pending media is never usable, released or not.
	 */
	@Override
	public boolean isUsable() {
		return false;
	}

}
