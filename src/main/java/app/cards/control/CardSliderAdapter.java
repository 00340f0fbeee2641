/*
 * Shows cards in a list. Each row shows the card number, a hint that depends on whether the card
 * is enabled, and the card image, and a loader starts when the item has no image yet. Tapping a
 * card image pushes the row's current item into the subject supplied at construction, so selection
 * is handled by whoever subscribes to that subject.
 */
package app.cards.control;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.firstunited.R;

import app.idling.list.adapter.ItemAdapter;

import app.util.DialogHelper;

import app.resources.ResourceResolver;

import rx.subjects.Subject;

public final class CardSliderAdapter extends ItemAdapter {
    /**
     * Receives the tapped card item; the adapter only emits into it and never subscribes.
     */
    public final Subject<Item, Item> onSelect;

    public static final class CardSliderViewHolder extends RecyclerView.ViewHolder implements ItemAdapter.Binder<Item> {
        /**
         * Last bound item, read by the click listener so that a recycled holder reports the card
         * it shows now; it is null until the first bind.
         */
        public Item item;
        public final ImageView image;
        public final ProgressBar progress;
        public final TextView status;
        public final TextView number;

        public CardSliderViewHolder(View view) {
            super(view);
            this.image = (ImageView) view.findViewById(R.id.cardImage);
            this.progress = (ProgressBar) view.findViewById(R.id.cardImage_progress);
            this.status = (TextView) view.findViewById(R.id.statusToggleHelpText);
            this.number = (TextView) DialogHelper.findStyledTextView(ResourceResolver.instance, R.string.alias_cards_accountnamecolor_txt, status, view, R.id.cardNumber);
            DialogHelper.applyTextColor(ResourceResolver.instance, R.string.alias_cards_accountnamecolor_txt, number);
        }

        @Override
        public void bind(Item item) {
            this.item = item;
            ResourceResolver resourceResolver = ResourceResolver.instance;
            String enabledHint = resourceResolver.getTextValue(R.string.alias_cards_slider_interaction_hint_enabled_txt);
            String disabledHint = resourceResolver.getTextValue(R.string.alias_cards_slider_interaction_hint_disabled_txt);
            this.number.setText(item.cardNumber);
            this.status.setText(!item.enabled ? disabledHint : enabledHint);
            // With no image yet, clear any image left from a recycled row, show the spinner and
            // start a loader with this item, image view and spinner.
            if (item.enabledImage == null) {
                this.image.setImageDrawable(null);
                this.progress.setVisibility(View.VISIBLE);
                new CardImageLoader(item, this.image, this.progress).execute(new Item[0]);
                return;
            }
            // Once loaded, the enabled flag picks between the two images.
            this.progress.setVisibility(View.GONE);
            this.image.setImageDrawable(item.enabled ? item.enabledImage : item.disabledImage);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // After inflating, the row's width is set to three quarters of the list's measured width,
        // for example 810 px in a 1080 px list.
        View inflate = DialogHelper.inflate(viewGroup, R.layout.cards_card_slider_item, viewGroup, false);
        ((ViewGroup.MarginLayoutParams) inflate.getLayoutParams()).width = (int) (viewGroup.getMeasuredWidth() * 0.75);
        CardSliderViewHolder cardSliderViewHolder = new CardSliderViewHolder(inflate);
        // Only the image is clickable; tapping the number or status text emits no selection.
        cardSliderViewHolder.image.setOnClickListener(view -> onSelect.onNext(cardSliderViewHolder.item));
        cardSliderViewHolder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return cardSliderViewHolder;
    }

    public CardSliderAdapter(Subject<Item, Item> onSelect) {
        this.onSelect = onSelect;
    }
}
