package app.alerts.listeners;

import j.o.n;

import app.alerts.settings.DescribedAlertCategory;

/**
 * Keeps a category whose description equals cardId; a category with a null description throws.
 */
public class CardIdFilter implements n {
    public final String cardId;

    @Override // j.o.n
    public Object a(Object obj) {
        return Boolean.valueOf(((DescribedAlertCategory) obj).description.equals(this.cardId));
    }

    public CardIdFilter(AlertGroupsLoadHandler alertGroupsLoadHandler, String cardId) {
        this.cardId = cardId;
    }
}
