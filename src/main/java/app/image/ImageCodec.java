/*
 * Static helpers that encode a bitmap as JPEG at a given quality (0-100) and decode encoded bytes
 * back into a bitmap.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Converts between bitmaps and JPEG bytes.
 */
public final class ImageCodec {

    private ImageCodec() {
    }

    public static byte[] toBytes(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    public static Bitmap toBitmap(byte[] data) {
        // decodeByteArray returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
