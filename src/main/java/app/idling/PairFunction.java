package app.idling;

import android.util.Pair;

import rx.functions.Func2;

/**
 * Combines two values into a Pair.
 */
public class PairFunction<A, B> implements Func2<A, B, Pair<A, B>> {

    @Override
    public Pair<A, B> call(A first, B second) {
        return new Pair<>(first, second);
    }
}
