package app.model.media.impl;

import app.model.media.MediaHandle;

/**
 * The handle used while nobody is logged in; it has no session path and is never usable.
 */
public class GuestAccount extends MediaHandle {

	public GuestAccount() {
		super(null);
	}

	@Override
	public boolean isUsable() {
		return false;
	}

}
