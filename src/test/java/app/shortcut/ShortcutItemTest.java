/*
 * Checks how ShortcutItem picks launcher shortcuts. The tests expect topItems and buildList to
 * keep only visible features with a rank of zero or more, sort them by rank and cut the list at
 * four. The overload that takes accounts hands the last slots to balance shortcuts built by
 * fromCandidate. The helpers build features and accounts and flatten each result to labels, so
 * every expectation reads as a list of strings.
 */
package app.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.bank.client.model.identity.AccountId;
import e.f.f.j.account.AccountBalance;
import e.f.f.j.account.AccountDetails2;
import e.f.f.j.account.AccountMap;

/** Launcher shortcuts: the top four visible features by rank, account balances in the last slots, short labels. */
public class ShortcutItemTest {

    private static ShortcutItem feature(String label, boolean visible, int rank) {
        // Only visibility, label and rank vary between features; the other constructor arguments
        // stay fixed, and the second string is derived from the label so it differs per item.
        return new ShortcutItem(false, 0, visible, label, "x." + label, rank, true);
    }

    private static AccountDetails2 account(String name, String balance) {
        AccountDetails2.AccountParams params = new AccountDetails2.AccountParams();
        params.displayName = name;
        params.accountMap = new AccountMap();
        // With a null balance the account map gets no primary balance, which is the case
        // fromCandidate answers with null.
        if (balance != null) {
            params.accountMap.primary = new AccountBalance();
            params.accountMap.primary.type = new AccountId("available");
            params.accountMap.primary.balance = new BigDecimal(balance);
        }
        return new AccountDetails2(params);
    }

    private static List<String> labels(List<ShortcutItem> items) {
        List<String> out = new ArrayList<>();
        for (ShortcutItem item : items) {
            // A null item becomes a null label, so a gap in the result shows up in the comparison
            // instead of throwing.
            out.add(item == null ? null : item.label);
        }
        return out;
    }

    /**
     * The ranks are given out of order, and the array also holds a hidden item and a rank of -1.
     * Only Accounts (0), Transfer (1), Pay (2) and Deposit (3) should remain, and Cards at rank 4
     * falls past the fourth slot.
     */
    private static final ShortcutItem[] FEATURES = {feature("Deposit", true, 3), feature("Hidden", false, 0),
            feature("Accounts", true, 0), feature("Unranked", true, -1), feature("Pay", true, 2),
            feature("Transfer", true, 1), feature("Cards", true, 4)};

    @Test
    public void theFourVisibleRankedFeaturesComeInRankOrder() {
        assertEquals(Arrays.asList("Accounts", "Transfer", "Pay", "Deposit"), labels(ShortcutItem.topItems(FEATURES)));
        assertEquals(Arrays.asList("Accounts", "Transfer", "Pay", "Deposit"), labels(ShortcutItem.buildList(FEATURES)));
    }

    @Test
    public void accountBalancesTakeTheLastSlots() {
        List<AccountDetails2> accounts = new ArrayList<>(Arrays.asList(account("Checking", "1500000"),
                account("No balance", null), account("Savings", "250.5")));
        // Two of the three accounts have a balance, so they take the last two of the four slots.
        // That leaves Accounts and Transfer from the features, and the account without a balance
        // is dropped.
        List<ShortcutItem> items = ShortcutItem.buildList(FEATURES, accounts);
        assertEquals(Arrays.asList("Accounts", "Transfer", "Checking : 1.5M", "Savings : 250.5"), labels(items));
        // The account shortcuts carry the rank of the slot they fill, 2 and 3, not a rank of their
        // own.
        assertEquals(3, items.get(3).rank);
        assertEquals(2, items.get(2).rank);

        // with at least as many accounts as features, accounts alone fill up to four slots
        List<ShortcutItem> only = ShortcutItem.buildList(new ShortcutItem[]{feature("Accounts", true, 0)},
                new ArrayList<>(Arrays.asList(account("A", "1"), account("B", "2"))));
        assertEquals(Arrays.asList("A : 1", "B : 2"), labels(only));
    }

    @Test
    public void labelsAreShortenedToFitTheLauncher() {
        // "Checking Account" is cut to five characters plus "..." and 12300 shows as 12.3K. A
        // short name stays whole, 999 stays plain, a negative amount keeps its sign and 1000000000
        // shows as 1B.
        assertEquals("Check... : 12.3K", ShortcutItem.fromCandidate(account("Checking Account", "12300"), 0).label);
        assertEquals("Savings : 999", ShortcutItem.fromCandidate(account("Savings", "999"), 0).label);
        assertEquals("Loan : -2.5K", ShortcutItem.fromCandidate(account("Loan", "-2500"), 0).label);
        assertEquals("Gold : 1B", ShortcutItem.fromCandidate(account("Gold", "1000000000"), 0).label);
        assertNull(ShortcutItem.fromCandidate(account("Empty", null), 0));
    }
}
