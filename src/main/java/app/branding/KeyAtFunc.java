package app.branding;

import android.util.SparseArray;

import j.o.n;

/**
 * Maps an index to the array's key at that index. Keys are in ascending order.
 */
public final class KeyAtFunc implements n {
    public final SparseArray array;

    public KeyAtFunc(SparseArray array) {
        this.array = array;
    }

    @Override
    public Object a(Object value) {
        return this.array.keyAt(((Integer)value).intValue());
    }
}
