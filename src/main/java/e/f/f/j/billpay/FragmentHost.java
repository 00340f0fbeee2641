package e.f.f.j.billpay;

// Collects a stream of identifiable items into a store keyed by their ids
public class FragmentHost<T extends Identifiable> implements j.e_2.c_2 {
    @Override
    public Object a(Object tListStream) {
        // Passes a new factory and accumulator on each call.
        return ((j.e_2) tListStream).a(new MapFactory(this), new MapAccumulator(this));
    }
}
