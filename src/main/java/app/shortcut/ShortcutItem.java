/*
 * Builds a list of up to four shortcuts from static items and from accounts. topItems picks and
 * orders the static items. buildList then either overwrites trailing slots with account items or,
 * when there are no more static items than accounts, replaces the list with account items.
 * fromCandidate turns an account into an item whose label is a shortened name and balance.
 */
package app.shortcut;

import com.dortevik.firstunited.R;

import app.accounts.details.AccountDetailsFragment;
import app.resources.ResourceResolver;

import app.util.DialogHelper;
import e.f.f.j.account.AccountDetails2;
import app.core.util.format.MoneyParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShortcutItem {

    public final boolean primary;
    public final int iconRes;
    public final boolean visible;
    public final String label;
    public final String className;
    public final int rank;
    public final boolean active;

    /**
     * Resolves visibility, label and rank from resource ids once, at construction.
     */
    public ShortcutItem(boolean primary, int iconRes, int visibilityRes, int labelRes, String className, int rankRes, boolean active) {
        this.primary = primary;
        this.iconRes = iconRes;
        this.visible = ResourceResolver.instance.getBoolean(visibilityRes);
        this.label = ResourceResolver.instance.getString(labelRes);
        this.className = className;
        this.rank = ResourceResolver.instance.getInteger(rankRes);
        this.active = active;
    }

    public ShortcutItem(boolean primary, int iconRes, boolean visible, String label, String className, int rank, boolean active) {
        this.primary = primary;
        this.iconRes = iconRes;
        this.visible = visible;
        this.label = label;
        this.className = className;
        this.rank = rank;
        this.active = active;
    }

    /**
     * This supports generating shortcuts using related accounts.
     */
    /** The list without account shortcuts. */
    public static List<ShortcutItem> buildList(ShortcutItem[] staticItems) {
        return buildList(staticItems, new java.util.ArrayList<AccountDetails2>());
    }

    public static List<ShortcutItem> buildList(List<ShortcutItem> staticItems, List<AccountDetails2> candidates) {
        return buildList(staticItems.toArray(new ShortcutItem[0]), candidates);
    }

    public static List<ShortcutItem> buildList(ShortcutItem[] staticItems, List<AccountDetails2> candidates) {
        List<ShortcutItem> result = ShortcutItem.topItems(staticItems);

        // When there are more static items than accounts, slots are filled from the end.
        // candidates is reversed in place, so the caller's list order changes. For example, with
        // four static items and accounts [A, B], B goes into slot 3 and A into slot 2, each taking
        // its slot index as rank.
        if (result.size() > candidates.size()) {
            int offset = 1;
            Collections.reverse(candidates);
            for (AccountDetails2 candidate : candidates) {
                ShortcutItem item = ShortcutItem.fromCandidate(candidate, result.size() - offset);
                if (item != null) {
                    if (result.size() - offset >= 0) {
                        result.set(result.size() - offset, item);
                    }
                    offset++;
                }
                // offset starts at 1 and grows only for non-null items, so at most three slots are
                // replaced.
                if (offset >= 4) {
                    break;
                }
            }
        } else {
            // Otherwise the static items are discarded and the first four accounts that yield an
            // item are used, each ranked by its position.
            result.clear();
            for (AccountDetails2 candidate : candidates) {
                ShortcutItem item = ShortcutItem.fromCandidate(candidate, result.size());
                if (item != null) {
                    result.add(item);
                }

                if (result.size() >= 4) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Building an item using an account.  Returns a mangled account summary in the spot of the
     * usual label, or null when the account has no balance.
     */
    public static ShortcutItem fromCandidate(AccountDetails2 candidate, int rank) {
        // Accounts with no primary entry produce null, which buildList skips.
        if (candidate.accountMap.primary != null) {
            // Names over eight characters become their first five plus "...", so "Checking Plus"
            // becomes "Check...".
            String name =
                    candidate.displayName.length() <= 8 ? candidate.displayName
                            : candidate.displayName.substring(0, 5) + "...";

            BigDecimal amount = candidate.accountMap.primary.balance;
            String formattedValue = MoneyParser.formatter.format(amount);
            // Replaces an exponent such as "E3" with the suffix indexed by the last digit divided
            // by three, so "1.5E3" becomes "1.5" followed by suffixes[1].
            formattedValue = formattedValue.replaceAll("E[0-9]", MoneyParser.suffixes[Character
                    .getNumericValue(
                            formattedValue.charAt(formattedValue.length() - 1)) / 3]);

            String value = formattedValue;

            // Removes the second-to-last character until the value is at most eight characters and
            // is not digits, a dot and one letter. For example, "123.4567K" becomes "123.456K" and
            // "1.K" becomes "1K".
            while (value.length() > 8 || value.matches("[0-9]+\\.[A-Za-z]")) {
                value = value.substring(0, value.length() - 2)
                        + value.substring(value.length() - 1);
            }

            String label = DialogHelper.join(name, " : ", value);

            return new ShortcutItem(false, R.string.alias_app_shortcuts_accountsbutton_img, true,
                                    label, AccountDetailsFragment.class.getCanonicalName(),
                                    rank, true);
        }

        return null;
    }

    /**
     * Keeps the visible, ranked items, sorted by rank, at most four of them.
     */
    public static List<ShortcutItem> topItems(ShortcutItem[] staticItems) {
        List<ShortcutItem> result = new ArrayList<>();

        for (ShortcutItem item : staticItems) {
            // Hidden items and items with rank -1 are left out.
            if (item.visible && item.rank != -1) {
                result.add(item);
            }
        }

        Collections.sort(result, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return ((ShortcutItem) o1).rank -((ShortcutItem) o2).rank;
            }
        });

        // subList returns a view backed by result, so buildList's later set and clear calls write
        // through to it.
        if (result.size() > 4) {
            return result.subList(0, 4);
        } else {
            return result;
        }
    }
}
