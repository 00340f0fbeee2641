package app.common;

import android.os.Parcelable;

/**
 * A parcelable reference to a value kept in memory. Once released, the value is gone and access
 * fails.
 */
public interface CloseableRef<T> extends Parcelable {

    /**
     * @throws AccessException if the reference was released
     */
    T get();

    /**
     * @throws ClosedException if the reference was released
     */
    void set(T value);

    void release();

    boolean isClosed();

    /** Thrown when a released reference is read. */
    class AccessException extends IllegalStateException {
        public AccessException(String message) {
            super(message);
        }
    }

    /** Thrown when a released reference is written. */
    class ClosedException extends AccessException {
        public ClosedException(String message) {
            super(message);
        }
    }
}
