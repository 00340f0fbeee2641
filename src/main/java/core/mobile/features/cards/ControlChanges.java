package core.mobile.features.cards;

import android.util.Pair;

import rx.Observable;
import rx.functions.Func1;

import app.cards.control.ControlItem;

/**
 * Merges the change streams of all control rows into one stream of (new state, control).
 */
public final class ControlChanges {

    private ControlChanges() {
    }

    public static final Func1<Observable<Pair<Boolean, ControlItem<?>>>, Observable<Pair<Boolean, ControlItem<?>>>> FLATTEN =
            changes -> changes;
}
