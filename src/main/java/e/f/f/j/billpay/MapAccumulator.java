/*
 * Accumulator step of a stream collect that stores each identifiable item in the keyed store under
 * the item's own id.
 */
package e.f.f.j.billpay;

import app.data.KeyedStore;
import app.bank.client.model.identity.AccountId;

import rx.functions.Action2;

public class MapAccumulator implements Action2 {
    @Override
    public void call(Object o, Object o1) {
        KeyedStore ts = (KeyedStore) o;
        Identifiable t = (Identifiable) o1;
        AccountId key = t.getId();
        ts.valuesByKey.put(key, t);
    }

    /**
     * The host argument is not kept.
     */
    public MapAccumulator(FragmentHost host) {}
}
