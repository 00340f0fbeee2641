/*
 * Stores each value in a static map under an int key, so a parcel carries only the key and a
 * reference rebuilt from it reaches the same value while the process lives. Every access locks the
 * map. get and set throw once the key is gone, whether through release or clear. A new process
 * starts with an empty map, so references rebuilt there read as closed.
 */
package app.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Keeps its value in a process-wide table; only the table key travels in a parcel, so the value
 * survives configuration changes but not the process.
 */
public class OptionalValue<T> implements CloseableRef<T> {

    private static final Map<Integer, Object> values = new HashMap<>();
    /**
     * Each new value takes the next key after this counter, which starts at a random number; the
     * increment wraps around past Integer.MAX_VALUE.
     */
    private static int lastId = new Random().nextInt();

    public final int id;

    public OptionalValue(T value) {
        synchronized (values) {
            id = ++lastId;
            values.put(id, value);
        }
    }

    /** Refers to the table entry with the given key. */
    public OptionalValue(int id) {
        // Adds no entry, so this reference is closed unless the key is already in the map.
        this.id = id;
    }

    /** Releases every value. */
    public static void clear() {
        synchronized (values) {
            values.clear();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        synchronized (values) {
            // containsKey is checked instead of testing for a null result, because a value stored
            // as null is still live.
            if (!values.containsKey(id)) {
                throw new AccessException("value " + id + " was released");
            }
            return (T) values.get(id);
        }
    }

    @Override
    public void set(T value) {
        synchronized (values) {
            if (!values.containsKey(id)) {
                throw new ClosedException("value " + id + " was released");
            }
            values.put(id, value);
        }
    }

    @Override
    public void release() {
        synchronized (values) {
            // Removing an absent key does nothing, so release can be called twice.
            values.remove(id);
        }
    }

    @Override
    public boolean isClosed() {
        synchronized (values) {
            return !values.containsKey(id);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the key is written; the value itself stays in the map.
        dest.writeInt(id);
    }

    public static final Parcelable.Creator<OptionalValue<?>> CREATOR = new Parcelable.Creator<OptionalValue<?>>() {
        public OptionalValue<?> createFromParcel(Parcel in) {
            return new OptionalValue<>(in.readInt());
        }

        public OptionalValue<?>[] newArray(int size) {
            return new OptionalValue<?>[size];
        }
    };
}
