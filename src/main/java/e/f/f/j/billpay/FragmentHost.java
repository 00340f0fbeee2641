package e.f.f.j.billpay;

// Collects a stream of identifiable items into a store keyed by their ids
public class FragmentHost<T extends Identifiable> implements rx.Observable.Transformer {
    @Override
    public Object call(Object tListStream) {
        // Passes a new factory and accumulator on each call.
        return ((rx.Observable) tListStream).collect(new MapFactory(this), new MapAccumulator(this));
    }
}
