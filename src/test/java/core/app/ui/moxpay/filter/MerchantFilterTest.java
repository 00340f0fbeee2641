/*
 * Tests MerchantFilter over a MerchantAdapter. Each query runs performFiltering and then
 * publishResults by hand, and the test compares the adapter's items with the expected merchants in
 * their original order. Merchants are Statements built with a name and an optional city.
 */
package core.app.ui.moxpay.filter;

import static org.junit.Assert.assertEquals;

import core.app.ui.moxpay.list.MerchantAdapter;
import e.f.f.j.address.Address2;
import e.f.f.j.payments.Statement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Choosing a merchant to pay: the search over merchant names and cities. */
@RunWith(RobolectricTestRunner.class)
public class MerchantFilterTest {

    private static Statement merchant(String name, String city) {
        Statement.StatementBuilder builder = new Statement.StatementBuilder();
        builder.setName(name);
        // With no city the address stays unset, so the filter must cope with a merchant that has
        // no address, as Power Co has.
        if (city != null) {
            Address2 address = new Address2();
            address.city = city;
            builder.setAddress(address);
        }
        return new Statement(builder);
    }

    @Test
    public void searchMatchesNameOrCity() {
        Statement water = merchant("City Water", "Springfield");
        Statement gym = merchant("Gym One", "Shelbyville");
        Statement power = merchant("Power Co", null);
        List<Statement> all = Arrays.asList(water, gym, power);
        MerchantAdapter adapter = new MerchantAdapter(new ArrayList<>(all));
        MerchantFilter filter = new MerchantFilter(adapter, all);

        // Only "City Water" contains "city" when case is ignored, which shows that matching is
        // case-insensitive on the name.
        filter.publishResults("CITY", filter.performFiltering("CITY"));
        assertEquals(Arrays.asList(water), adapter.items);
        // Matches only through the city Shelbyville.
        filter.publishResults("shelby", filter.performFiltering("shelby"));
        assertEquals(Arrays.asList(gym), adapter.items);
        // All three names contain "e", so the full list comes back in its original order.
        filter.publishResults("e", filter.performFiltering("e"));
        assertEquals(all, adapter.items);
        filter.publishResults("zzz", filter.performFiltering("zzz"));
        assertEquals(0, adapter.items.size());
        // A query with no match empties the list, and a null query brings back every merchant.
        filter.publishResults(null, filter.performFiltering(null));
        assertEquals(all, adapter.items);
    }
}
