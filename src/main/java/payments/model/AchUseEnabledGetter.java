/*
 * Stateless RxJava predicate that answers true for originating accounts whose achUseEnabled flag
 * is set; OriginatingAccountFilter reuses its single shared instance.
 */
package payments.model;

import rx.functions.Func1;

public final class AchUseEnabledGetter implements Func1 {
    public static final AchUseEnabledGetter INSTANCE = new AchUseEnabledGetter();

    @Override // Func1
    public final Object call(Object obj) {
        return Boolean.valueOf(((OriginatingAccount) obj).achUseEnabled);
    }

    private AchUseEnabledGetter() {}
}
