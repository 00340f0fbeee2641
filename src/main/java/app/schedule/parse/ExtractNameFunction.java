/*
 * Maps a Frequency to its label, which the parser uses as the frequency description.
 */
package app.schedule.parse;

import e.f.f.j.billpay.Frequency;

import rx.functions.Func1;

public final class ExtractNameFunction implements Func1<Frequency, String> {
    @Override
    public String call(Frequency frequency) {
        return frequency.label;
    }
}
