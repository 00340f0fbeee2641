/*
 * Fetches a card's two images on the AsyncTask background thread and shows one of them when done.
 * doInBackground fills the Item's enabledImage and disabledImage through Glide, waiting for each
 * request in turn. onPostExecute then runs on the main thread, hides the progress bar and sets the
 * image that matches the card's enabled state. The views are held weakly, so a view collected
 * before either step is simply skipped.
 */
package app.cards.control;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.dortevik.firstunited.R;

import java.lang.ref.WeakReference;

import app.resources.ResourceResolver;

/**
 * Loads a card's enabled and disabled images off the main thread, keeps them on the Item and shows
 * the one matching its state, then hides the progress bar.
 */
public class CardImageLoader extends AsyncTask<Item, Void, Item> {

    public final Item item;
    public final WeakReference<ImageView> imageRef;
    public final WeakReference<ProgressBar> progressRef;

    public CardImageLoader(Item item, ImageView image, ProgressBar progress) {
        this.item = item;
        this.imageRef = new WeakReference<>(image);
        this.progressRef = new WeakReference<>(progress);
    }

    @Override
    protected Item doInBackground(Item... items) {
        // The task works on the Item given to the constructor; the execute arguments are not read.
        ImageView image = imageRef.get();
        if (image == null) {
            // With the view gone there is no Context for Glide, so the Item comes back with its
            // images unchanged.
            return item;
        }
        String base = ResourceResolver.instance.getLocalUriString(R.string.alias_cardimagesurl);
        item.enabledImage = load(image, base, item.enabledImageName);
        item.disabledImage = load(image, base, item.disabledImageName);
        return item;
    }

    private static Drawable load(ImageView image, String base, String name) {
        if (name == null) {
            return null;
        }
        try {
            // submit().get() blocks this background thread until Glide returns the drawable. Any
            // failure gives null instead, so one bad image does not stop the other from loading.
            return Glide.with(image.getContext()).load(base + name).submit().get();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Item loaded) {
        ImageView image = imageRef.get();
        ProgressBar progress = progressRef.get();
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
        if (image != null) {
            // Either drawable may be null, because its name was null or its load failed, and a
            // null drawable clears the view.
            image.setImageDrawable(loaded.enabled ? loaded.enabledImage : loaded.disabledImage);
        }
    }
}
