package payments.model;

import j.o.n;

/**
 * Stateless singleton; the constructor is private.
 */
public final class AchUseEnabledGetter implements n {
    public static final AchUseEnabledGetter INSTANCE = new AchUseEnabledGetter();

    @Override // j.o.n
    public final Object a(Object obj) {
        // Throws ClassCastException for anything but an OriginatingAccount.
        return Boolean.valueOf(((OriginatingAccount) obj).achUseEnabled);
    }

    private AchUseEnabledGetter() {}
}
