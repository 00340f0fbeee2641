package app.schedule.parse;

import e.f.f.j.billpay.Frequency;

import j.o.n;

/**
 * The name returned here becomes the frequency's description text.
 */
public final class ExtractNameFunction implements n<Frequency, String> {
    @Override
    public String a(Frequency frequency) {
        return frequency.name;
    }
}
