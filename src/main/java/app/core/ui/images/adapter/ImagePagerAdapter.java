/*
 * Pages deposit items in a RecyclerView, each page a full-size ImageView that shows one side of
 * that item's check. images maps each item id to a two-slot bitmap array (0 front, 1 back), and
 * showFront picks the slot for every page at once. Binding a page whose id has no entry starts
 * load, which requests the images off the main thread and rebinds the pages when they arrive. The
 * constructor registers the adapter with the viewer as its CheckSideListener through a weak
 * reference, so the viewer does not keep the adapter alive.
 */
package app.core.ui.images.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.app.depositimages.DepositImagesViewerActivity;

import app.common.OptionalValue;
import app.core.api.model.response.ApiResponse2;
import app.core.ui.images.CheckSideListener;
import app.model.deposit.DepositItem;
import app.requests.CheckImageRequest;
import app.requests.DepositImageRequest;
import app.sami.calls.CallManagerFragment;
import app.sami.calls.SamiCall;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One page per deposit item showing the front or the back of its check; the viewer's side buttons
 * switch all pages. The images, "F" and "B" in Base64, are fetched once per item.
 */
public class ImagePagerAdapter extends RecyclerView.Adapter<ImagePagerAdapter.PageHolder> implements CheckSideListener {

    public final DepositImagesViewerActivity viewer;
    public final CallManagerFragment callManager;
    public final ArrayList<DepositItem> items;
    /**
     * Keyed by item id. An entry with empty slots means a load is in flight; a missing entry means
     * the item was never loaded or its load failed. The map is only touched on the main thread,
     * because load runs from binding and its callbacks are observed on the main thread.
     */
    public final Map<String, Bitmap[]> images = new HashMap<>();
    /**
     * true selects slot 0 (front) and false selects slot 1 (back), for all pages.
     */
    public boolean showFront = true;

    public ImagePagerAdapter(DepositImagesViewerActivity viewer, CallManagerFragment callManager, ArrayList<DepositItem> items) {
        this.viewer = viewer;
        this.callManager = callManager;
        this.items = items;
        viewer.listenerRef = new WeakReference<>(this);
    }

    public static class PageHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;

        public PageHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }

    @Override
    public void selectSide(boolean front) {
        showFront = front;
        viewer.setTabSelected(front);
        // Every page is rebound so all of them switch side, not just the visible one.
        notifyDataSetChanged();
    }

    @Override
    public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // FIT_CENTER keeps the whole check visible inside the full-size page without cropping.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new PageHolder(imageView);
    }

    @Override
    public void onBindViewHolder(PageHolder holder, int position) {
        DepositItem item = items.get(position);
        Bitmap[] sides = images.get(item.id);
        // A missing entry or an empty slot clears the view, so a recycled holder never shows the
        // previous item's check.
        holder.imageView.setImageBitmap(sides == null ? null : sides[showFront ? 0 : 1]);
        if (sides == null) {
            load(item);
        }
    }

    /** A batch entry shows its transaction's check image, a check entry its own deposit image. */
    public void load(final DepositItem item) {
        // Putting an empty array first makes later binds of the same item skip load, so scrolling
        // back and forth starts only one request per item.
        images.put(item.id, new Bitmap[2]);
        SamiCall<ApiResponse2> call = item.source != null
                ? new CheckImageRequest(new OptionalValue<byte[]>(null), new OptionalValue<byte[]>(null), item.source.checkImage)
                : new DepositImageRequest(item.id);
        // fromCallable runs the call on an IO thread; results and errors come back on the main
        // thread, where the map is changed and the pages are rebound.
        Observable.fromCallable(call)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    try {
                        JSONObject body = new JSONObject(response.getBody());
                        // optString yields an empty string for a missing key, which decode turns
                        // into null, leaving that side blank.
                        images.put(item.id, new Bitmap[]{decode(body.optString("F")), decode(body.optString("B"))});
                        notifyDataSetChanged();
                    } catch (JSONException e) {
                        // Removing the entry lets the next bind of this item retry the load; the
                        // error handler below does the same for a failed call.
                        images.remove(item.id);
                    }
                }, error -> images.remove(item.id));
    }

    public static Bitmap decode(String base64) {
        // Null or empty input gives no bitmap rather than decoding zero bytes.
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        byte[] data = Base64.decode(base64, Base64.DEFAULT);
        // decodeByteArray returns null when the bytes are not an image, which is another way a
        // side can stay blank.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
