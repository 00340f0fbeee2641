/*
 * Checks that TelviLiaAllOffers groups a JSON activities array into sections keyed by date. It
 * also checks that SectionedActivityAdapter flattens those sections into one list: each date's
 * header row, then that date's entries. Headers report view type 0 and entries view type 1.
 */
package app.telvilia.activity;

import static org.junit.Assert.assertEquals;

import app.data.telvilia.model.TelviLiaAllOffers;
import app.data.telvilia.model.TelviLiaItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Buzz points activity (loyaltyactivities): entries grouped by date, each date a header row over its entries. */
@RunWith(RobolectricTestRunner.class)
public class SectionedActivityAdapterTest {

    @Test
    public void entriesAreGroupedUnderDateHeaders() throws Exception {
        // The null date groups under an empty key and the missing points read as 0, so four
        // entries make three sections.
        TelviLiaAllOffers activity = new TelviLiaAllOffers(new JSONObject("{activities:["
                + "{type:'earn', description:'Coffee', points:12, date:'03/02/2024'},"
                + "{type:'redeem', description:'Gift card', points:-500, date:'03/01/2024'},"
                + "{type:'earn', description:'Groceries', points:30, date:'03/02/2024'},"
                + "{type:'earn', description:'Bonus', date:null}]}"));
        assertEquals(3, activity.sectionKeys.size());
        assertEquals(0, activity.sectionItems.get("").get(0).points);

        SectionedActivityAdapter adapter = new SectionedActivityAdapter(activity);
        // 7 rows are 3 headers plus 4 entries. Sections keep first-seen order (03/02 before
        // 03/01), and entries keep input order within a section, so Bonus under the empty-key
        // header lands at row 6.
        assertEquals(7, adapter.getCount());
        assertEquals("03/02/2024", adapter.getItem(0));
        assertEquals("Coffee", ((TelviLiaItem) adapter.getItem(1)).description);
        assertEquals("Groceries", ((TelviLiaItem) adapter.getItem(2)).description);
        assertEquals("03/01/2024", adapter.getItem(3));
        assertEquals(-500, ((TelviLiaItem) adapter.getItem(4)).points);
        assertEquals("Bonus", ((TelviLiaItem) adapter.getItem(6)).description);
        assertEquals(0, adapter.getItemViewType(3));
        assertEquals(1, adapter.getItemViewType(4));
        // A null activity gives an adapter with no rows.
        assertEquals(0, new SectionedActivityAdapter(null).getCount());
    }
}
