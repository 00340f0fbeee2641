/*
 * Stateless RxJava predicate that answers true for originating accounts whose wireUseEnabled flag
 * is set; OriginatingAccountFilter reuses its single shared instance.
 */
package payments.model;

import rx.functions.Func1;

public final class WireUseEnabledGetter implements Func1 {
    public static final WireUseEnabledGetter INSTANCE = new WireUseEnabledGetter();

    @Override // Func1
    public final Object call(Object obj) {
        return Boolean.valueOf(((OriginatingAccount) obj).wireUseEnabled);
    }

    private WireUseEnabledGetter() {}
}
