/*
 * Checks that UserFilter, built over the full user list and an adapter, narrows adapter.users to
 * the users whose first name, last name, joined full name or email contains the query, with case
 * ignored. An empty query restores the whole list. Each step calls performFiltering and passes its
 * result to publishResults, because adapter.users changes only in publishResults.
 */
package app.payments.fenberia.users;

import static org.junit.Assert.assertEquals;

import payments.model.UserProfile;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Business mobile-user admin: the search over the users' names and email. */
@RunWith(RobolectricTestRunner.class)
public class UserFilterTest {

    /**
     * Sets the public fields directly, so only the three searched fields are filled and every
     * other profile field keeps its default.
     */
    private static UserProfile user(String first, String last, String email) {
        UserProfile user = new UserProfile();
        user.firstName = first;
        user.lastName = last;
        user.email = email;
        return user;
    }

    @Test
    public void searchMatchesNamesFullNameAndEmail() {
        UserProfile ann = user("Ann", "Lee", "ann@corp.example");
        UserProfile bob = user("Bob", "Annex", "rb@corp.example");
        UserProfile cy = user("Cy", "Ng", "cy@other.example");
        List<UserProfile> all = Arrays.asList(ann, bob, cy);
        // The adapter is built with null; these assertions read only its users list.
        MobileUsersAdapter adapter = new MobileUsersAdapter(null);
        UserFilter filter = new UserFilter(adapter, all);

        // ANN matches Ann by first name and Bob through the last name Annex, which shows that case
        // is ignored and that last names are searched too.
        filter.publishResults("ANN", filter.performFiltering("ANN"));
        assertEquals(Arrays.asList(ann, bob), adapter.users);
        // The text "ann lee" matches only Ann's joined first and last name, since no single field
        // and no other user's names contain it.
        filter.publishResults("ann lee", filter.performFiltering("ann lee"));
        assertEquals(Arrays.asList(ann), adapter.users);
        filter.publishResults("other.example", filter.performFiltering("other.example"));
        assertEquals(Arrays.asList(cy), adapter.users);
        filter.publishResults("", filter.performFiltering(""));
        assertEquals(all, adapter.users);
    }
}
