/*
 * Serializable statement record with debit and credit account lists and a map of keyed items whose
 * enabled state can be flipped. Items are immutable, so a toggle puts a fresh Item into the map in
 * place of the old one. The nested action classes each carry an id and a label. One adds a count;
 * the other adds a title, a target class, a converter from a Statement to a list of accounts, and
 * flags.
 */
package app.model.account;

import app.idling.Converter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Deprecated
public class Statement implements Serializable {

    public String id;
    public String title;
    public String type;
    public String date;
    public String memo;
    public String category;
    public boolean pending;
    public boolean hidden;
    public boolean reviewed;
    public List<Account> debits;
    public List<Account> credits;

    public Map<String, Item> itemsByKey;

    /**
     * The key must be present in itemsByKey, since a missing key gives a null item and the next
     * line dereferences it.
     */
    public void toggleItem(String key) {
        Item item = itemsByKey.get(key);
        // Item fields are final, so a new Item keeps the key and hidden flag, inverts enabled, and
        // replaces the entry stored under the item's own key.
        itemsByKey.put(item.key, new Item(item.key, !item.enabled, item.hidden));
    }

    public static class Item implements Serializable {

        public abstract static class FeatureAction implements Serializable {

            public final int id;
            public final String label;

            public FeatureAction(int id, String label) {
                this.id = id;
                this.label = label;
            }

        }

        public static class CardFeatureToggleDialog extends FeatureAction {

            public final int count;

            public CardFeatureToggleDialog(int id, String label, int count) {
                super(id, label);
                this.count = count;
            }

        }

        public static class CardFeatureDialog extends FeatureAction {

            public final String title;
            public final Class<?> type;
            public final Converter<Statement, ArrayList<Account>> converter;
            public final int flags;

            public CardFeatureDialog(int id, String label, String title, Class<?> type,
                                     Converter<Statement, ArrayList<Account>> converter, int flags) {
                super(id, label);
                this.title = title;
                this.type = type;
                this.converter = converter;
                this.flags = flags;
            }

        }

        public final String key;
        public final boolean enabled;
        public final boolean hidden;

        public Item(String key, boolean enabled, boolean hidden) {
            this.key = key;
            this.enabled = enabled;
            this.hidden = hidden;
        }

    }
}
