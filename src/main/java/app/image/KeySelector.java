package app.image;

import d.i.m.b_2;

import j.o.n;

/**
 * Maps each pending web-image entry in ImageLoader.loadStateList to its key string.
 */
public final class KeySelector implements n {
    public static final KeySelector INSTANCE = new KeySelector();

    private KeySelector() {
    }

    @Override
    public final Object a(Object pair) {
        return (String) ((b_2) pair).a;
    }
}
