/*
 * Rx function that maps an Integer index to the key at that position of the wrapped SparseArray,
 * whose keys are kept in ascending order.
 */
package app.branding;

import android.util.SparseArray;

import rx.functions.Func1;

public final class KeyAtFunc implements Func1 {
    public final SparseArray array;

    public KeyAtFunc(SparseArray array) {
        this.array = array;
    }

    @Override
    public Object call(Object value) {
        return this.array.keyAt(((Integer)value).intValue());
    }
}
