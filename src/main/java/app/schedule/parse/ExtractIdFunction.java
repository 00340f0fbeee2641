/*
 * Key selector returning a Frequency's identifier, so distinct drops frequencies whose identifier
 * repeats.
 */
package app.schedule.parse;

import e.f.f.j.billpay.Frequency;

import rx.functions.Func1;

public final class ExtractIdFunction implements Func1<Frequency, Object> {
    @Override
    public Object call(Frequency frequency) {
        return frequency.identifier;
    }
}
