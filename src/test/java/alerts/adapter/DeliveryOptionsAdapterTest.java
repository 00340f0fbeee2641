/*
 * Checks that DeliveryOptionsAdapter sorts candidates by the order values their string resources
 * hold, whatever order they are given in, and exposes each candidate's button id as its item id.
 */
package alerts.adapter;

import static org.junit.Assert.assertEquals;

import com.dortevik.firstunited.R;

import app.shortcut.Candidate;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The springboard's option list: options in the order their configured order values give. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryOptionsAdapterTest {

    /**
     * Only the button id and the order resource vary; the other Candidate arguments are zero.
     */
    private static Candidate option(int button, int order) {
        return new Candidate(0, 0, button, 0, order);
    }

    @Test
    public void optionsAreSortedByTheirOrderValue() {
        // Order values (integers_a1.xml): accounts 1, transfers 2, bill pay 3, locations 5.
        DeliveryOptionsAdapter adapter = new DeliveryOptionsAdapter(Arrays.asList(
                option(R.id.btn_billpay, R.string.alias_mainoptions_billpaybutton_order),
                option(R.id.btn_locations, R.string.alias_mainoptions_locationsbutton_order),
                option(R.id.btn_accounts, R.string.alias_mainoptions_accountsbutton_order),
                option(R.id.btn_transfers, R.string.alias_mainoptions_transfersbutton_order)));
        // Given bill pay, locations, accounts and transfers, the values 3, 5, 1 and 2 sort to
        // accounts, transfers, bill pay and locations.
        assertEquals(4, adapter.getCount());
        assertEquals(R.id.btn_accounts, adapter.getItemId(0));
        assertEquals(R.id.btn_transfers, adapter.getItemId(1));
        assertEquals(R.id.btn_billpay, adapter.getItemId(2));
        assertEquals(R.id.btn_locations, adapter.getItemId(3));
    }
}
