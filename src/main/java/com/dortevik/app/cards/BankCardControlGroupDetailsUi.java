/*
 * Shows one control group of a bank card: the card summary, help text built from the group's
 * labels, and a list of toggle and amount controls. readArguments finds the card by account id in
 * the repository, and refreshCardView draws the selected group. cardData and selectedGroupIndex
 * must therefore be set, and the adapter and views created, before any refresh. Toggle changes and
 * saved amounts both become CardUpdateRequest calls. onCallResult finds the matching control to
 * undo a failed toggle or store a confirmed amount. The card id and group index survive recreation
 * through the saved-state bundle.
 */
package com.dortevik.app.cards;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import app.navigation.BaseActivity;
import app.cards.control.AmountControl;
import app.cards.control.BankCardRepository;
import app.cards.control.Control;
import core.mobile.features.cards.ControlChanges;
import app.cards.control.ControlItem;
import core.mobile.features.cards.ControlLabels;
import app.cards.control.ControlList;
import app.cards.control.ControlsAdapter;
import app.cards.control.AmountValue;
import app.cards.control.Item;
import app.cards.control.ItemsAdapterHelper;
import app.cards.control.ItemsRepository;
import app.cards.control.ToggleControl;
import app.bank.client.model.identity.AccountId;
import app.core.api.model.response.ApiResponse2;
import app.ui.util.UiHelper;
import app.sami.calls.SamiCall;
import app.sami.calls.SamiCallHelper;
import app.requests.CardUpdateRequest;
import app.resources.ResourceResolver;
import app.dialog.ConfirmDialog;
import app.ui.dialog.DialogLauncher;
import core.mobile.util.widget.list.ListDividerDecoration;
import app.util.DialogHelper;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.subjects.PublishSubject;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class BankCardControlGroupDetailsUi extends BaseActivity implements ControlsAdapter.AmountChangeListener {

    public TextView helpMessageView;
    public BankCardListItemView.CardViewBinder cardDetailsView;

    /**
     * Card being shown, looked up by readArguments; the lambdas in onCreate read this field when
     * they run, so a card loaded from a new intent is picked up.
     */
    public Item cardData;
    /**
     * Must be a valid index into cardData.groups, which refreshCardView reads directly.
     */
    public int selectedGroupIndex;

    /**
     * Last amount control passed to onAmountSaved; a successful amount update marks its content
     * enabled.
     */
    public ControlItem<AmountControl> selectedGroup;

    public ControlsAdapter adapter;

    public static Intent createIntent(AccountId accountId, int selectedGroupIndex) {
        // Uses the same keys that readArguments reads and onSaveInstanceState writes.
        return new Intent(App.sharedInstance.getApplicationContext(), BankCardControlGroupDetailsUi.class)
                .putExtra("com.dortevik.intent.extra.BANK_CARD", (Parcelable) accountId)
                .putExtra("com.dortevik.intent.extra.SELECTED_GROUP_INDEX", selectedGroupIndex);
    }

    /**
     * Reapplies the title, card summary, help text and control list for the current group. Call it
     * only after readArguments has run and onCreate has created the adapter and both views.
     */
    public final void refreshCardView() {
        ControlItem group = cardData.groups.get(selectedGroupIndex);
        UiHelper.setupActionBar(this, group.title, false);
        cardDetailsView.bind(cardData);
        String placeholderText = cardData.placeholderText;
        // Join the non-empty labels into one help text
        Observable<CharSequence> joinedLabels = Observable.from(((ControlList) group.content).labels)
                .filter(label -> label != null && !TextUtils.isEmpty(label))
                .collect(() -> new StringBuilder(), (sb, str) -> {
                    // Each kept label is followed by a blank line, so labels "A", "" and "B"
                    // collect into "A\n\nB\n\n" before TO_TEXT is applied.
                    sb.append(str);
                    sb.append("\n\n");
                })
                .map(ControlLabels.TO_TEXT);
        CharSequence helpText = null;
        // collect always emits exactly one value, even when no labels pass the filter, so single()
        // receives one item.
        CharSequence labelsText = joinedLabels.toBlocking().single();
        if (labelsText != null) {
            // The card's placeholderText is substituted into the joined labels; the help view is
            // hidden when the result is null or empty.
            helpText = ResourceResolver.replacePlaceholder(labelsText, placeholderText);
        }
        if (helpText != null && helpText.length() != 0) {
            helpMessageView.setText(helpText);
            helpMessageView.setVisibility(View.VISIBLE);
        } else {
            helpMessageView.setVisibility(View.GONE);
        }
        adapter.setItems(((ControlList) group.content).controls);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bank_cards_control_group_ui);

        // Must run first, because the adapter callbacks, the card menu and refreshCardView all
        // read cardData.
        readArguments(savedInstanceState, getIntent());
        adapter = new ControlsAdapter(DialogLauncher.forContext(this));
        // Each flattened change is a pair of the new Boolean state and the control it belongs to.
        // It is logged with the control's event code and sent as a Boolean update for that control
        // on this card. bindToLifecycle ends the subscription with the activity.
        adapter.itemsSubject
                .flatMap(ControlChanges.FLATTEN)
                .compose(this.<android.util.Pair<Boolean, ControlItem<?>>>bindToLifecycle())
                .subscribe(group -> {
                    UiHelper.getLogSink().logEvent(((ControlItem) group.second).eventCode);
                    AccountId id = ((ControlItem) group.second).accountId;
                    boolean enabled = group.first;

                    callManager.executeCall(false, new CardUpdateRequest(cardData.accountId, id, Boolean.valueOf(enabled)), false);
                });

        ResourceResolver resolver = ResourceResolver.instance;
        UiHelper.loadWindowBackground(this, R.string.alias_cards_background_img);

        {
            // Card menu wiring: clicks on the card view feed the repository's listener, and
            // confirmations from its dialog drive an update through ItemsAdapterHelper.
            ItemsRepository repository = new ItemsRepository(getSupportFragmentManager());
            ConfirmDialog dialog = repository.dialog;

            PublishSubject<Item> clicks = PublishSubject.create();
            clicks.compose(this.<Item>bindToLifecycle()).subscribe(repository.listener);

            Action1<Throwable> errorHandler = errorThrowable -> showErrorDialog(errorThrowable.getMessage(), false);

            dialog.bindTo(this)
                    .flatMap(action -> {
                        // Only the action with ordinal 0 continues, carrying the dialog's item;
                        // any other action emits nothing.
                        if (action.ordinal() != 0) {
                            return Observable.<Item>empty();
                        }
                        return Observable.just((Item) dialog.getItem());
                    })
                    .compose(new ItemsAdapterHelper(this, Observable.defer((Func0<Observable<List<Item>>>) () -> {
                        List<Item> list = Collections.singletonList(cardData);
                        return Observable.just(list);
                    }), errorHandler))
                    .subscribe(pair -> {
                        Item item = pair.first;
                        // On success the item's enabled flag is flipped and the returned message
                        // is shown.
                        item.enabled = !item.enabled;
                        showSuccessMessage(pair.second);
                    }, errorHandler);

            // Supplies cardData lazily for the same reason, so the card menu works on the card
            // loaded by the latest readArguments.
            Func0<Item> itemSource = () -> cardData;

            cardDetailsView = new BankCardListItemView.CardViewBinder((BankCardListItemView) findViewById(R.id.cardDetails));
            cardDetailsView.applyTheme(resolver, new BankCardListItemView.CardMenuHolder(clicks, itemSource));
        }

        helpMessageView = (TextView) findViewById(R.id.helpMessageDisplay);
        DialogHelper.applyTextColor(resolver, R.string.alias_cards_text_color_txt, helpMessageView);

        RecyclerView controlsView = (RecyclerView) findViewById(R.id.cardControlDetailsList);
        controlsView.setAdapter(adapter);
        controlsView.setLayoutManager(new LinearLayoutManager(this));
        controlsView.setHasFixedSize(true);
        controlsView.addItemDecoration(new ListDividerDecoration(this, LinearLayoutManager.VERTICAL));
        // Draws the screen once the adapter, card view and help view all exist.
        refreshCardView();
    }

    @Override
    public void onAmountSaved(ControlItem<AmountControl> control, BigDecimal amount) {
        hideKeyboard();
        UiHelper.getLogSink().logEvent(control.eventCode);
        // Remembered so that a successful response can mark this group enabled.
        selectedGroup = control;

        // The request targets the inner amount item's id, not the group's own id. For this reason,
        // the search in onCallResult looks inside amount controls.
        AccountId id = control.content.amount.accountId;
        callManager.executeCall(false, new CardUpdateRequest(cardData.accountId, id, amount), false);
    }

    @Override
    public void onCallResult(SamiCall request, ApiResponse2 response) {
        SamiCallHelper.notifyCallResult(this, request, response);
        int callId = request.callId;
        int statusCode = response.code;
        Bundle resultArgs = response.getBundle();
        // After the shared result handling above, only call id 2, whose request is cast to
        // CardUpdateRequest, is processed here.
        if (callId == 2) {
            CardUpdateRequest updateRequest = (CardUpdateRequest) request;
            AccountId controlId = updateRequest.control;

            // Find the updated item, also looking inside amount controls
            Iterator iterator = this.adapter.items.iterator();
            ControlItem item;
            // For each item, its own id is checked first, then, for an amount control, the inner
            // amount item's id. For example, with items [toggle id1, amount group id2 holding
            // amount item id3], a request for id3 stops at the group with item set to the inner
            // id3 item. No match leaves item null.
            while (true) {
                if (!iterator.hasNext()) {
                    item = null;
                    break;
                }
                item = (ControlItem) iterator.next();
                if (item.accountId.equals(controlId)) {
                    break;
                }
                Control content = item.content;
                if (!(content instanceof AmountControl)) {
                    continue;
                }
                item = ((AmountControl) content).amount;
                if (item.accountId.equals(controlId)) {
                    break;
                }
            }

            if (statusCode != 200) {
                // Revert the changed value
                if (item != null) {
                    Control content = item.content;
                    Object value = updateRequest.value;
                    // A failed Boolean update is undone by flipping the stored value back. A
                    // failed BigDecimal amount update leaves the controls as they are.
                    if ((content instanceof ToggleControl) && (value instanceof Boolean)) {
                        ((ToggleControl) content).value = !(Boolean) value;
                        adapter.notifyDataSetChanged();
                    } else if ((content instanceof AmountControl) && (value instanceof Boolean)) {
                        ((AmountControl) content).enabled = !(Boolean) value;
                        adapter.notifyDataSetChanged();
                    }

                }
                // The error text comes from the response bundle, and the return skips the success
                // path.
                showErrorDialog(resultArgs.getString("android.intent.extra.TEXT"), false);
                return;
            }
            // On success only a BigDecimal is written back, into an AmountValue. Toggle values
            // keep what the UI already set.
            if (item != null) {
                Control content = item.content;
                Object value = updateRequest.value;
                // selectedGroup is whatever onAmountSaved last stored, not something derived from
                // the matched item.
                if ((content instanceof AmountValue) && (value instanceof BigDecimal)) {
                    ((AmountValue) content).currentAmount = (BigDecimal) value;
                    if (this.selectedGroup != null) {
                        this.selectedGroup.content.enabled = true;
                    }
                    adapter.notifyDataSetChanged();
                }
            }
            // The success message is shown even when no matching control was found.
            showSuccessMessage(resultArgs.getString("android.intent.extra.TEXT"));
        }
    }

    public final void readArguments(Bundle saved, Intent intent) {
        AccountId bankCard;
        // With no saved state, the intent is read, with -1 as the index default. Otherwise, the
        // bundle written by onSaveInstanceState is used.
        if (saved == null) {
            bankCard = (AccountId) intent.getParcelableExtra("com.dortevik.intent.extra.BANK_CARD");
            selectedGroupIndex = intent.getIntExtra("com.dortevik.intent.extra.SELECTED_GROUP_INDEX", -1);
        } else {
            bankCard = (AccountId) saved.getParcelable("com.dortevik.intent.extra.BANK_CARD");
            selectedGroupIndex = saved.getInt("com.dortevik.intent.extra.SELECTED_GROUP_INDEX");
        }

        AccountId targetId = bankCard;
        Observable<Item> items = BankCardRepository.getInstance().loadCards()
                .flatMap(list -> Observable.from(list))
                .filter(item -> item.accountId.equals(targetId));

        // toBlocking().first() waits on the calling thread for the first card whose id matches,
        // and throws if the stream completes without one.
        cardData = items.toBlocking().first();
    }

    public static StringBuilder trimTrailingSeparator(StringBuilder sb) {
        // Drops the last two characters only when the length exceeds 2: "A\n\n" becomes "A", while
        // a lone "\n\n" stays unchanged.
        if (sb.length() > 2) {
            sb.setLength(sb.length() - 2);
        }
        return sb;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passing null forces the intent branch, so the new intent's card and group replace the
        // current ones before the redraw.
        readArguments(null, intent);
        refreshCardView();
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the card's account id and the group index are saved; on recreation, readArguments
        // reloads the card from the repository.
        outState.putParcelable("com.dortevik.intent.extra.BANK_CARD", cardData.accountId);
        outState.putInt("com.dortevik.intent.extra.SELECTED_GROUP_INDEX", selectedGroupIndex);
    }

}
