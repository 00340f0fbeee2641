package app.schedule.parse;

import e.f.f.j.billpay.Frequency;

import j.o.n;

/**
 * Drops cache misses, where the lookup returned null.
 */
public final class NonNullFilter implements n<Frequency, Boolean> {
    @Override
    public Boolean a(Frequency frequency) {
        return frequency != null;
    }
}
