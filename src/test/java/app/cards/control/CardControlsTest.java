/*
 * Checks two card controls under Robolectric: the text filter over the card list, and the watcher
 * that keeps a typed amount within a limit. The search test builds an unattached
 * FilterableListFragment whose adapter is a shared local. It sets the fragment's adapter reference
 * and item stream by hand, and a ListFilter reads both. Each query goes through performFiltering,
 * then publishResults, and the test reads adapter.items. The amount tests drive a CurrencyEditText
 * with setText and read back the save button, the error text or the parsed amount.
 */
package app.cards.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.firstunited.R;
import com.dortevik.widgets.CurrencyEditText;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import org.robolectric.RuntimeEnvironment;

import app.idling.list.adapter.ItemAdapter;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rx.subjects.BehaviorSubject;
import rx.subjects.Subject;

/** Card controls: searching the card list, and keeping a spending limit within the card's maximum. */
@RunWith(RobolectricTestRunner.class)
public class CardControlsTest {

    /**
     * Builds a card item with one label and any number of keywords, the two fields the filter
     * matches against.
     */
    private static Item card(String label, String... keywords) {
        Item item = new Item();
        item.labels.add(label);
        item.keywords.addAll(Arrays.asList(keywords));
        return item;
    }

    /**
     * The view holder factory returns null because no views are ever bound here; the search test
     * only reads the adapter's item list.
     */
    private static ItemAdapter<Item, RecyclerView.ViewHolder> adapter() {
        return new ItemAdapter<Item, RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return null;
            }
        };
    }

    @Test
    public void searchMatchesWholeLabelsOrPartsOfKeywords() {
        final ItemAdapter<Item, RecyclerView.ViewHolder> adapter = adapter();
        FilterableListFragment fragment = new FilterableListFragment(0) {
            @Override
            public ItemAdapter<Item, ?> createAdapter(Subject<Item, Item> updates) {
                return adapter;
            }

            @Override
            public void bindView(View view, Bundle savedInstanceState) {
            }
        };
        Item visa = card("Debit 1234", "visa card", "checking");
        Item master = card("Credit 9876", "mastercard");
        List<Item> all = Arrays.asList(visa, master);
        // The local variable keeps the adapter strongly reachable, so this weak reference cannot
        // be cleared while the test runs.
        fragment.adapterRef = new WeakReference<ItemAdapter<Item, ?>>(adapter);
        // The subject is created with the full list as its current value, so the filter has all
        // cards to search without any emission.
        fragment.items = BehaviorSubject.create(all);
        ListFilter filter = new ListFilter(fragment);

        // "VIS" keeps only the debit card because it is part of the keyword "visa card" when case
        // is ignored, and "mastercard" does not contain it.
        filter.publishResults("VIS", filter.performFiltering("VIS"));
        assertEquals(Arrays.asList(visa), adapter.items);
        // "card" is part of both "visa card" and "mastercard", so both cards remain, in their
        // original order.
        filter.publishResults("card", filter.performFiltering("card"));
        assertEquals(all, adapter.items);
        filter.publishResults("Credit 9876", filter.performFiltering("Credit 9876"));
        assertEquals(Arrays.asList(master), adapter.items);
        // Labels must match whole, case included.
        filter.publishResults("credit 9876", filter.performFiltering("credit 9876"));
        assertTrue(adapter.items.isEmpty());
        // An empty query gives no results object, and publishing null puts the full list back.
        assertNull(filter.performFiltering(""));
        filter.publishResults("", null);
        assertEquals(all, adapter.items);
    }

    @Test
    public void amountAboveTheLimitBlocksSaving() {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.DortevikThemeLight);
        CurrencyEditText amount = new CurrencyEditText(context);
        MaterialButton save = new MaterialButton(context);
        TextInputLayout layout = new TextInputLayout(context);
        // The limit is 500, and the watcher is given both the button it enables and the layout
        // where it shows the error.
        amount.addTextChangedListener(new AmountLimitWatcher(amount, 500, save, layout));

        amount.setText("$501.00");
        assertFalse(save.isEnabled());
        assertEquals("The amount cannot be more than $500.00.", layout.getError().toString());
        // 500.99 is still over 500 by 0.99, so cents count in the comparison.
        amount.setText("500.99");
        assertFalse(save.isEnabled());
        amount.setText("500.00");
        assertTrue(save.isEnabled());
        assertNull(layout.getError());
        // With no amount entered, the save button is enabled again.
        amount.setText("");
        assertTrue(save.isEnabled());
    }

    @Test
    public void aPrefilledAmountReadsBackInACommaLocale() {
        // The default locale is global to the JVM, so the old value is kept and restored in
        // finally; otherwise later tests would run with German separators.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            CurrencyEditText amount = new CurrencyEditText(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.DortevikThemeLight));
            // In Germany the decimal separator is a comma, yet the amount set in code reads back
            // unchanged, and so does typed text that uses a dot.
            amount.setAmount(new BigDecimal("1234.56"));
            assertEquals(new BigDecimal("1234.56"), amount.getAmount());
            amount.setText("12.50");
            assertEquals(new BigDecimal("12.50"), amount.getAmount());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
