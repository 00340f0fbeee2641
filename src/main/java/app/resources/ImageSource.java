package app.resources;

import android.net.Uri;

import app.core.idling.options.ImageRequestOptions;

/**
 * The source of an image: its uri and the requested image options.
 */
public class ImageSource {
    /**
     * The uri of the image.
     */
    public final Uri uri;

    /**
     * What to request from the served image.
     */
    public final ImageRequestOptions type;

    /**
     * Builds a new {@link ImageSource} with the given uri.
     *
     * @param uri the uri of the image.
     * @param type what to request from the served image.
     */
    public ImageSource(final Uri uri, final ImageRequestOptions type) {
        this.uri = uri;
        // TypedDrawableDecoder switches on this value: Vector decodes as SVG, AspectFit and
        // AspectFill as bitmaps.
        this.type = type;
    }
}
