/*
 * Shows the user's cards from the shared app config in a list and turns confirmations in that list
 * into network calls. The list adapter gets two confirm dialogs: one to switch a whole card on or
 * off, and one for feature toggles and filters. A confirmed choice stores the card in
 * selectedCard, and for filters the key in pendingCategory, and then starts a call.
 * onCallStartedExtras handles each response by call id, updates the matching card in the shared
 * list and redraws its row. Enabling a filter opens its settings screen with request code 10, 11
 * or 12, and onActivityResult applies what that screen returns to the shared card.
 */
package app.cards.legacy.controls;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dortevik.App;
import com.dortevik.app.cards_legacy.activity.LegacyCardsMerchantControlsActivity;
import com.dortevik.app.cards_legacy.activity.LegacyCardsSpendingLimitActivity;
import com.dortevik.app.cards_legacy.activity.LegacyCardsTransactionControlsActivity;
import com.dortevik.app.web.WebViewActivity;
import com.dortevik.firstunited.R;

import app.cards.ui.CardListAdapter;
import app.image.ImageLoader;
import app.model.account.Statement;
import app.model.account.StatementList;
import app.navigation.BaseActivity;
import app.navigation.BaseFragment;
import app.requests.BankCardsRequest;
import app.requests.SetCardFilterRequest;
import app.requests.ToggleDebitCard;
import app.requests.ToggleDebitCardFilterRequest;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;

import api.request.CardFilterType;

import app.core.data.model.BillPayState;
import app.data.feature.FeatureGroup;
import app.core.util.errors.UnknownCategoryException;
import app.dialog.ConfirmDialog;
import app.dialog.ConfirmDialogBuilder;

import rx.functions.Action1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment for managing your bank cards.
 */
@Deprecated
public class LegacyCardControlsFragment extends BaseFragment {

    public static final String className = LegacyCardControlsFragment.class.getCanonicalName();
    public RecyclerView recyclerView;
    public ImageView emptyView;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set only when the enable-feature dialog is confirmed. The handler for call id 3 reads it to
     * choose which item to toggle and which settings screen to open.
     */
    public String pendingCategory;
    /**
     * Built once in onCreate and handed to every CardListAdapter this fragment creates.
     */
    public ConfirmDialog toggleCardDialog;
    public ConfirmDialog categoryDialog;
    /**
     * The card of the request now in flight. Each call site sets it before executeCall so the
     * result handler can find that card again.
     */
    public Statement selectedCard;

    /**
     * Scans the shared statements by id and returns the instance held in that list, so changes
     * made to it show in the list the adapter was built from. Returns null when no id matches, and
     * assumes the shared list is already loaded.
     */
    public static Statement findMatchingCard(final Statement card) {
        for (final Statement listCard : App.sharedInstance.appConfig.preferences.value.statements) {
            if (listCard.id.equals(card.id)) {
                return listCard;
            }
        }
        return null;
    }

    /**
     * A null list, a null statements field or zero cards shows only the empty image. Otherwise a
     * new adapter is built on every call, so the rows reflect the current shared value.
     */
    public void updateListVisibility() {
        final StatementList statementList = App.sharedInstance.appConfig.preferences.value;

        if (statementList == null
                || statementList.statements == null
                || statementList.statements.size() < 1) {

            swipeRefreshLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(new CardListAdapter(this, statementList, toggleCardDialog, categoryDialog));
            recyclerView.invalidate();
        }
    }

    /**
     * The response is not read here; onCallStartedExtras handles the card-list result.
     */
    public void reloadCards() {
        getCallManager().executeCall(
                false,
                new BankCardsRequest(),
                false
        );
    }

    /**
     * Maps the filter category to the item key LegacyCardControlItem uses and asks for the
     * opposite of that item's current state. Example: ATM_LIMIT with "dailyAtmLimitToggle" enabled
     * true sends false. Any other category throws UnknownCategoryException after the event is
     * logged but before any call starts.
     */
    public void requestToggle(Statement card, CardFilterType.CardFilterCategory category, int disableEventId) {
        UiHelper.getLogSink().logEvent(disableEventId);

        // Stored before the request so the response handler can look up and update the same card.
        selectedCard = card;

        String categoryName;

        switch (category) {
            case PURCHASING_LIMIT:
                categoryName = "dailyPosLimitToggle";
                break;
            case ATM_LIMIT:
                categoryName = "dailyAtmLimitToggle";
                break;
            case FOREIGN_TRANSACTIONS:
                categoryName = "foreignTransactionsToggle";
                break;
            default:
                throw new UnknownCategoryException(category);
        }

        Statement.Item toggleState = card.itemsByKey.get(categoryName);

        getCallManager().executeCall(
                false,
                new SetCardFilterRequest(
                        card.id,
                        category,
                        !toggleState.enabled
                ),
                false
        );
    }

    /***************
     * Activities  *
     ***************/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result of 0 is Activity.RESULT_CANCELED. In that case data may be null, so the early
        // return also protects the getSerializableExtra call below.
        super.onActivityResult(requestCode, resultCode, data);

        // nothing to do if the child screen was cancelled
        if (resultCode == 600 || resultCode == 0)
            return;

        // The card comes back from the child screen as an extra. It is matched by id to get the
        // instance in the shared list, and that instance is the one changed below.
        final Statement receivedCard = (Statement) data.getSerializableExtra("com.dortevik.extra.BANK_CARD");
        final Statement clientCard = LegacyCardControlsFragment.findMatchingCard(receivedCard);
        String toastMsg;

        // These codes are the ones passed to startActivityForResult when call id 3 opens a
        // settings screen.
        switch (requestCode) {
            case 10:

                // Spending limit
                switch (resultCode) {
                    // Result 1 means new limits were saved, so only the memo is copied. Result 2
                    // means the filter was turned off, so the item flips and the child's own text
                    // becomes the snackbar message. Any other result returns with no message.
                    case 1:
                        toastMsg = ResourceResolver.instance.getTextValue(R.string.alias_cards_user_snackbar_category_filter_txt);
                        clientCard.memo = receivedCard.memo;
                        break;
                    case 2:
                        clientCard.toggleItem("filterTransactionAmount");
                        toastMsg = data.getStringExtra(Intent.EXTRA_TEXT);
                        break;
                    default:
                        return;
                }
                showSnackbar(toastMsg);
                // Matching is by id, so passing the returned card still redraws the row that holds
                // the shared instance.
                notifyCardChanged(receivedCard);
                break;


            case 11:

                // Merchant controls
                switch (resultCode) {
                    // Saving new allowed types stores them in debits and returns after the
                    // snackbar, so only the turn-off result goes on to redraw the row.
                    case 1:
                        clientCard.debits = (ArrayList) data.getSerializableExtra("com.dortevik.extra.ALLOWED_TYPES");
                        toastMsg = ResourceResolver.instance.getTextValue(R.string.alias_cards_user_snackbar_category_filter_txt);

                        showSnackbar(toastMsg);

                        return;
                    case 2:
                        clientCard.toggleItem("filterMerchantTypes");
                        toastMsg = data.getStringExtra(Intent.EXTRA_TEXT);
                        break;
                    default:
                        return;
                }
                showSnackbar(toastMsg);
                notifyCardChanged(receivedCard);
                break;


            case 12:

                // Transaction controls
                switch (resultCode) {
                    // Saved types go into credits. When the filter is turned off, the message
                    // comes from a fixed resource rather than from the child screen.
                    case 1:
                        clientCard.credits = (ArrayList) data.getSerializableExtra("com.dortevik.extra.ALLOWED_TYPES");
                        toastMsg = ResourceResolver.instance.getTextValue(R.string.alias_cards_user_snackbar_category_filter_txt);

                        showSnackbar(toastMsg);

                        return;
                    case 2:
                        clientCard.toggleItem("filterTransactionTypes");
                        toastMsg = ResourceResolver.instance.getTextValue(R.string.alias_cards_user_disable_transactiontype_filter_snackbar_txt);
                        break;
                    default:
                        return;
                }
                showSnackbar(toastMsg);
                notifyCardChanged(receivedCard);
                break;
        }
    }

    /******************
     * Initialization *
     ******************/

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance, with its dialogs, selectedCard and pendingCategory, across
        // configuration changes.
        setRetainInstance(true);

        FragmentManager fragmentManager = getFragmentManager();

        ConfirmDialogBuilder builder = new ConfirmDialogBuilder();
        builder.cancelable = true;
        // The payload of this dialog must be a Statement. It is read on every result, but only
        // POSITIVE sends ToggleDebitCard with the inverse of card.reviewed.
        toggleCardDialog = ConfirmDialog.obtain(fragmentManager, "com.dortevik.DIALOG_FRAGMENT_TOGGLE_CARD", builder);
        Action1<ConfirmDialog.DialogResult> onResultCallback = (Action1<ConfirmDialog.DialogResult>) result -> {
            Statement card = (Statement) toggleCardDialog.getPayload();
            if (result == ConfirmDialog.DialogResult.POSITIVE) {
                UiHelper.getLogSink().logEvent(1894);

                // The handler for call id 2 flips reviewed on the shared card based on this value.
                selectedCard = card;

                getCallManager().executeCall(
                        false,
                        new ToggleDebitCard(
                                card.id,
                                !card.reviewed
                        ),
                        false
                );
            }
        };
        toggleCardDialog.observeResults(this).subscribe(onResultCallback);

        ConfirmDialogBuilder categoryBuilder = new ConfirmDialogBuilder();
        categoryBuilder.cancelable = true;
        // Unlike the card dialog, this one is obtained with a null tag.
        categoryDialog = ConfirmDialog.obtain(getFragmentManager(), null, categoryBuilder);
        Action1<ConfirmDialog.DialogResult> onCategoryResultCallback = (Action1<ConfirmDialog.DialogResult>) result -> {
            // The payload must be a one-entry map from the card to a list of two strings: the
            // dialog tag first, then the item key. Example: {card -> [enable-feature tag,
            // "filterMerchantTypes"]}. The payload is unpacked before the result is checked, so a
            // negative answer reads it as well.
            HashMap<Statement, List<String>> cardInfo = (HashMap) categoryDialog.getPayload();
            Statement card = cardInfo.keySet().iterator().next();
            List<String> dialogInfo = cardInfo.values().iterator().next();
            String dialogFragment = dialogInfo.get(0);
            String category = dialogInfo.get(1);
            if (result == ConfirmDialog.DialogResult.POSITIVE) {
                CardFilterType.CardFilterCategory filterCategory;
                int disableEventId;

                // The three toggle tags set a category and an event id and then fall through to
                // requestToggle below. The enable-feature tag starts its own call and returns. An
                // unknown tag is ignored.
                switch (dialogFragment) {
                    case "com.dortevik.DIALOG_FRAGMENT_TOGGLE_ATM_INCREASE":
                        UiHelper.getLogSink().logEvent(1348);
                        filterCategory = CardFilterType.CardFilterCategory.ATM_LIMIT;
                        disableEventId = 1897;
                        break;
                    case "com.dortevik.DIALOG_FRAGMENT_TOGGLE_PURCHASE_LIMIT_INCREASE":
                        UiHelper.getLogSink().logEvent(1349);
                        filterCategory = CardFilterType.CardFilterCategory.PURCHASING_LIMIT;
                        disableEventId = 1896;
                        break;
                    case "com.dortevik.DIALOG_FRAGMENT_TOGGLE_FOREIGN_INCREASE":
                        UiHelper.getLogSink().logEvent(1350);
                        filterCategory = CardFilterType.CardFilterCategory.FOREIGN_TRANSACTIONS;
                        disableEventId = 1895;
                        break;
                    case "com.dortevik.DIALOG_FRAGMENT_ENABLE_FEATURE":
                        int eventId;
                        // Only the three filter keys from LegacyCardControlItem are accepted; any
                        // other key throws before anything is logged or sent.
                        switch (category) {
                            case "filterTransactionTypes":
                                eventId = 1906;
                                break;
                            case "filterMerchantTypes":
                                eventId = 1903;
                                break;
                            case "filterTransactionAmount":
                                eventId = 1899;
                                break;
                            default:
                                throw new IllegalArgumentException("unknown category - " + category);
                        }
                        UiHelper.getLogSink().logEvent(eventId);

                        selectedCard = card;
                        // Both fields must be set before the call, because the handler for call id
                        // 3 reads them when the response arrives.
                        pendingCategory = category;

                        getCallManager().executeCall(
                                false,
                                new ToggleDebitCardFilterRequest(
                                        card.id,
                                        category,
                                        true
                                ),
                                false
                        );
                        // Returns so that requestToggle below is skipped, since this branch has
                        // already started its call.
                        return;
                    default:
                        return;
                }

                requestToggle(card, filterCategory, disableEventId);
            }
        };
        categoryDialog.observeResults(this).subscribe(onCategoryResultCallback);
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.cards_legacy_fragment, container, false);

        UiHelper.loadWindowBackground(getActivity(), R.string.alias_cards_background_img);

        UiHelper.setupActionBar(getActivity(),
                ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitlecards_txt), true);

        emptyView = (ImageView) v.findViewById(R.id.emptyView);
        // Tapping the empty image opens the configured link in a browser only when UiHelper
        // accepts it as a URL; otherwise the tap does nothing.
        new ImageLoader().loadImage(emptyView, R.string.alias_cards_card_not_present_background_img);
        emptyView.setOnClickListener(view -> {
            // Open the card-not-present link in a browser
            final String paymentsUrl = ResourceResolver.instance.getTextValue(
                    R.string.alias_cards_card_not_present_url_txt);

            if (UiHelper.isValidUrl(paymentsUrl)) {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(paymentsUrl));
                startActivity(intent);
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swiperefresh);
        ((BaseActivity) getActivity()).applySwipeColors(swipeRefreshLayout);
        // A pull to refresh reloads the cards, and onCallStartedExtras clears the spinner when any
        // response arrives.
        swipeRefreshLayout.setOnRefreshListener(this::reloadCards);

        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Built from whatever list is shared at creation time. updateListVisibility replaces this
        // adapter after a reload or when it finds the list empty.
        recyclerView.setAdapter(new CardListAdapter(this, App.sharedInstance.appConfig.preferences.value, toggleCardDialog, categoryDialog));

        // action bar configuration

        /* Info button */
        UiHelper.showActionButton(getActivity(),
                R.string.alias_dashboard_infobargetinfobutton_img,
                ResourceResolver.instance.getTextValue(R.string.alias_toolbar_toolbar_cards_info_accessibility_txt)
        ).setOnClickListener(view -> {
            // handle button 1 (info button) click
            UiHelper.getLogSink().logEvent(1279);
            //Launch the info webview
            final ResourceResolver resolver = ResourceResolver.instance;
            // The info button opens an in-app web view titled with the info screen text, not an
            // outside browser.
            final String webViewTargetUrl = resolver.getWebUriString(R.string.alias_cards_footer_link_target_url);
            startActivity(WebViewActivity.newIntent(webViewTargetUrl, null,
                    resolver.getTextValue(R.string.alias_cards_info_screen_title_txt)));
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // When the shared data is marked stale, the code is forwarded and the cards are reloaded.
        // Otherwise an empty adapter triggers updateListVisibility, so the empty image shows
        // without a network call.
        boolean cardsUpdated = App.sharedInstance.appConfig.preferences.stale;
        if (cardsUpdated) {
            forwardErrorCode(104);
            reloadCards();
        } else //noinspection ConstantConditions
            if (((CardListAdapter) recyclerView.getAdapter()).getItemCount() == 0) {
            updateListVisibility();
        }
    }

    /**
     * *********
     * Network *
     * *********
     */

    @Override
    public void onCallStartedExtras(final int id, final int returnCode, final Bundle extras) {
        super.onCallStartedExtras(id, returnCode, extras);

        // Runs for every call id, so a refresh started by a pull always stops its spinner.
        swipeRefreshLayout.setRefreshing(false);

        Statement card = null;
        // The card-list call does not involve a selected card. Every other id looks up the shared
        // copy, which is null if selectedCard's id is no longer in the list.
        if (id != 1) {
            card = findMatchingCard(selectedCard);
        }

        Intent intent;

        switch (id) {

            // card on/off toggle
            case 2:
                // On 200 the shared card takes the inverse of selectedCard.reviewed. Example:
                // false becomes true. On 201 an error is shown and the row is left as it was.
                switch (returnCode) {
                    case 200:
                        card.reviewed = !selectedCard.reviewed;
                        break;
                    case 201:
                        showErrorMessage(extras.getString(Intent.EXTRA_TEXT));
                        return;
                    default:
                        return;
                }
                notifyCardChanged(selectedCard);
                showSnackbar(extras.getString(Intent.EXTRA_TEXT));
                break;

            // card list
            case 1:
                // On 200 the shared config is replaced with a new BillPayState built from the
                // returned list, and the rows are rebuilt from it. On 201 a fatal error is shown.
                // Other codes change nothing.
                switch (returnCode) {
                    case 200:
                        // repopulate the card list from the result
                        StatementList statementList = (StatementList) extras.getSerializable("com.dortevik.intent.extra.LIST_BANKCARDS");

                        App.sharedInstance.appConfig.preferences = new BillPayState(statementList);

                        // create an adapter containing the new list
                        updateListVisibility();

                        forwardToActivity(FeatureGroup.DepositChannel.CARDS);
                        break;
                    case 201:
                        showFatalError(extras.getString(Intent.EXTRA_TEXT));
                        break;
                }
                break;

            // filter category enabled: open its settings screen
            case 3:
                // On success the pending item flips, its row redraws, and the matching settings
                // screen opens. Merchant and transaction screens get debits and credits, the same
                // lists the converters in LegacyCardControlItem pick. Every branch returns, so
                // control never falls into case 5.
                switch (returnCode) {
                    case 200:
                        card.toggleItem(this.pendingCategory);
                        notifyCardChanged(selectedCard);

                        switch (this.pendingCategory) {
                            case "filterMerchantTypes":
                                intent = new Intent(getActivity(), LegacyCardsMerchantControlsActivity.class);
                                intent.putExtra("com.dortevik.extra.BANK_CARD", selectedCard);
                                intent.putExtra("com.dortevik.extra.ALLOWED_TYPES", (ArrayList) selectedCard.debits);
                                startActivityForResult(intent, 11);
                                break;
                            case "filterTransactionTypes":
                                intent = new Intent(getActivity(), LegacyCardsTransactionControlsActivity.class);
                                intent.putExtra("com.dortevik.extra.BANK_CARD", selectedCard);
                                intent.putExtra("com.dortevik.extra.ALLOWED_TYPES", (ArrayList) selectedCard.credits);
                                startActivityForResult(intent, 12);
                                break;
                            case "filterTransactionAmount":
                                intent = new Intent(getActivity(), LegacyCardsSpendingLimitActivity.class);
                                intent.putExtra("com.dortevik.extra.BANK_CARD", selectedCard);
                                startActivityForResult(intent, 10);
                                break;
                            default:
                                break;
                        }
                        return;
                    case 201:
                        showErrorMessage(extras.getString(Intent.EXTRA_TEXT));
                        return;
                    default:
                        return;
                }

            // single control toggled
            case 5:
                // The response names the option it toggled, and that name, not pendingCategory,
                // chooses the item to flip.
                switch (returnCode) {
                    case 200:
                        String toggledOption = extras.getString("TOGGLED_OPTION_NAME");
                        card.toggleItem(toggledOption);
                        break;
                    case 201:
                        showErrorMessage(extras.getString(Intent.EXTRA_TEXT));
                        return;
                    default:
                        return;
                }
                notifyCardChanged(selectedCard);
                showSnackbar(extras.getString(Intent.EXTRA_TEXT));
                break;
        }
    }

    /**
     * Finds the row by card id in the adapter's list and redraws only that position. Because
     * matching is by id, a copy of a card works too. Throws RuntimeException when no row has that
     * id.
     */
    public void notifyCardChanged(Statement statement) {
        CardListAdapter adapter = (CardListAdapter) recyclerView.getAdapter();
        for (int groupPos = 0; groupPos < adapter.cards.size(); groupPos++) {
            Statement candidate = adapter.cards.get(groupPos);
            if (statement.id.equals(candidate.id)) {
                recyclerView.getAdapter().notifyItemChanged(groupPos);
                return;
            }
        }
        throw new RuntimeException("Card with ID of " + statement.title + " not found!");
    }
}
