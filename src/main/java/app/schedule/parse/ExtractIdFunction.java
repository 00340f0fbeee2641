package app.schedule.parse;

import e.f.f.j.billpay.Frequency;

import j.o.n;

/**
 * Supplies the key each cached frequency is stored under.
 */
public final class ExtractIdFunction implements n<Frequency, Object> {
    @Override
    public Object a(Frequency frequency) {
        return frequency.id;
    }
}
