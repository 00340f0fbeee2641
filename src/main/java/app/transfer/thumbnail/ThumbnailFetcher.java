/*
 * Gives Glide thumbnail bytes decoded from the Base64 text carried by a ThumbnailModel, with no
 * network request made here. A model without data fails the load. The image must then be fetched
 * elsewhere and loaded again with its data, after which Glide can cache it under the model's key.
 */
package app.transfer.thumbnail;

import android.util.Base64;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import java.nio.ByteBuffer;

public class ThumbnailFetcher implements DataFetcher<ByteBuffer> {

    public final ThumbnailModel model;

    public ThumbnailFetcher(ThumbnailModel model) {
        this.model = model;
    }

    @Override
    public Class<ByteBuffer> getDataClass() {
        return ByteBuffer.class;
    }

    @Override
    public void loadData(Priority _priority, DataFetcher.DataCallback<? super ByteBuffer> callback) {
        // Null and empty data both fail.
        if(model.base64Data != null && !model.base64Data.isEmpty()) {
            callback.onDataReady(ByteBuffer.wrap(
                    Base64.decode(model.base64Data, Base64.DEFAULT)
            ));
        }
        else {
            callback.onLoadFailed(new Exception("Glide thumbnail not cached, fetch with our Corvel network layer then reload through Glide to cache it."));
        }
    }

    @Override
    public void cleanup() {}

    @Override
    public DataSource getDataSource() {
        return DataSource.REMOTE;
    }

    @Override
    public void cancel() {}

}
