package app.idling.attachment;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.image.ImageLoader;
import app.net.security.HttpHelper;

/**
 * Reads the bytes of a picked or taken picture, and loads branded images.
 */
public class AttachmentReader extends ImageLoader {

    public AttachmentReader(Context context) {
        super();
    }

    /** The bytes of the content the intent's data uri names, or null when there is none. */
    public byte[] readBytes(Intent data) throws IOException {
        if (data == null || data.getData() == null) {
            return null;
        }
        try (InputStream stream = context.getContentResolver().openInputStream(data.getData())) {
            return stream == null ? null : HttpHelper.readAllBytes(stream);
        }
    }

    public byte[] readAttachment(Intent data) throws IOException {
        return readBytes(data);
    }

    /** The bytes of a file in the app's private files, by name or path; null when unreadable. */
    public byte[] loadLocalImage(String path) {
        final File file = path.startsWith("/") ? new File(path) : context.getFileStreamPath(path);
        try (InputStream stream = new FileInputStream(file)) {
            return HttpHelper.readAllBytes(stream);
        } catch (IOException e) {
            return null;
        }
    }
}
