/*
 * Shows one bank card as a list row and builds its overflow menu. CardViewBinder fills the row's
 * views from an Item and applies colors and labels. Once attached to a window, the view hides the
 * expiration group or the cardholder group whenever that group's label or value text is empty, and
 * it clears these bindings on detach. A tap on the menu button reaches CardMenuClickListener. It
 * reads the current Item from the CardMenuHolder's supplier and builds a popup with a status
 * toggle and one entry per card category, plus an alerts entry when card alerts have delivery
 * options.
 */
package com.dortevik.app.cards;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.dortevik.firstunited.R;

import app.image.ImageLoader;
import app.resources.ResourceResolver;
import alerts.config.AlertTypeInfo;
import app.cards.control.BankCardAlertsMenuClickListener;
import app.cards.control.BankCardDetailsMenuClickListener;
import app.cards.control.BankCardMenuClickListener;
import app.core.feature.cards.CardCategory;
import app.cards.control.CardImageLoader;
import app.cards.control.Item;
import app.alerts.settings.AlertType;
import app.ui.util.UiHelper;

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func2;
import rx.subjects.Subject;
import rx.subscriptions.CompositeSubscription;

public final class BankCardListItemView extends CardView {
    
    /**
     * Holds one row view and keeps the Item last passed to bind in the public card field.
     */
    public static final class CardViewBinder {
        public final BankCardListItemView itemView;
        public Item card;
        
        public CardViewBinder(final BankCardListItemView itemView) {
            this.itemView = itemView;
        }
        
        /**
         * Fills the row from the item. When both images are already present, the image matching
         * the enabled flag is shown at once. Otherwise the image is loaded by CardImageLoader
         * while the progress bar shows.
         */
        public void bind(Item card) {
            this.card = card;
            itemView.cardNumber.setText(this.card.cardNumber);
            itemView.expiration.setText(this.card.expiration);
            // The holder name passes through a one-item Observable with no scheduler, so the
            // subscriber runs at once on the calling thread and the text is set before bind
            // returns.
            Observable.just(this.card.holderName).take(1).subscribe(new Action1<String>() {
                @Override
                public void call(String result) {
                    itemView.cardHolder.setText(result);
                }
            });
            
            if(card.enabledImage != null && card.disabledImage != null) {
                itemView.cardImageProgress.setVisibility(View.GONE);
                itemView.cardImage.setImageDrawable(card.enabled ? card.enabledImage : card.disabledImage);
                
            } else {
                // Clearing the drawable first keeps a reused row from showing the previous card's
                // image while the loader runs.
                itemView.cardImage.setImageDrawable(null);
                itemView.cardImageProgress.setVisibility(View.VISIBLE);
                //noinspection unchecked
                (new CardImageLoader(this.card, itemView.cardImage, itemView.cardImageProgress)).execute();
            }
        }
        
        public void applyTheme(final ResourceResolver resourceResolver, CardMenuHolder cardMenuHolder) {
            // Both colors are resolved once and shared: the two labels take labelColor, and the
            // three value fields take valueColor.
            final int labelColor = resourceResolver.getColor2(R.string.alias_io_form_label_text_color_txt);
            final int valueColor = resourceResolver.getColor2(R.string.alias_io_form_value_text_color_txt);
            itemView.expirationLabel.setTextColor(labelColor);
            itemView.cardHolderLabel.setTextColor(labelColor);
            itemView.cardNumber.setTextColor(valueColor);
            itemView.expiration.setTextColor(valueColor);
            itemView.cardHolder.setTextColor(valueColor);
            // Setting the label texts here also feeds the text-change bindings in
            // onAttachedToWindow, which need a non-empty label for a group to stay visible.
            itemView.expirationLabel.setText("Expire Date");
            itemView.cardHolderLabel.setText("Cardholder Name");
            
            itemView.accessibilityHelper.loadImage(itemView.extendedMenuButton, R.string.alias_history_item_extended_menu_button_img);
            // The holder serves both as the click listener and as the source of the Item for the
            // menu, because CardMenuClickListener casts itself to CardMenuHolder.
            itemView.extendedMenuButton.setOnClickListener(cardMenuHolder);
        }
    }
    
    @NonNull
    public final ImageLoader accessibilityHelper = new ImageLoader();
    @NonNull
    public final ImageView cardImage;
    @NonNull
    public final ProgressBar cardImageProgress;
    @NonNull
    public final ImageView extendedMenuButton;
    @NonNull
    public final TextView cardNumber;
    @NonNull
    public final TextView expirationLabel;
    @NonNull
    public final TextView expiration;
    @NonNull
    public final TextView cardHolderLabel;
    @NonNull
    public final TextView cardHolder;
    /**
     * Holds the two visibility bindings made in onAttachedToWindow. clear() on detach unsubscribes
     * them but leaves the container usable, so a later attach can add new ones.
     */
    @NonNull
    public final CompositeSubscription subscriptions = new CompositeSubscription();
    
    public BankCardListItemView(final Context context) {
        this(context, null);
    }
    
    public BankCardListItemView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Inflates with attachToRoot true so the layout's views become children of this CardView;
        // every lookup below depends on that.
        LayoutInflater.from(context).inflate(R.layout.cards_card_view_list_item, this, true);
        cardImage = findViewById(R.id.cardImage);
        cardImageProgress = findViewById(R.id.cardImage_progress);
        extendedMenuButton = findViewById(R.id.extendedMenu);
        cardNumber = findViewById(R.id.cardNumber);
        final ViewGroup expirationContainer = findViewById(R.id.cardExpirationContainer);
        // Each label and value is found inside its container, which onAttachedToWindow later shows
        // or hides as a unit.
        expirationLabel = expirationContainer.findViewById(R.id.cardExpirationLabel);
        expiration = expirationContainer.findViewById(R.id.cardExpiration);
        final ViewGroup cardHolderContainer = findViewById(R.id.cardHolderContainer);
        cardHolderLabel = cardHolderContainer.findViewById(R.id.cardHolderLabel);
        cardHolder = cardHolderContainer.findViewById(R.id.cardHolder);
    }
    
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Returns true only when both texts are non-null and non-empty, since TextUtils.isEmpty
        // treats null as empty.
        final Func2<CharSequence, CharSequence, Boolean> bothHaveText
                = new Func2<CharSequence, CharSequence, Boolean>() {
            @Override
            public Boolean call(@Nullable CharSequence label, @Nullable CharSequence value) {
                return !TextUtils.isEmpty(label) && !TextUtils.isEmpty(value);
            }
        };
        
        final ViewGroup expirationContainer = findViewById(R.id.cardExpirationContainer);
        UiHelper.checkNotNull(expirationContainer, "view == null");
        // textChanges emits the current text on subscription and again on every change, so
        // combineLatest yields a value right away. RxView.visibility maps true to VISIBLE and
        // false to GONE. Example: the label "Expire Date" with an empty value gives false, so the
        // expiration group is hidden.
        subscriptions.add(Observable.combineLatest(
                RxTextView.textChanges(expirationLabel),
                RxTextView.textChanges(expiration),
                bothHaveText
        ).subscribe(RxView.visibility(expirationContainer, View.GONE)));
        
        final ViewGroup cardHolderContainer = findViewById(R.id.cardHolderContainer);
        UiHelper.checkNotNull(cardHolderContainer, "view == null");
        subscriptions.add(Observable.combineLatest(
                RxTextView.textChanges(cardHolderLabel),
                RxTextView.textChanges(cardHolder),
                bothHaveText)
                .subscribe(RxView.visibility(cardHolderContainer, View.GONE)));
    }
    
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unsubscribes the text watchers so they stop updating a detached row; the next attach
        // subscribes again.
        subscriptions.clear();
    }
    
    /**
     * Builds a fresh popup on every click, so the menu reflects the Item as the supplier returns
     * it at that moment.
     */
    public static abstract class CardMenuClickListener implements OnClickListener {
        
        @Override
        public final void onClick(View v) {
            UiHelper.getLogSink().logEvent(1914);
            final PopupMenu popupMenu = new PopupMenu(v.getContext(), v, Gravity.CENTER);
            final Context context = v.getContext();
            final Menu menu = popupMenu.getMenu();
            // This cast requires every concrete subclass to be a CardMenuHolder; any other
            // subclass throws ClassCastException here.
            final CardMenuHolder cardMenuHolder = (CardMenuHolder) this;
            final Item card = cardMenuHolder.cardSupplier.call();
            final ResourceResolver resourceResolver = ResourceResolver.instance;
            // The toggle item has id -1, and its title depends on the card's current enabled flag.
            menu.add(0, -1, 0, resourceResolver.getTextValue(
                    card.enabled
                            ? R.string.alias_cards_toggle_status_menu_item_enabled_txt
                            : R.string.alias_cards_toggle_status_menu_item_disabled_txt))
                    .setOnMenuItemClickListener(
                            new BankCardMenuClickListener(cardMenuHolder, card)
                    );
            // categoryNumber is the category's position in card.categories and goes to the details
            // listener; each item's id comes from the category key's hashCode.
            int categoryNumber = 0;
            for(final CardCategory cardCategory : card.categories) {
                menu.add(0, cardCategory.key.hashCode(), 0, cardCategory.label)
                        .setOnMenuItemClickListener(
                                new BankCardDetailsMenuClickListener(cardMenuHolder, card, categoryNumber, context)
                        );
                ++categoryNumber;
            }
            // The alerts entry, with id -2, is added only when card alerts are among the types
            // that have delivery options.
            if(AlertTypeInfo.typesWithDeliveryOptions().contains(AlertType.CARD)) {
                menu.add(0, -2, 0, resourceResolver.getTextValue(R.string.alias_cards_link_card_alerts_txt))
                        .setOnMenuItemClickListener(
                                new BankCardAlertsMenuClickListener(cardMenuHolder, context, card)
                        );
            }
            popupMenu.show();
        }
    }
    
    /**
     * Carries the Subject and the Item supplier that the menu and its item listeners receive.
     * Being a CardMenuClickListener, it serves directly as the menu button's click listener.
     */
    public static class CardMenuHolder extends CardMenuClickListener {
        public final Subject<Item, Item> cardMapper;
        public final Func0<Item> cardSupplier;
    
        public CardMenuHolder(
                final Subject<Item, Item> cardMapper,
                final Func0<Item> cardSupplier
        ) {
            this.cardMapper = cardMapper;
            this.cardSupplier = cardSupplier;
        }
    }
}
