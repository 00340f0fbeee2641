/*
 * Untyped flatMap step that casts its input to AccountDetails2 and emits each of its limits.
 */
package app.schedule.parse;

import e.f.f.j.account.AccountDetails2;

import rx.functions.Func1;

public final class ExtractAmountFunction implements Func1 {

    @Override
    public Object call(Object details) {
        return rx.Observable.from(((AccountDetails2) details).limits);
    }
}
