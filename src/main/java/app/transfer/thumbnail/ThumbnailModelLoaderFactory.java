/*
 * Gives Glide a new ThumbnailModelLoader on each build. It holds no resources, so teardown has
 * nothing to release.
 */
package app.transfer.thumbnail;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.nio.ByteBuffer;

public class ThumbnailModelLoaderFactory implements ModelLoaderFactory<ThumbnailModel, ByteBuffer> {

    @Override
    public ModelLoader<ThumbnailModel, ByteBuffer> build(MultiModelLoaderFactory multiFactory) {
        return new ThumbnailModelLoader();
    }

    @Override
    public void teardown() {}

}
