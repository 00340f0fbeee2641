/*
 * Rx function that maps an Integer key to the value stored under it in the wrapped SparseArray, or
 * null when that key is absent.
 */
package app.branding;

import android.util.SparseArray;

import rx.functions.Func1;

public final class SparseScreenLookup implements Func1 {
    public final SparseArray array;

    public SparseScreenLookup(SparseArray array) {
        this.array = array;
    }

    @Override
    public Object call(Object value) {
        return this.array.get(((Integer)value).intValue());
    }
}
