/*
 * Holds the views of one card row and wires the behavior that does not change between binds. The
 * constructor finds and colors the header, name, number, image, lock icon, instructions and option
 * grid. It gives the grid its own CardOptionsAdapter that uses the secondary dialog. The card
 * image click listener reads the card field, which CardListAdapter sets on each bind, so it acts
 * on whichever card is bound when tapped. Depending on that card's flags, the listener shows a
 * settings snackbar, shows a locked snackbar, or fills the primary dialog with enable or disable
 * texts and shows it with the card as payload.
 */
package app.cards.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.firstunited.R;

import app.util.DialogHelper;
import app.model.account.Statement;
import app.ui.util.UiHelper;
import app.image.ImageLoader;
import app.resources.ResourceResolver;
import app.navigation.BaseActivity;
import app.cards.legacy.controls.LegacyCardControlsFragment;
import app.dialog.ConfirmDialog;

@Deprecated
public class CardViewHolder extends RecyclerView.ViewHolder
{

    public final View rootView;
    public final TextView nameText;
    public final TextView numberText;
    public final ImageView lockedIcon;
    public final ImageView cardImage;
    public final GridView optionsGrid;
    /** User instructions for interacting with the card image. */
    public final TextView instructionsText;
    public final ViewGroup detailsContainer;

    /**
     * Not final because CardListAdapter assigns it on every bind; it is null until the first bind.
     */
    public Statement card;
    public final LegacyCardControlsFragment host;

    //region [Initialization] ------------------------------------------------------------------------------------------

    public CardViewHolder( View view, LegacyCardControlsFragment host, ConfirmDialog primaryDialogFragment, ConfirmDialog secondaryDialogFragment )
    {
        super( view );
        this.host = host;
        rootView = view;

        // Sets up the card details section.
        detailsContainer = view.findViewById( R.id.card_details_container );

        // Sets the background colors of the main card information header.
        View mainInfoContainer = detailsContainer.findViewById( R.id.main_view_frame );
        // The header frame is looked up inside the details container and colored from the header
        // background alias.
        DialogHelper.applyColor( ResourceResolver.instance, R.string.alias_cards_account_header_background_color_txt,
                mainInfoContainer );

        nameText = detailsContainer.findViewById( R.id.card_name );
        DialogHelper.applyColor( ResourceResolver.instance, R.string.alias_cards_accountnamecolor_txt, nameText );

        numberText = detailsContainer.findViewById( R.id.card_number_formatted );

        // The image is found through DialogHelper.findStyledView, which also receives the name
        // color alias and the number text view; the result is cast to ImageView.
        cardImage = (ImageView) DialogHelper.findStyledView( ResourceResolver.instance, R.string.alias_cards_accountnamecolor_txt,
                numberText, view, R.id.mainCardImageView );

        // One listener is made per holder, and it reads the card field when tapped rather than
        // capturing a card at creation.
        cardImage.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v )
            {

                // The pending check comes first, so a card that is both hidden and not pending
                // shows the settings snackbar, not the locked message.
                if (!Boolean.valueOf(card.pending)) {
                    ((BaseActivity) host.getActivity()).showSettingsSnackbar( "this card cannot be toggled on or off", false);
                } else if (card.hidden) {
                    host.showSnackbar(ResourceResolver.instance.getTextValue(R.string.alias_cards_option_locked_message_txt));
                } else {
                    UiHelper.getLogSink().logEvent( 1281 );
                    Bundle activityArgs = new Bundle();
                    activityArgs.putSerializable( "com.dortevik.extra.BANK_CARD", card );
                    int titleRes;
                    int messageRes;
                    // Reviewed cards get the disable texts and others the enable texts, matching
                    // the reviewed flag that CardListAdapter uses to pick the card image.
                    if( card.reviewed )
                    {
                        titleRes = R.string.alias_cards_user_msg_button_disable_card_txt;
                        messageRes = R.string.alias_cards_userprompttoggleoff_txt;
                    }
                    else
                    {
                        titleRes = R.string.alias_cards_user_msg_button_enable_txt;
                        messageRes = R.string.alias_cards_userprompttoggleon_txt;
                    }
                    primaryDialogFragment.getOptions().neutralText = ResourceResolver.instance.getTextValue(
                            R.string.alias_cards_user_msg_neutral_button_save_txt);
                    // The negative text is set from a resource id here, while the neutral and
                    // positive texts are resolved to strings first.
                    primaryDialogFragment.getOptions().setNegativeTextRes( titleRes );
                    primaryDialogFragment.getOptions().positiveText = ResourceResolver.instance.getTextValue( messageRes );
                    // The payload is the card itself, unlike option prompts, which carry a map of
                    // card to label and filter type.
                    primaryDialogFragment.setPayload( card );
                    primaryDialogFragment.show( host.getFragmentManager() );
                }
            }

        } );

        // Sets the locked icon res.
        lockedIcon = view.findViewById( R.id.card_locked_icon );
        // The lock image is loaded once per holder, and each bind only changes the icon's
        // visibility.
        new ImageLoader().loadImage( lockedIcon, R.string.alias_cards_lock_icon_img );

        // Looks for text styling theme overrides within the user instructions section.
        instructionsText = view.findViewById( R.id.user_instructions_view );
        optionsGrid = (GridView) DialogHelper.findStyledView( ResourceResolver.instance, R.string.alias_cards_userinstructionscolor_txt,
                instructionsText, view, R.id.card_option_buttons_group );

        // Each holder owns its own options adapter, but all of them share the secondary dialog;
        // CardListAdapter casts the grid's adapter back to this type when binding.
        optionsGrid.setAdapter( new CardOptionsAdapter( this.host, secondaryDialogFragment ) );

    }

    //endregion --------------------------------------------------------------------------------------------------------

}
