package app.resources;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import app.net.security.HttpHelper;
import app.idling.AppContext;

import java.io.InputStream;
import java.util.concurrent.Callable;

/**
 * Decodes images into {@link Pair}-tuples of an image alias and drawable. Opens a connection
 * to the image uri and passes the connection input stream to a subclass to handle decoding the resulting input stream
 * into a {@link Drawable}.
 *
 */
public abstract class DrawableDecoder implements Callable<Pair<String, Drawable>> {
    /**
     * The key/alias that identifies the drawable.
     */
    public final String key;

    /**
     * The url uri to decode into a {@link Drawable}
     */
    public final Uri uri;

    /**
     * Builds a new {@link DrawableDecoder} with an alias and uri to decode.
     *
     * @param key an alias identifying the drawable.
     * @param uri a uri to open a connection to and decode.
     */
    public DrawableDecoder(final String key, final Uri uri) {
        this.key = key;
        this.uri = uri;
    }

    /**
     * Opens the connection and passes the resulting input stream to {@link #decode(Resources, InputStream)}.
     * @return a {@link Pair} that contains the key and drawable. The drawable is null if decoding has failed.
     */
    @Override
    public Pair<String, Drawable> call() {
        // drawable stays null unless decode returns, so every failure path yields the key paired
        // with a null drawable.
        Drawable drawable = null;
        String error = null;

        // Failures while opening or decoding are caught and turned into a null drawable instead of
        // propagating to the caller of call.
        try {
            // The stream is not closed here; decode owns it.
            final InputStream inputStream = HttpHelper.openCachedConnection(uri.toString()).getInputStream();

            if (inputStream != null) {
                // Decoding uses the application context's resources.
                drawable = decode(AppContext.context.getResources(), inputStream);
            } else {
                error = String.format("Unable to open local input stream for %s", uri.toString());
                throw new RuntimeException(error);
            }
        } catch (final Exception e) {
            error = String.format("failed to decode image for key '%s' at url '%s' due to exception '%s'", key, uri.toString(), e);
            Log.e("DrawableDecoder", error, e);
        }
        return Pair.create(key, drawable);
    }

    /**
     * Decodes the {@link InputStream} of the connection into a {@link Drawable} for {@link #call()}.
     * @param resources the resources used for decoding
     * @param stream the {@link InputStream} to decode into a {@link Drawable}
     * @return the decoded drawable.
     */
    public abstract Drawable decode(Resources resources, InputStream stream);
}
