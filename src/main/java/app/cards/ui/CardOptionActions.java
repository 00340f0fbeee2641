/*
 * Provides the click handling for card option buttons in the options grid. OptionAction.onClick
 * packs the card into a Bundle, then calls execute when the option is already enabled and select
 * when it is not. The default select shows a locked-message snackbar for hidden options and
 * otherwise prompts through showPrompt. showPrompt rewrites the shared ConfirmDialog's button
 * texts, attaches a one-entry payload map of card to option label and filter type, and shows it.
 * ActivityAction records the filter type before selecting and starts an activity for result when
 * executed, while ControlsAction's execute prompts with the disable-controls text.
 */
package app.cards.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dortevik.firstunited.R;

import app.model.account.Statement;
import app.resources.ResourceResolver;
import app.navigation.BaseFragment;
import app.core.widget.ToggleGridButton;
import app.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;

/** Controls the activities for option buttons. */
@Deprecated
public final class CardOptionActions
{

    /** The {@link ToggleGridButton option button}. */
    public ToggleGridButton optionButton;

    /**
     * Created once per new button and stored as its view tag by CardOptionsAdapter, so the label
     * and background colors are applied once, not on every bind.
     */
    public CardOptionActions( ToggleGridButton optionButton )
    {
        super();
        this.optionButton = optionButton;
        optionButton.setLabelColor( ResourceResolver.instance.getColor2( R.string.alias_cards_grid_button_on_text_color_txt ) );
        optionButton.setBackgroundColor( ResourceResolver.instance.getColor2( R.string.alias_cards_grid_button_background_col ) );
      }

    /**
     * The type parameter fixes which feature action subtype the option field holds, letting each
     * subclass read its own fields without casting.
     */
    public abstract static class OptionAction<Details extends Statement.Item.FeatureAction>
            implements View.OnClickListener
    {

        public final Statement card;
        public final Statement.Item cardOption;
        public final BaseFragment host;
        public final Details option;
        /**
         * Every action built by one CardOptionsAdapter gets the same dialog, so showPrompt
         * overwrites its texts and arguments each time.
         */
        public ConfirmDialog fragment;

        public OptionAction( Statement card, BaseFragment host, Details option, Statement.Item cardOption, ConfirmDialog fragment )
        {
            this.card = card;
            this.host = host;
            this.option = option;
            this.cardOption = cardOption;
            this.fragment = fragment;

        }

        /**
         * Runs only when the option is already enabled, with a Bundle that already holds the card.
         */
        public abstract void execute( Bundle activityArgs );

        public void select( Bundle activityArgs )
        {
            if(cardOption.hidden) {
                host.showSnackbar( ResourceResolver.instance.getTextValue( R.string.alias_cards_option_locked_message_txt ) );
            } else {
                // option.id is passed as the resource id that showPrompt resolves into the
                // positive button text.
                showPrompt( activityArgs, R.string.alias_cards_user_msg_button_enable_txt, option.id );
            }
        }

        @Override
        public final void onClick( View v )
        {
            Bundle activityArgs = new Bundle();
            activityArgs.putSerializable( "com.dortevik.extra.BANK_CARD", card );
            // onClick is final, so subclasses change behavior only through execute and select; the
            // enabled flag alone decides which one runs.
            if( cardOption.enabled )
            {
                execute( activityArgs );
            }
            else
            {
                select( activityArgs );
            }
        }

        public final void showPrompt( Bundle activityArgs, int titleRes, int messageRes )
        {
            ConfirmDialog dialog = fragment;
            // titleRes is resolved into the negative button text and messageRes into the positive
            // button text, while the neutral text is always the save label.
            dialog.getOptions().neutralText = ResourceResolver.instance.getTextValue(
                    R.string.alias_cards_user_msg_neutral_button_save_txt);
            dialog.getOptions().negativeText = ResourceResolver.instance.getTextValue( titleRes );
            dialog.getOptions().positiveText = ResourceResolver.instance.getTextValue( messageRes );

            // The payload holds one entry keyed by the card, whose list is the option label
            // followed by the filter type; when no filter type was put, as on the ControlsAction
            // path, Bundle.get returns null and the second element is the string "null".
            HashMap<Statement, ArrayList<String>> transmission = new HashMap<>();
            ArrayList<String> params = new ArrayList<>();
            params.add(option.label);
            params.add(String.valueOf(activityArgs.get( "com.dortevik.extra.FILTER_TYPE" )));
            transmission.put(card, params);
            dialog.getArguments().putSerializable("com.dortevik.intent.extra.payload", transmission);
            dialog.show( host.getFragmentManager() );
        }

    }

    public static final class ActivityAction
            extends OptionAction<Statement.Item.CardFeatureDialog>
    {

        public ActivityAction( Statement card, BaseFragment host, Statement.Item.CardFeatureDialog option, Statement.Item cardOption,
                        ConfirmDialog fragment )
        {
            super( card, host, option, cardOption, fragment );
        }

        @Override
        public void select( Bundle activityArgs )
        {
            // The filter type must be stored before calling super.select, because showPrompt reads
            // it from the same Bundle to build the payload; the execute path never sets it.
            activityArgs.putSerializable( "com.dortevik.extra.FILTER_TYPE", ( option.title ) );
            super.select( activityArgs );
        }

        @Override
        public void execute( Bundle activityArgs )
        {
            // option.type names the activity class to start, and the Bundle carrying the card is
            // copied into the intent as extras.
            Intent intent = new Intent( host.getActivity(), option.type );
            intent.putExtras( activityArgs );

            intent.putExtra( "com.dortevik.intent.extra.VANTIV_CONTROLS_LOCKED", cardOption.hidden );

            // The allowed types are computed from the card by the option's converter at click
            // time, so they reflect the card's current state.
            intent.putExtra( "com.dortevik.extra.ALLOWED_TYPES", option.converter.convert( card ) );
            // option.flags serves as the request code, so the result returns to the host fragment
            // under that code.
            host.startActivityForResult( intent, option.flags );
        }

    }

    /**
     * Handles toggle-style options: selecting a disabled one uses the inherited enable prompt,
     * while executing an enabled one asks to disable controls.
     */
    public static final class ControlsAction
            extends OptionAction<Statement.Item.CardFeatureToggleDialog>
    {

        public ControlsAction( Statement card, BaseFragment host, Statement.Item.CardFeatureToggleDialog option, Statement.Item cardOption,
                        ConfirmDialog fragment )
        {
            super( card, host, option, cardOption, fragment );
        }

        @Override
        public void execute( Bundle activityArgs )
        {
            // The lock check is repeated here because execute is reached through the enabled
            // branch of onClick, which skips select and its own hidden check.
            if( cardOption.hidden )
            {
                host.showSnackbar( ResourceResolver.instance.getTextValue( R.string.alias_cards_option_locked_message_txt ) );
            }
            else
            {
                // option.count is passed as the resource id that showPrompt resolves into the
                // positive button text.
                showPrompt( activityArgs, R.string.alias_cards_user_msg_button_disable_controls_txt, option.count );
            }
        }

    }

}
