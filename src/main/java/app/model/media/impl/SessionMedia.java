package app.model.media.impl;

import app.model.media.MediaHandle;

/**
 * A session handed back by a sessionless service; usable until it is released.
 */
public class SessionMedia extends MediaHandle {

	public SessionMedia(String path) {
		super(path);
	}

	@Override
	public boolean isUsable() {
		return !released;
	}

}
