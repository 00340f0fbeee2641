package app.core.feature.cards;

import java.io.Serializable;

/**
 * A control group of a card as offered in the card's menu: its key and its label.
 */
public class CardCategory implements Serializable {
    public final String key;
    public final String label;

    public CardCategory(String key, String label) {
        this.key = key;
        this.label = label;
    }
}
