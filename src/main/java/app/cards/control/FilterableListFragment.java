/*
 * Base for a fragment that loads a list of items, shows it through an adapter made by the
 * subclass, and lets the list be filtered. onCreate connects the items BehaviorSubject to the
 * adapter, to the empty-state views and to two counter views of the ContentFragment found by tag.
 * It also routes the confirm dialog's events through ItemsAdapterHelper to toggle an item's
 * enabled flag. onViewCreated inflates the subclass layout into a stub inside a shared loading
 * template. onResume starts a load, pushes the results into items, and fades the content out and
 * back in around it; ListFilter reads the same subject and adapter.
 */
package app.cards.control;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import androidx.core.widget.ContentLoadingProgressBar;

import com.dortevik.firstunited.R;

import androidx.fragment.app.FragmentManager;

import app.idling.list.adapter.ItemAdapter;
import app.image.ImageLoader;
import app.navigation.BaseActivity;
import com.trello.rxlifecycle.components.support.RxFragment;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;
import app.dialog.ConfirmDialog;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Base fragment for a filterable list of card control items.
 * Subclasses provide the {@link ItemAdapter} and bind the loaded content view.
 */
public abstract class FilterableListFragment
        extends RxFragment
        implements Filterable {

    /**
     * Layout supplied by the subclass; onViewCreated sets it on the stub inside the shared loading
     * template.
     */
    public final int layoutResId;
    public WeakReference<View> contentRef;
    public ContentLoadingProgressBar loadingIndicator;
    /**
     * Holds the adapter from createAdapter, assigned at the end of onCreate; getFilter and the
     * item subscribers read it.
     */
    public WeakReference<ItemAdapter<Item, ?>> adapterRef;
    /**
     * Keeps the latest loaded list and replays it to later subscribers, so ListFilter can read the
     * current items at any time.
     */
    public BehaviorSubject<List<Item>> items;
    /**
     * Passed to the adapter; every item it emits goes to the repository listener until the
     * lifecycle ends.
     */
    public Subject<Item, Item> updates;
    public ImageView emptyView;
    public ViewGroup cardControlContainer;
    public Subscription firstCountSubscription;
    public Subscription secondCountSubscription;

    public FilterableListFragment(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    @Override
    public final Filter getFilter() {
        // Each call builds a new filter that captures the adapter and items as they are at that
        // moment, so onCreate must already have run.
        return new ListFilter(this);
    }

    public abstract ItemAdapter<Item, ?> createAdapter(Subject<Item, Item> updates);

    public abstract void bindView(View view, Bundle savedInstanceState);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        items = BehaviorSubject.create();
        this.items.compose(this.<List<Item>>bindToLifecycle())
                .doOnNext(
                        items -> {
                            // Each new list subscribes the first counter again, and that counter
                            // is hidden below two items: 1 item leaves it invisible, 2 make it
                            // visible. The field keeps only the subscription from the latest list.
                            firstCountSubscription = ((ContentFragment) getFragmentManager()
                                    .findFragmentByTag(ContentFragment.class.getName()))
                                    .getFirstCounter()
                                    .subscribe(view -> view.setVisibility(items.size() < 2 ? View.INVISIBLE : View.VISIBLE));
                        })
                .doOnUnsubscribe(() -> {
                    if (firstCountSubscription != null) {
                        firstCountSubscription.unsubscribe();
                    }
                })
                .doOnNext(
                        items -> {
                            // Counter 0 is hidden only when the list is empty.
                            secondCountSubscription = ((ContentFragment) getFragmentManager()
                                    .findFragmentByTag(ContentFragment.class.getName()))
                                    .getCounter(0)
                                    .subscribe(view -> view.setVisibility(items.size() == 0 ? View.INVISIBLE : View.VISIBLE));
                        }).doOnUnsubscribe(() -> {
                    if (secondCountSubscription != null) {
                        secondCountSubscription.unsubscribe();
                    }
                }).subscribe(items -> {
            // Passes the list to the adapter, then swaps the empty view and the container: an
            // empty list shows only the empty view, and any other list shows only the container.
            if (adapterRef.get() != null) {
                adapterRef.get().setItems(items);
                //displays message when no cards present, and hides content from main view
                //when no cards present
                if (items.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    cardControlContainer.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    cardControlContainer.setVisibility(View.VISIBLE);
                }
            }
        }
        );
        // The repository supplies both the confirm dialog and the listener that receives adapter
        // updates.
        ItemsRepository repository = new ItemsRepository(getFragmentManager());
        ConfirmDialog confirm = repository.dialog;
        updates = PublishSubject.create();
        updates.compose(this.<Item>bindToLifecycle()).subscribe(repository.listener);
        Action1<Throwable> onError = error -> getBaseActivity().showErrorDialog(error.getMessage(), false);
        confirm.bindTo(this)
                .flatMap(event -> {
                    // only the first event type carries the current selection
                    if (event.ordinal() != 0) {
                        // Other event types emit nothing, so neither the helper nor the toggle
                        // below runs for them.
                        return Observable.<Item>empty();
                    }
                    Item selection = (Item) confirm.current();
                    return Observable.just(selection);
                })
                .compose(new ItemsAdapterHelper(getBaseActivity(), items.asObservable(), onError))
                .subscribe((Action1<Pair<Item, String>>) pair -> {
                    // The helper yields the confirmed item and a message; the item's enabled flag
                    // flips, the list redraws and the message appears in a snackbar.
                    pair.first.enabled = !pair.first.enabled /* toggle */;
                    adapterRef.get().notifyDataSetChanged();
                    getBaseActivity().showMessageSnackbar(pair.second);
                }, onError);
        // Created after the subscriptions above; items emits only once onResume delivers a load,
        // so the subscribers find the adapter set.
        adapterRef = new WeakReference<>(createAdapter(updates));
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // Always inflates the shared template with the progress bar and stub; the subclass layout
        // goes into it later.
        return inflater.inflate(R.layout.content_loading_template, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Completes both subjects so their remaining subscribers receive completion.
        items.onCompleted();
        updates.onCompleted();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume starts a fresh load from the repository, bound to this fragment's
        // lifecycle.
        Observable<List<Item>> itemsWorker =
                ContentFragmentFactory.instance()
                        .getRepository().loadItems(this.<List<Item>>bindToLifecycle());
        // on subscribe: show the loading indicator and hide the content
        Observable<List<Item>> loading = itemsWorker.doOnSubscribe(() -> {
            loadingIndicator.show(); // loading
            contentRef.get()
                    .animate()
                    .alpha(0f)
                    .setDuration(100L)
                    .start(); // hide content
        });
        FragmentManager fragmentManager = getFragmentManager();
        loading.subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnUnsubscribe(() -> {
                    loadingIndicator.hide();
                    contentRef.get()
                            .animate()
                            .alpha(1f)
                            .setDuration(1000L)
                            .start();
                }) // show
                .subscribe((Action1<List<Item>>) items -> this.items.onNext(items),
                        (Action1<Throwable>) error -> UiHelper.showErrorDialog(fragmentManager, true, error));
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingIndicator = view.findViewById(R.id.loadingIndicator);
        loadingIndicator.setIndeterminate(true);
        // The stub takes the subclass layout and a fixed id, and the view it inflates becomes
        // contentRef.
        ViewStub viewStub = view.findViewById(R.id.loadedContentStub);
        viewStub.setLayoutResource(layoutResId);
        viewStub.setInflatedId(R.id.loadedContentContainer);
        contentRef = new WeakReference<>(viewStub.inflate());
        // bindView runs before the empty view and container are looked up, and the subclass layout
        // must contain both ids.
        bindView(contentRef.get(), savedInstanceState);
        emptyView = contentRef.get().findViewById(R.id.emptyView);
        cardControlContainer = contentRef.get().findViewById(R.id.card_control_main_container);
        new ImageLoader().loadImage(emptyView,
                R.string.alias_cards_card_not_present_background_img);
        // opens the configured card-not-present link, if any
        emptyView.setOnClickListener(view1 -> {
            String cardNotPresentUrl = ResourceResolver.instance.getTextValue(R.string.alias_cards_card_not_present_url_txt);
            // The click does nothing when the resolved link text is empty.
            if (!cardNotPresentUrl.equals("")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(cardNotPresentUrl));
                startActivity(intent);
            }
        });
    }

    public final BaseActivity getBaseActivity() {
        // Assumes the hosting activity is a BaseActivity; any other host throws
        // ClassCastException.
        return (BaseActivity) getActivity();
    }
}
