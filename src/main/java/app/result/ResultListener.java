package app.result;

import rx.functions.Action1;

/**
 * Receives one result, e.g. the button a dialog was closed with. Being an Action1 it can also be
 * subscribed to an Observable directly.
 */
public interface ResultListener<T> extends Action1<T> {

    void onResult(T result);

    @Override
    default void call(T result) {
        onResult(result);
    }
}
