/*
 * Maps an id to the Frequency cached under its AccountId in ScheduleParser.accountCache, giving
 * null when it is absent; the cache must be built before this runs.
 */
package app.schedule.parse;

import app.data.KeyedStore;
import e.f.f.j.billpay.Frequency;
import app.bank.client.model.identity.AccountId;

import rx.functions.Func1;

public final class LookupAccountFunction implements Func1<String, Frequency> {
    @Override
    public Frequency call(String id) {
        final KeyedStore<Frequency> store = ScheduleParser.accountCache;
        return store.valuesByKey.get(new AccountId(id));
    }
}
