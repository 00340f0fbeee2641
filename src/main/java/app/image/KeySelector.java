/*
 * Untyped RxJava function that returns the first element of an android Pair, cast to String.
 */
package app.image;

import android.util.Pair;

import rx.functions.Func1;

public final class KeySelector implements Func1 {
    public static final KeySelector INSTANCE = new KeySelector();

    private KeySelector() {
    }

    @Override
    public final Object call(Object pair) {
        return (String) ((Pair) pair).first;
    }
}
