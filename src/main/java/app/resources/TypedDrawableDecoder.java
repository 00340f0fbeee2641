package app.resources;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import app.ui.util.UiHelper;
import app.core.util.errors.UnknownCategoryException;
import app.core.idling.options.ImageRequestOptions;
import com.caverock.androidsvg.SVGParseException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import lombok.SneakyThrows;

/**
 * A concrete implementation of {@link DrawableDecoder}.
 *
 * The given stream is wrapped in a {@link BufferedInputStream} before decoding.
 */
public final class TypedDrawableDecoder extends DrawableDecoder {

    /**
     * The size to sample the decoded drawable bitmap to.
     */
    public final int sampleSize;

    /**
     * The requested content type of the served image.
     */
    public final ImageRequestOptions imageType;

    /**
     * Builds a new {@link TypedDrawableDecoder} with an alias, uri to decode and image sampleSize request and type.
     * @param key an alias identifying the drawable.
     * @param uri a uri to open a connection to and decode.
     * @param sampleSize the size to sample the decoded drawable bitmap to.
     * @param imageType the requested content type of the served image.
     */
    public TypedDrawableDecoder(final String key, final Uri uri, final int sampleSize, final ImageRequestOptions imageType) {
        super(key, uri);
        this.sampleSize = sampleSize;
        this.imageType = imageType;
    }

    /**
     * Decodes an image into a bitmap drawable or SVG drawable based on the given requested {@link ImageRequestOptions}.
     *
     * @param stream the {@link InputStream} to decode into a {@link Drawable}
     * @param resources the {@link Resources} used for decoding.
     * @return the decoded {@link Drawable}.
     * @throws UnknownCategoryException when given an unknown {@link ImageRequestOptions}.
     * @throws IOException when an svg fails to decode or the stream fails.
     */
    @Override
    @SneakyThrows
    public Drawable decode(final Resources resources, final InputStream stream) {
        // try-with-resources closes the buffered wrapper, and with it the caller's stream, on both
        // return and throw. @SneakyThrows lets IOException and UnknownCategoryException leave a
        // signature that declares neither.
        try (final BufferedInputStream inputStream = new BufferedInputStream(stream)) {
            final Drawable resultImage;
            switch (imageType) {
            case Vector:
                // Wrap the checked decoding exception in an IOException
                try {
                    resultImage = UiHelper.decodeSvgDrawable(inputStream);
                } catch (final SVGParseException iThis) {
                    throw new IOException(iThis);
                }
                break;
            // Both aspect modes share one decoder. imageType is passed through so the two can be
            // told apart, and sampleSize is used only on this path.
            case NINEPATCH:
            case RASTER:
                resultImage = UiHelper.decodeDrawable(sampleSize, resources, imageType, inputStream);
                break;
            // Any other option fails with UnknownCategoryException; a null imageType throws
            // NullPointerException at the switch.
            default:
                throw new UnknownCategoryException(imageType);
            }

            return resultImage;
        }
    }
}
