/*
 * Shows marketing messages as a horizontal strip of images, each page as wide as the list, with
 * Glide loading each image from the uri built by imageUri. Binding and tapping update counters on
 * the FeatureGroup objects themselves: the first bind of a message adds a view, a tap on a message
 * with a link adds a click, and both set its action to UPDATE_COUNTERS. A non-null list is kept by
 * reference, so these changes land in the caller's objects.
 */
package app.core.ui.marketing.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.data.feature.FeatureGroup;
import app.resources.MarketingManager;
import app.resources.ResourceResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * The marketing messages of the dashboard drawer, side by side (one per page with the snap
 * helper). Each shows its image (filename_link, resolved against the marketing base uri); a tap
 * opens its filename_url and counts the click.
 */
public class MarketingAdapter extends RecyclerView.Adapter<MarketingAdapter.MessageHolder> {

    public final List<FeatureGroup> items;

    public MarketingAdapter(List<FeatureGroup> items) {
        // A null list becomes an empty one, so the adapter shows nothing instead of failing in
        // getItemCount.
        this.items = items == null ? new ArrayList<FeatureGroup>() : items;
    }

    /** The image uri of a message: absolute as given, else under the marketing base uri. */
    public static Uri imageUri(FeatureGroup message) {
        Uri base = ResourceResolver.instance.marketingUri;
        // The resolver's marketing uri takes precedence; the organisation feature uri is used only
        // when that is null.
        if (base == null) base = MarketingManager.current.orgFeatureUri;
        // With no base at all the link is parsed as it stands, and a null link is replaced by an
        // empty string first, so Glide gets a uri rather than null.
        if (base == null) return Uri.parse(message.filenameLink == null ? "" : message.filenameLink);
        return ResourceResolver.resolveUri(base, message.filenameLink);
    }

    /** Opens the message's link, if it has one, and counts the click. */
    public static void open(Context context, FeatureGroup message) {
        // A message with no link is neither opened nor counted.
        if (TextUtils.isEmpty(message.filenameUrl)) return;
        // The click is counted before the launch, so it stays counted even when no app can open
        // the link.
        message.clickCount += 1;
        message.action = FeatureGroup.MessageAction.UPDATE_COUNTERS;
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(message.filenameUrl))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException ignored) {
            // no browser
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // A layout manager set by the caller is kept; only a list without one gets the horizontal
        // one.
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(),
                    LinearLayoutManager.HORIZONTAL, false));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ImageView image = new ImageView(parent.getContext());
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Uses the parent's measured width when it is known, so each message takes a full page;
        // before the first measure it falls back to MATCH_PARENT.
        image.setLayoutParams(new RecyclerView.LayoutParams(parent.getMeasuredWidth() > 0
                ? parent.getMeasuredWidth() : ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new MessageHolder(image);
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        final FeatureGroup message = items.get(position);
        final ImageView image = (ImageView) holder.itemView;
        image.setContentDescription(message.screenReaderText);
        Glide.with(image.getContext()).load(imageUri(message)).into(image);
        // viewed guards the counter, so a message that is scrolled past and rebound many times
        // adds only one view; e.g. three binds raise viewCount by 1.
        if (!message.viewed) {
            message.viewed = true;
            message.viewCount += 1;
            message.action = FeatureGroup.MessageAction.UPDATE_COUNTERS;
        }
        // The listener is set on every bind so that a recycled view opens the message it now
        // shows.
        image.setOnClickListener(v -> open(v.getContext(), message));
    }

    public static class MessageHolder extends RecyclerView.ViewHolder {
        public MessageHolder(ImageView view) {
            super(view);
        }
    }
}
