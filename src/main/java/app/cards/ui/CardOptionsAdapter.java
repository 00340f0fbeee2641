/*
 * Feeds a GridView with one ToggleGridButton per option item of a single card. CardListAdapter
 * replaces the card and options on each row bind and then notifies, so the adapter holds whatever
 * card was bound last. getView reuses buttons through a CardOptionActions tag and styles each
 * button from a LegacyCardControlItem built for the option. It attaches a ControlsAction or an
 * ActivityAction click listener to unlocked options, and throws for any other details type. The
 * option list starts empty, so the grid shows nothing until it is filled.
 */
package app.cards.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dortevik.firstunited.R;

import app.model.account.Statement;
import app.resources.ResourceResolver;
import app.navigation.BaseFragment;
import app.cards.legacy.controls.LegacyCardControlItem;
import app.core.widget.ToggleGridButton;
import app.dialog.ConfirmDialog;

import java.util.Collections;
import java.util.List;

/**
 * Used internal by {@link CardListAdapter} to display control option buttons for a specific bank {@link Statement card}.
 */
@Deprecated
public class CardOptionsAdapter extends BaseAdapter
{
    /**
     * Passed to every action as its host for snackbars, dialogs, fragment manager and activity
     * starts.
     */
    public final BaseFragment actionHost;

    /**
     * The shared dialog given to every action this adapter creates.
     */
    public ConfirmDialog fragment;

    /** List of bank {@link Statement.Item card} options to display in the grid view. */
    public List<Statement.Item> options;

    /** The associated bank {@link Statement card}. */
    public Statement card;

    //region [Interface] -----------------------------------------------------------------------------------------------

    @Override
    public int getCount()
    {
        // Assumes options is non-null; the constructor starts it as an empty list, giving zero
        // buttons.
        return options.size();
    }

    @Override
    public Object getItem( int position )
    {
        return options.get( position );
    }

    @Override
    public long getItemId( int position )
    {
        // All items report the same id of -1, so the grid cannot tell items apart by id.
        return -1L;
    }

    @Override
    public View getView( int position, View view, ViewGroup parent )
    {
        final CardOptionActions optionGroup;
        // A new button is made only when the grid offers no view to reuse; a reused view already
        // carries its CardOptionActions tag, so colors are not set again.
        if( view == null )
        {
            ToggleGridButton button = new ToggleGridButton( parent.getContext() );
            view = button;
            optionGroup = new CardOptionActions( button );
            view.setTag( optionGroup );

        }
        else
        {
            optionGroup = (CardOptionActions) view.getTag();
        }

        Statement.Item option = options.get( position );
        // The item derived from the option supplies the icon, the label resource and the details
        // object that decides the click action below.
        LegacyCardControlItem info = new LegacyCardControlItem( option );
        optionGroup.optionButton.setIcon( info.icon );
        optionGroup.optionButton.setLabel( ResourceResolver.instance.getTextValue( info.labelRes ) );
        // Button enablement and toggling both follow the option's hidden flag, while the toggle's
        // on state follows its enabled flag.
        optionGroup.optionButton.setEnabled( !option.hidden );
        optionGroup.optionButton.setToggleEnabled( !option.hidden );
        optionGroup.optionButton.setToogleOn( option.enabled );
        optionGroup.optionButton.setAccessibilityOn(
                ResourceResolver.instance.getTextValue( R.string.alias_cards_button_toggle_on_state_accessibility_txt ) );
        if( option.hidden )
        {
            // Locked options only show the lock icon and get no click action.
            optionGroup.optionButton.setLockIcon( R.string.alias_cards_lock_icon_img );
            // Locked options get the lock icon and the locked state, and this branch attaches no
            // click action.
            optionGroup.optionButton.setLocked( true );
        }
        else
        {
            Statement.Item.FeatureAction details = info.details;
            CardOptionActions.OptionAction<?> action;
            // The toggle-dialog type is checked first, so any details object of that type gets a
            // ControlsAction before the dialog type is tested.
            if( details instanceof Statement.Item.CardFeatureToggleDialog )
            {
                action = new CardOptionActions.ControlsAction( card, actionHost,
                        (Statement.Item.CardFeatureToggleDialog) details, option, fragment );
            }
            else
            {
                if( !( details instanceof Statement.Item.CardFeatureDialog ) )
                {
                    // Any details object that is neither of the two known types stops the bind
                    // with an AssertionError.
                    throw new AssertionError( "unknown card option button type encountered" );
                }
                action = new CardOptionActions.ActivityAction( card, actionHost,
                        (Statement.Item.CardFeatureDialog) details, option, fragment );
            }
            // A fresh action is built on every bind, replacing the listener left on a reused
            // button, so clicks act on the current card and option.
            optionGroup.optionButton.setOnClickListener( action );
        }
        // The returned view is the ToggleGridButton itself, and these flags are applied after any
        // listener is set, so they are the final focus, click and accessibility settings on that
        // view.
        view.setFocusable( false );
        view.setFocusableInTouchMode( false );
        view.setClickable( false );
        view.setImportantForAccessibility( View.IMPORTANT_FOR_ACCESSIBILITY_NO );
        return view;
    }

    //endregion -------------------------------------------------------------------------------------------------------

    //region [Constructors] --------------------------------------------------------------------------------------------

    public CardOptionsAdapter(BaseFragment actionHost, ConfirmDialog fragment )
    {
        this.actionHost = actionHost;
        // Starts empty so getCount returns zero until CardListAdapter supplies the bound card's
        // options.
        this.options = Collections.emptyList();
        this.fragment = fragment;
    }

    //endregion -------------------------------------------------------------------------------------------------------

}
