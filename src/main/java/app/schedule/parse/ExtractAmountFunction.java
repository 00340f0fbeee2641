package app.schedule.parse;

import e.f.f.j.account.AccountDetails2;

import j.o.n;

/**
 * Expands one account into its frequencies. The input must be AccountDetails2.
 */
public final class ExtractAmountFunction implements n {

    @Override
    public Object a(Object details) {
        return j.e_2.a(((AccountDetails2) details).frequencies);
    }
}
