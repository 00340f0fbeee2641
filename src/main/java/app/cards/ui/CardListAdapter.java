/*
 * Binds a list of card statements into RecyclerView rows, one CardViewHolder per card. Every
 * holder is built with the same host fragment and the same two confirm dialogs, so all rows share
 * those dialog instances. Binding fills the row's text and accessibility labels and loads the card
 * image with Glide. It then hands the card and its option items to the CardOptionsAdapter that the
 * holder placed in its grid, and sizes the grid's columns to the screen width. The card list comes
 * from the constructor, and a null statements list is replaced by an empty one.
 */
package app.cards.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dortevik.firstunited.R;

import app.util.DialogHelper;
import app.model.account.Statement;
import app.model.account.StatementList;
import app.ui.util.UiHelper;
import app.resources.ResourceResolver;
import app.cards.legacy.controls.LegacyCardControlsFragment;
import app.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class CardListAdapter extends RecyclerView.Adapter
{

    /**
     * Handed to each holder, which shows it when the card image is tapped; secondaryFragment goes
     * to the holder's option grid adapter instead.
     */
    public ConfirmDialog primaryFragment;
    public ConfirmDialog secondaryFragment;
    public LegacyCardControlsFragment host;

    /**
     * Stores all the bank {@link Statement card} account items to display.
     */
    public List<Statement> cards;

    //region [Interface] -----------------------------------------------------------------------------------------------

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( final ViewGroup parent, int viewType )
    {
        final View view = DialogHelper.inflate( parent, R.layout.list_item_card_legacy, parent, false );
        // All rows get the same dialog objects, so their texts and payload are rewritten before
        // each show rather than kept per row.
        return new CardViewHolder( view, this.host, primaryFragment, secondaryFragment );
    }

    @Override
    public void onBindViewHolder( final RecyclerView.ViewHolder holder, int position )
    {
        // The cast holds because onCreateViewHolder only ever returns a CardViewHolder.
        CardViewHolder view = (CardViewHolder) holder;
        Statement card = cards.get( position );

        // Sets the accessibility description of the card item.
        final String contentDescription = UiHelper.formatWithDashes(
                    ResourceResolver.instance.getTextValue( R.string.alias_ending_accessibility_txt ), card.title );
        // The spoken label is the card-number label text, a single space, then the dash-formatted
        // description built from the card title.
        final String announceLabel = ResourceResolver.instance.getTextValue( R.string.alias_cards_labelcardnumber_txt )
                .concat( " " ).concat( contentDescription );
        view.rootView.setContentDescription( announceLabel );

        // Sets the card details section.
        view.card = card;
        // The holder's card field set just above is read later by the image click listener, so
        // rebinding a recycled row points its toggle prompt at the new card.
        view.nameText.setText( ResourceResolver.instance.getTextValue( R.string.alias_cards_labelcardnumber_txt ) );
        view.numberText.setText( card.title );
        // The lock icon is loaded once in the holder; binding only shows it for hidden cards and
        // removes it from layout otherwise.
        view.lockedIcon.setVisibility( card.hidden ? View.VISIBLE : View.GONE );

        // Sets the user instructions and the main card image view.
        final int instructionRes = card.reviewed
                ? R.string.alias_cards_slider_interaction_hint_enabled_txt
                : R.string.alias_cards_slider_interaction_hint_disabled_txt;
        final String instruction = ResourceResolver.instance.getTextValue( instructionRes );
        view.instructionsText.setText( instruction );
        // The same instruction text serves as the image's accessibility description, so screen
        // readers hear the hint that is also printed below.
        view.cardImage.setContentDescription( ResourceResolver.instance.getTextValue( instructionRes ) );
        final ImageView cardView = view.cardImage;
        // Reviewed cards show the on image (type) and others the off image (date). The chosen name must
        // not be null because equals is called on it.
        final String image = card.reviewed ? card.type : card.date;
        // The image name last loaded is kept as a view tag, so rebinding the same card with an
        // unchanged name skips the reload; for example, a reviewed card whose type is already
        // stored in the tag gets no new Glide request.
        if( !image.equals( cardView.getTag( R.id.mainCardImageView ) ) )
        {
            // The URL is the resolved base image URI with the image name appended directly, with
            // no separator added between them.
            Glide.with( view.host )
                    .load( ResourceResolver.instance.getLocalUriString( R.string.alias_cardimagesurl ) + image )
                    .into( cardView );
            cardView.setTag( R.id.mainCardImageView, image );
        }

        // This is the CardOptionsAdapter the holder set on its grid; its option list is rebuilt
        // from the card's itemsByKey values in the map's iteration order.
        CardOptionsAdapter config = (CardOptionsAdapter) view.optionsGrid.getAdapter();
        config.card = card;
        config.options = new ArrayList<>( card.itemsByKey.values() );
        // Notifying makes the grid request new button views for the swapped card and options.
        config.notifyDataSetChanged();

        // Adjust column size of grid view based on display size.
        final int widthInPixels = view.itemView.getResources().getDisplayMetrics().widthPixels;
        final int gridItemWidth = view.optionsGrid.getRequestedColumnWidth() + view.optionsGrid.getRequestedHorizontalSpacing();
        // Integer division drops any fraction; for example, a 1080-pixel screen with a 300-pixel
        // column and 20-pixel spacing gives 1080 / 320 = 3 columns.
        final int numColumns = widthInPixels / gridItemWidth;

        // Columns are capped at the option count, so two options on a screen that fits three
        // columns are laid out in two columns.
        view.optionsGrid.setNumColumns( Math.min( view.optionsGrid.getAdapter().getCount(), numColumns ) );

    }

    @Override
    public int getItemCount()
    {
        // The constructor never leaves this list null, so an empty statement list gives zero rows.
        return cards.size();
    }

    @Override
    public void onAttachedToRecyclerView( RecyclerView recyclerView )
    {
        super.onAttachedToRecyclerView( recyclerView );
    }

    //endregion -------------------------------------------------------------------------------------------------------

    //region [Constructors] --------------------------------------------------------------------------------------------

    public CardListAdapter( LegacyCardControlsFragment activity, StatementList cardsList,
                            ConfirmDialog primaryFragment, ConfirmDialog secondaryFragment )
    {
        this.primaryFragment = primaryFragment;
        this.secondaryFragment = secondaryFragment;
        this.host = activity;
        // The statements list itself is stored, not copied, so later changes to it appear after
        // the adapter is notified.
        this.cards = cardsList.statements == null ? new ArrayList<Statement>() : cardsList.statements;
    }

    //endregion -------------------------------------------------------------------------------------------------------

}
