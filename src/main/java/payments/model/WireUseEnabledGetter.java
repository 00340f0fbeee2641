package payments.model;

import j.o.n;

/**
 * Stateless singleton; the constructor is private.
 */
public final class WireUseEnabledGetter implements n {
    public static final WireUseEnabledGetter INSTANCE = new WireUseEnabledGetter();

    @Override // j.o.n
    public final Object a(Object obj) {
        // Throws ClassCastException for anything but an OriginatingAccount.
        return Boolean.valueOf(((OriginatingAccount) obj).wireUseEnabled);
    }

    private WireUseEnabledGetter() {}
}
