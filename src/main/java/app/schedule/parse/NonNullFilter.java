/*
 * Filter predicate that passes only non-null frequencies, dropping failed cache lookups.
 */
package app.schedule.parse;

import e.f.f.j.billpay.Frequency;

import rx.functions.Func1;

public final class NonNullFilter implements Func1<Frequency, Boolean> {
    @Override
    public Boolean call(Frequency frequency) {
        return frequency != null;
    }
}
