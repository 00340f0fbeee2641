package app.schedule.parse;

import app.data.KeyedStore;
import e.f.f.j.billpay.Frequency;
import app.client.domain.banking.ids.AccountId;

import j.o.n;

/**
 * Reads ScheduleParser.accountCache, so the cache must be filled first, or this throws
 * NullPointerException.
 */
public final class LookupAccountFunction implements n<String, Frequency> {
    @Override
    public Frequency a(String id) {
        final KeyedStore<Frequency> store = ScheduleParser.accountCache;
        return (Frequency) store.entries.get(new AccountId(id));
    }
}
