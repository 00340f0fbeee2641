package app.cards.control;

import android.util.Pair;

import java.util.List;

import app.core.api.model.response.ApiResponse2;
import app.navigation.BaseActivity;
import app.requests.CardEnableRequest;
import rx.Observable;
import rx.functions.Action1;

/**
 * Switches each confirmed card on or off through the card_enable call. The card is looked up in
 * the current list by its id, and on success (card, server message) is emitted; a failure goes to
 * onError and the stream carries on.
 */
public class ItemsAdapterHelper implements Observable.Transformer<Item, Pair<Item, String>> {

    public final BaseActivity activity;
    public final Observable<List<Item>> items;
    public final Action1<Throwable> onError;

    public ItemsAdapterHelper(BaseActivity activity, Observable<List<Item>> items, Action1<Throwable> onError) {
        this.activity = activity;
        this.items = items;
        this.onError = onError;
    }

    @Override
    public Observable<Pair<Item, String>> call(Observable<Item> confirmed) {
        return confirmed.flatMap(selected -> items.take(1)
                .flatMap(Observable::from)
                .filter(item -> item.accountId.equals(selected.accountId))
                .take(1)
                .flatMap(item -> {
                    CardEnableRequest request = new CardEnableRequest(item.accountId, !item.enabled);
                    Observable<ApiResponse2> call = activity.callManager.getOrRunCall(request, true, null);
                    return call.take(1)
                            .doOnTerminate(() -> activity.callManager.cachedCalls.remove(request.callId))
                            .flatMap(response -> response.isSuccess()
                                    ? Observable.just(Pair.create(item, response.getMessage()))
                                    : Observable.<Pair<Item, String>>error(new IllegalStateException(response.getErrorMessage())));
                })
                .onErrorResumeNext(error -> {
                    onError.call(error);
                    return Observable.empty();
                }));
    }
}
