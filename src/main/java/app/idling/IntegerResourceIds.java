package app.idling;

import com.dortevik.firstunited.R;

/**
 * Integer resource ids read by the shared helpers.
 */
public final class IntegerResourceIds {

    /** JPEG quality (0-100) of images posted to the server. */
    public static final int image_quality_post = R.integer.image_quality_post;

    private IntegerResourceIds() {
    }
}
