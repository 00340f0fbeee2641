/*
 * Glide model and cache key for a thumbnail. Identity, hash and disk cache key all come from key
 * alone, so a model without data matches a model with the same key whose bytes are already cached.
 */
package app.transfer.thumbnail;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

public class ThumbnailModel implements Key {

    public final String key;
    public final String base64Data;

    public ThumbnailModel(String key, String base64Data) {
        this.key = key;
        this.base64Data = base64Data;
    }

    @Override
    public boolean equals(Object model) {
        return model != null
                && model.getClass() == ThumbnailModel.class
                && ((ThumbnailModel) model).key.equals(this.key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(key.getBytes(Key.CHARSET));
    }

}
