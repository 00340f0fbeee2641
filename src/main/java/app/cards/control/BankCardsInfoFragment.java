package app.cards.control;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.dortevik.firstunited.R;

import app.navigation.BaseFragment;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;

/**
 * The card controls screen (non-legacy UI). It hosts, in its child fragment manager, the
 * {@link ContentFragment} (found by its class name by the card lists) and the card slider
 * {@link ItemsListFragment}, which loads the cards from {@link BankCardRepository} and offers each
 * card's on/off switch, control groups and alerts through the card menu.
 */
public class BankCardsInfoFragment extends BaseFragment {

    public static final String TAG = BankCardsInfoFragment.class.getCanonicalName();

    public int containerId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        containerId = R.id.card_control_fragment_container;
        root.setId(containerId);
        UiHelper.applyGlobalBackground(root);
        UiHelper.setupActionBar(getActivity(),
                ResourceResolver.instance.getTextValue(R.string.alias_sidebar_cardsbutton_txt), true);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentManager fm = getChildFragmentManager();
        if (fm.findFragmentByTag(ContentFragment.class.getName()) == null) {
            // The content fragment must exist before the list's onCreate looks it up.
            fm.beginTransaction()
                    .add(new ContentFragment(), ContentFragment.class.getName())
                    .add(containerId, new ItemsListFragment(), ItemsListFragment.class.getName())
                    .commit();
        }
    }
}
