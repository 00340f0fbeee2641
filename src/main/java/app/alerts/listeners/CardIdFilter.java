/*
 * Rx predicate that passes a DescribedAlertCategory only when its description equals the card id
 * given at construction. A null description throws.
 */
package app.alerts.listeners;

import rx.functions.Func1;

import app.alerts.settings.DescribedAlertCategory;

public class CardIdFilter implements Func1 {
    public final String cardId;

    @Override
    public Object call(Object obj) {
        return Boolean.valueOf(((DescribedAlertCategory) obj).description.equals(this.cardId));
    }

    public CardIdFilter(AlertGroupsLoadHandler alertGroupsLoadHandler, String cardId) {
        this.cardId = cardId;
    }
}
