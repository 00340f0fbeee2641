/*
 * Supplies a new empty keyed store as the starting container for each collect.
 */
package e.f.f.j.billpay;

import app.data.KeyedStore;

import rx.functions.Func0;

public class MapFactory implements Func0 {

    @Override
    public Object call() {
        return new KeyedStore<>();
    }

    public MapFactory(FragmentHost host) {}
}
