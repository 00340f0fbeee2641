package app.branding;

import android.util.SparseArray;

import j.o.n;

/**
 * Maps an int key to its value in the array, or null when absent.
 */
public final class SparseScreenLookup implements n {
    public final SparseArray array;

    public SparseScreenLookup(SparseArray array) {
        this.array = array;
    }

    @Override
    public Object a(Object value) {
        return this.array.get(((Integer)value).intValue());
    }
}
