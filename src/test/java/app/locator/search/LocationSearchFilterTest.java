/*
 * Runs LocationSearchFilter synchronously: run() passes the current query text to performFiltering
 * and then to publishResults, so the result fields are filled as soon as it returns. Extra
 * locations are added before setLocations, which merges them into allLocations after the loaded
 * ones. The second test checks which SearchQuery flags survive its builder.
 */
package app.locator.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Filter;

import api.model.location.LocationItem;
import api.model.location.LocationItem.LocationType;
import app.bank.client.model.identity.AccountId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The locator list: filtering the loaded ATMs and branches by type, hiding hidden ones, and the query's state. */
@RunWith(RobolectricTestRunner.class)
public class LocationSearchFilterTest {

    /**
     * Builds a location whose id and name both come from the given name, with the type and hidden
     * flag given.
     */
    private static LocationItem location(String name, LocationType type, boolean hidden) {
        LocationItem item = new LocationItem();
        item.id = new AccountId(name);
        item.name = name;
        item.type = type;
        item.hidden = hidden;
        return item;
    }

    private static List<String> names(List<LocationItem> items) {
        List<String> names = new ArrayList<>();
        for (LocationItem item : items) {
            names.add(item.name);
        }
        return names;
    }

    /**
     * A Filter normally filters on a worker thread and posts the result; calling both steps here
     * in order makes the outcome immediate.
     */
    private static void run(LocationSearchFilter filter) {
        CharSequence query = filter.query.toString();
        filter.publishResults(query, filter.performFiltering(query));
    }

    @Test
    public void typeFilterKeepsBothTypedLocationsAndDropsHiddenOnes() {
        LocationSearchFilter filter = new LocationSearchFilter();
        filter.extraLocations.addAll(Arrays.asList(location("Mall ATM", LocationType.ATM, false), location("Partner branch", LocationType.BRANCH, false)));
        // 4 loaded plus 2 extras make 6 in allLocations, the hidden "Closed branch" included.
        filter.setLocations(Arrays.asList(location("Main ATM", LocationType.ATM, false), location("Main branch", LocationType.BRANCH, false),
                location("Downtown", LocationType.BOTH, false), location("Closed branch", LocationType.BRANCH, true)), false);
        assertEquals(6, filter.allLocations.size());

        // BRANCH keeps BRANCH and BOTH and drops the ATMs and the hidden one; extras come after
        // the loaded ones and are also listed apart when they pass.
        filter.query = new SearchQuery(null, LocationType.BRANCH, null);
        run(filter);
        assertEquals(Arrays.asList("Main branch", "Downtown", "Partner branch"), names(filter.visibleLocations));
        assertEquals(Arrays.asList("Partner branch"), names(filter.extraVisibleLocations));
        assertFalse(filter.hasLocation);
        assertNull(filter.errorMessage);
        assertFalse(filter.query.freshText);

        // With no type, the five locations that are not hidden remain, loaded ones first, then the
        // extras.
        filter.clearLocationType();
        run(filter);
        assertEquals(Arrays.asList("Main ATM", "Main branch", "Downtown", "Mall ATM", "Partner branch"), names(filter.visibleLocations));
    }

    @Test
    public void queryKeepsItsFlagsUntilTheTextChanges() {
        // A no-op listener, compared later by identity through get().
        Filter.FilterListener listener = count -> { };
        SearchQuery query = new SearchQuery("Springfield", LocationType.ATM, listener);
        // A new query with text starts fresh; the flags are then set by hand to see which ones
        // carry over.
        assertTrue(query.freshText);
        query.freshText = false;
        query.locationText = true;

        // Changing only the type keeps the text, both flags and the listener.
        SearchQuery typeCleared = query.toBuilder().setLocationType(null).build();
        assertEquals("Springfield", typeCleared.text);
        assertNull(typeCleared.locationType);
        assertFalse(typeCleared.freshText);
        assertTrue(typeCleared.locationText);
        assertEquals(listener, typeCleared.listener.get());

        // Setting the same text keeps freshText false; a new text sets it, clears locationText and
        // keeps the type, even after a toBuilder().build() round trip.
        SearchQuery sameText = query.toBuilder().setText("Springfield").build();
        assertFalse(sameText.freshText);
        SearchQuery newText = query.toBuilder().build().toBuilder().setText("Shelbyville").build();
        assertTrue(newText.freshText);
        assertFalse(newText.locationText);
        assertEquals(LocationType.ATM, newText.locationType);
    }
}
