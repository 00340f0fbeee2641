package app.cards.control;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.firstunited.R;

import com.dortevik.app.cards.BankCardListItemView;

import app.idling.list.adapter.ItemAdapter;
import app.resources.ResourceResolver;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

/**
 * The card slider: the cards side by side; tapping one asks to switch it on or off (through
 * updates), and a search narrowing the list selects the first through selectionHandler. The
 * selected card is shown below with its menu.
 */
public class ItemsListFragment extends FilterableListFragment {

    public final PublishSubject<Item> selectionHandler = PublishSubject.create();

    public ItemsListFragment() {
        super(R.layout.cards_items_list);
    }

    @Override
    public ItemAdapter<Item, ?> createAdapter(Subject<Item, Item> updates) {
        return new CardSliderAdapter(updates);
    }

    @Override
    public void bindView(View view, Bundle savedInstanceState) {
        RecyclerView cardSlider = view.findViewById(R.id.cardSlider);
        cardSlider.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
        cardSlider.setAdapter(adapterRef.get());
        // Under the slider, the selected card (the first, or the first a search leaves) with its menu: on/off, control
        // groups and alerts.
        BankCardListItemView.CardViewBinder details = new BankCardListItemView.CardViewBinder(view.findViewById(R.id.cardDetails));
        details.applyTheme(ResourceResolver.instance, new BankCardListItemView.CardMenuHolder(updates, () -> details.card));
        items.filter(list -> !list.isEmpty()).map(list -> list.get(0)).mergeWith(selectionHandler)
                .compose(this.<Item>bindToLifecycle()).subscribe(details::bind);
    }
}
