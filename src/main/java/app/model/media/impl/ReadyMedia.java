package app.model.media.impl;

import app.model.media.MediaHandle;

/**
 * A media handle that is usable until it is released.
 */
public class ReadyMedia extends MediaHandle {

	public ReadyMedia(String path) {
		super(path);
	}

	/**
	 * Usable until release() is called, which also clears path.
	 */
	@Override
	public boolean isUsable() {
		return !released;
	}

}
