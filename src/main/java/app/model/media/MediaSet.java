package app.model.media;

import android.net.Uri;

import java.io.Serializable;

/**
 * All the {@link Uri}'s relating to a given media set.
 */
public final class MediaSet implements Serializable {

	public String name;
	public String mimeType;
	public String path;

	/**
	 * Every URI stays null until assigned; a set need not fill all of them.
	 */
	public Uri backUri;
	public Uri frontUri;

	public Uri fullUri;
	public Uri previewUri;
	public Uri thumbnailUri;

	public Uri pdfUri;

	/** The route reply as SplashScreen reads it (RouteInfoRequest fills these). */
	public String samiVersion, orgId, reservedValue;
	public Uri orgFeatureUri, contentUri, htmlUri, samiUri, imageUri, webViewUri;

}
