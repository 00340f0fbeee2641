package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;

/**
 * A Parcelable CREATOR for type T: subclasses only read one instance with the class loader; the
 * loader-less read uses T's own loader and arrays are made for T.
 */
public abstract class ParcelCreator<T> implements Parcelable.ClassLoaderCreator<T> {

    public final Class<T> type;

    public ParcelCreator(Class<T> type) {
        this.type = type;
    }

    @Override
    public abstract T createFromParcel(Parcel source, ClassLoader loader);

    @Override
    public T createFromParcel(Parcel source) {
        return createFromParcel(source, type.getClassLoader());
    }

    @Override
    @SuppressWarnings("unchecked")
    public T[] newArray(int size) {
        return (T[]) Array.newInstance(type, size);
    }
}
