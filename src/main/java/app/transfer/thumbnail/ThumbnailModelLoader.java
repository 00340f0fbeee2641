/*
 * Wraps any model in a LoadData keyed by the model itself, with a fetcher that decodes its Base64
 * data. handles accepts every model.
 */
package app.transfer.thumbnail;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;

public class ThumbnailModelLoader implements ModelLoader {

    @Override
    public ModelLoader.LoadData buildLoadData(Object model, int width, int height, Options options) {
        return new ModelLoader.LoadData<>((ThumbnailModel) model, new ThumbnailFetcher((ThumbnailModel) model));
    }

    @Override
    public boolean handles(Object model) {
        return true;
    }

}
