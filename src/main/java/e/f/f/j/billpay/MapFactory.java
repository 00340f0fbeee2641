package e.f.f.j.billpay;

import app.data.KeyedStore;

import j.o.m;

public class MapFactory implements m {

    @Override
    public Object call() {
        // Each call gives a new, empty KeyedStore.
        return new KeyedStore<>();
    }

    public MapFactory(FragmentHost host) {}
}
