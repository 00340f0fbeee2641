package app.model.media;

import android.net.Uri;

import java.io.Serializable;

/**
 * All the {@link Uri}'s relating to a given media set.
 */
public final class MediaSet implements Serializable {

	public String samiVersion;
	public String orgId;
	public String reservedValue;

	/**
	 * Every URI stays null until assigned; a set need not fill all of them.
	 */
	public Uri orgFeatureUri;
	public Uri contentUri;

	public Uri htmlUri;
	public Uri samiUri;
	public Uri imageUri;

	public Uri webViewUri;

}
