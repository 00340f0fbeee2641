package app.core.idling.options;

import java.util.regex.Pattern;

/**
 * How a served image is decoded, chosen from its file name.
 */
public enum ImageRequestOptions {
    Vector("(?i).*\\.svg"),
    NINEPATCH("(?i).*\\.9\\.png"),
    RASTER(".*");

    /** File names of this kind. */
    public final Pattern namePattern;

    ImageRequestOptions(String namePattern) {
        this.namePattern = Pattern.compile(namePattern);
    }

    /** The first kind whose pattern matches the name; RASTER for a null name. */
    public static ImageRequestOptions fromFileName(String name) {
        for (ImageRequestOptions option : values()) {
            if (name != null && option.namePattern.matcher(name).matches()) {
                return option;
            }
        }
        return RASTER;
    }
}
