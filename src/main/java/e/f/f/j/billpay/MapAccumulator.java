package e.f.f.j.billpay;

import app.data.KeyedStore;
import app.mobile.core.model.ids.AccountId;

import j.o.c_2;

public class MapAccumulator implements c_2 {
    @Override
    public void a(Object o, Object o1) {
        KeyedStore ts = (KeyedStore) o;
        Identifiable t = (Identifiable) o1;
        AccountId key = t.getId();
        // Items with the same id go under the same key in valuesByKey.
        ts.valuesByKey.put(key, t);
    }

    public MapAccumulator(FragmentHost host) {}
}
