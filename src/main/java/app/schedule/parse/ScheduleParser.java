/*
 * Converts a JSON array of schedule entries into ScheduleDetails objects. Each side's account is
 * resolved against two account maps, and recurring entries get a RecurringSchedule built from a
 * frequency and a termination rule. parseSchedules calls resolveAccount twice per entry, once with
 * FromAccountCallable and once with ToAccountCallable. For a recurring entry without an exception
 * string, it builds the static accountCache once per call and reads it through
 * LookupAccountFunction. Any exception ends the whole parse.
 */
package app.schedule.parse;

import android.text.TextUtils;
import android.util.Pair;

import app.idling.PairFunction;
import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;
import app.data.KeyedStore;
import e.f.f.j.account.AccountDetails2;
import e.f.f.j.account.AccountSummary;
import e.f.f.j.billpay.FragmentHost;
import e.f.f.j.billpay.Frequency;
import e.f.f.j.billpay.FrequencyParser;
import e.f.f.j.billpay.NamedId;
import e.f.f.j.billpay.RecurringSchedule;
import e.f.f.j.billpay.NavigationPolicy;
import app.bank.client.model.identity.AccountId;
import app.ui.util.UiHelper;
import app.schedule.query.ScheduleDetails;

import rx.functions.Func1;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleParser {

    /**
     * Frequencies keyed by AccountId. It is cleared at the start of each parse and filled from that
     * parse's accounts at its first recurring entry.
     */
    public static KeyedStore<Frequency> accountCache;
    /**
     * Integer-only parser in the locale UiHelper gives at class load; it reads a recurrence count
     * such as "3" as 3 and stops at any fraction.
     */
    public static final NumberFormat amountFormat = NumberFormat.getIntegerInstance(UiHelper
            .getLocale());

    /**
     * Returns the first non-null map hit and blocks the caller until it has one, or else a
     * FormattedAccount holding the callable's string. Example: an id absent from primaryAccounts
     * but present in accountDetails matches on the second try.
     */
    public static AccountSummary resolveAccount(final String securityId, Callable<String>
            callable, Map<String, ? extends AccountSummary> primaryAccounts,
                                                 Map<String, ? extends AccountSummary> accountDetails) {

        // Looks up the id in primaryAccounts, then the id in accountDetails,
        // then the formatted value from the callable in accountDetails
        final rx.Observable left = rx.Observable.just(primaryAccounts,
                accountDetails, accountDetails);

        // The id goes in twice, then the callable's string, so the three keys line up by position
        // with the three maps in left.
        final rx.Observable pairL = rx.Observable.just(securityId, securityId);
        final rx.Observable pairR = rx.Observable.fromCallable(callable);
        final rx.Observable right = rx.Observable.concat(pairL, pairR);
        // zip pairs the two streams by position, yielding three (map, key) pairs.
        final rx.Observable pairs = rx.Observable.zip(left, right, new PairFunction());

        final rx.Observable resolvedSummaries =
                pairs.map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        final Pair pair = (Pair) o;
                        // A miss gives null, which the filter below drops so that the next pair is
                        // tried.
                        return (AccountSummary) ((Map) pair.first).get(pair.second);
                    }
                });

        // concat subscribes to this fallback only after all three lookups miss, since first()
        // stops at a match; the callable then runs a second time.
        final rx.Observable formattedSummaries = rx.Observable.fromCallable(callable).map(new
                                                                     Func1<String, AccountSummary>() {
                                                                         @Override
                                                                         public AccountSummary call(String s) {
                                                                             return new FormattedAccount(s);
                                                                         }
                                                                     });

        // First non-null match; falls back to an account carrying only the formatted value
        final rx.Observable candidates = rx.Observable.concat(resolvedSummaries, formattedSummaries);
        // When the callable returns, the fallback emits a non-null FormattedAccount, so first()
        // always has an item; an exception from the callable surfaces from this blocking call.
        return (AccountSummary) candidates.filter(new Func1<AccountSummary, Boolean>
                () {
            @SuppressWarnings("ConstantConditions")
            @Override
            public Boolean call(AccountSummary accountSummary) {
                return accountSummary != null;
            }
        }).toBlocking().first();
    }

    /**
     * Returns one ScheduleDetails per array element, in array order. schedule_id, id and
     * start_date are read with getString, as is frequency_option for recurring entries without an
     * exception. One missing key therefore aborts the parse, and no partial list is returned.
     */
    public static ArrayList<ScheduleDetails> parseSchedules(JSONArray jsonArray, Map<String,
            ? extends AccountSummary> primaryAccounts, Map<String, ? extends AccountSummary> accountDetails) {
        // Drops the previous call's cache so that frequencies come only from this call's
        // primaryAccounts.
        accountCache = null;
        try {
            final ArrayList<ScheduleDetails> scheduleHoldList = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject jsonObject = jsonArray.getJSONObject(i);
                final ScheduleDetails schedule = new ScheduleDetails();

                schedule.fromAccount = new AccountId(jsonObject.getString("schedule_id"));
                schedule.toAccount = new AccountId(jsonObject.getString("id"));

                String amountStr = UiHelper.optStringOrNull(jsonObject, "amount");
                if (amountStr != null) {
                    schedule.amountValue = MoneyParser.parse(amountStr);
                }

                // These ids are the first lookup keys; the *_formatted strings read by the
                // callables are the last key and the fallback.
                final String fromAccountName = UiHelper.optStringOrNull(jsonObject, "from_account_id");
                final String toAccountName = UiHelper.optStringOrNull(jsonObject, "to_account_id");

                final AccountSummary fromAccountSummary = resolveAccount(fromAccountName, new FromAccountCallable
                                (jsonObject),
                        primaryAccounts, accountDetails);

                final AccountSummary toAccountSummary = resolveAccount(toAccountName, new ToAccountCallable
                                (jsonObject),
                        primaryAccounts, accountDetails);

                schedule.fromAccountDetail = fromAccountSummary;
                schedule.toAccountDetail = toAccountSummary;

                schedule.status = UiHelper.optStringOrNull(jsonObject, "status");
                schedule.pending = jsonObject.optBoolean("is_pending");
                schedule.canEdit = jsonObject.optBoolean("can_edit");
                schedule.canDelete = jsonObject.optBoolean("can_delete");
                schedule.recurring = jsonObject.optBoolean("is_recurring");
                schedule.scheduleId = UiHelper.optStringOrNull(jsonObject, "schedule_id");
                schedule.type = UiHelper.optStringOrNull(jsonObject, "type");
                schedule.startDate = DateFormatter.parse(jsonObject.getString
                        ("start_date"));
                // recurring holds the raw is_recurring flag until it is overwritten at the end of
                // this block.
                if (schedule.recurring) {
                    Frequency frequency;
                    String exception = UiHelper.optStringOrNull(jsonObject, "recurring_exception");
                    // A non-empty recurring_exception replaces the normal frequency with a
                    // non-repeating one named by the exception string; null and empty are treated
                    // alike.
                    if (exception == null || exception.isEmpty()) {
                        final JSONObject holdFreDataMap = new JSONObject();
                        // frequency_option is both the frequency's name and the accountCache
                        // lookup key.
                        final String frequencyStr = jsonObject.getString("frequency_option");
                        holdFreDataMap.put("name", frequencyStr);
                        String freDesc;
                        // Built from the primaryAccounts values that are AccountDetails2, once per
                        // parse.
                        if (accountCache == null) {
                            // Frequencies of all detailed accounts, collected once and keyed by id
                            final rx.Observable listStream = rx.Observable.from(primaryAccounts
                                    .values()).ofType(AccountDetails2.class)
                                    .flatMap(new ExtractAmountFunction());
                            // Keeps the first Frequency seen for each identifier across all
                            // accounts' limits.
                            final rx.Observable distinctStream = listStream.distinct(new ExtractIdFunction());
                            final rx.Observable collected = distinctStream
                                    .compose(new FragmentHost());
                            // single() requires the composed stream to emit exactly one value,
                            // which is stored as the shared cache.
                            accountCache = (KeyedStore) collected.toBlocking().single();
                        }

                        final rx.Observable stream = rx.Observable.just(frequencyStr).map
                                (new LookupAccountFunction()).filter(new
                                                                                                    NonNullFilter
                        ()).map(new ExtractNameFunction());
                        // When the cache has no Frequency for the option, the raw frequency_option
                        // text becomes the description.
                        freDesc = (String) stream.toBlocking().firstOrDefault(frequencyStr);

                        // A non-null recurring_frequency4display overrides both the cached label
                        // and the raw option.
                        if (!jsonObject.isNull("recurring_frequency4display")) {
                            freDesc = jsonObject.optString("recurring_frequency4display");
                        }
                        holdFreDataMap.put("description", freDesc);
                        final FrequencyParser freParser = new FrequencyParser("name",
                                "description");
                        final Frequency.FrequencyBuilder parseOption = freParser.parseFrequency
                                (holdFreDataMap);
                        frequency = new Frequency(parseOption);
                    } else {
                        final NamedId.NamedIdBuilder builder = new NamedId.NamedIdBuilder();
                        builder.identifier = new AccountId(exception);
                        builder.label = exception;
                        final Frequency.FrequencyBuilder frequencyBuilder = new Frequency
                                .FrequencyBuilder(builder);
                        frequencyBuilder.repeating = false;
                        frequency = new Frequency(frequencyBuilder);
                    }

                    // A non-empty recurrence_count wins over end_date; with neither, the rule is
                    // NONE with a null value.
                    String rcount = UiHelper.optStringOrNull(jsonObject, "recurrence_count");
                    String holdEnddate = UiHelper.optStringOrNull(jsonObject, "end_date");
                    NavigationPolicy.TerminationType type;
                    Object value;

                    if (!TextUtils.isEmpty(rcount)) {
                        type = NavigationPolicy.TerminationType.NUMBER;
                        // Returns a Number; text with no leading digits throws ParseException,
                        // which reaches the catch below.
                        value = amountFormat.parse(rcount);
                    } else if (!TextUtils.isEmpty(holdEnddate)) {
                        type = NavigationPolicy.TerminationType.END_DATE;
                        value = DateFormatter.parse
                                (holdEnddate);
                    } else {
                        type = NavigationPolicy.TerminationType.NONE;
                        value = null;
                    }

                    final NavigationPolicy option = new NavigationPolicy(
                            type, value);
                    // Stores the recurrence, then sets recurring to the negation of its
                    // frequency's oneTime flag, so an entry sent with is_recurring true can end up
                    // non-recurring.
                    schedule.recurring = !(schedule.recurrence = new RecurringSchedule(frequency,
                            option)).frequency.oneTime;

                }
                schedule.description = UiHelper.optStringOrNull(jsonObject, "description");
                scheduleHoldList.add(schedule);
            }
            return scheduleHoldList;
        } catch (Throwable e) {
            // Checked JSONException and ParseException reach the caller unwrapped, along with any
            // runtime failure.
            throw rethrowUnchecked(e);
        }
    }

    // Rethrows checked JSON and parse exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast is erased, so the original Throwable is thrown as it is; the RuntimeException
        // return type only lets callers write throw, so the compiler sees the path end.
        throw (T) thrown;
    }

    /**
     * AccountSummary carrying only formatted account text, returned by resolveAccount when no map
     * matches; getInternalId returns that text, and the number and balance getters throw
     * UnsupportedOperationException.
     */
    public static final class FormattedAccount implements AccountSummary {
        public final String formattedAccount;

        public FormattedAccount(final String formattedAccount) {
            this.formattedAccount = formattedAccount;
        }

        @Override
        public String getInternalId() {
            return formattedAccount;
        }

        @Override
        public String getName() {
            return "";
        }

        @Override
        public String getAccountNumber() {
            throw new UnsupportedOperationException("this implementation only implements Account#getFormattedAccount()");
        }

        @Override
        public String getBranchCode() {
            return null;
        }

        @Override
        public BigDecimal getPrimaryBalance() {
            throw new UnsupportedOperationException("this implementation only implements Account#getFormattedAccount()");
        }

        @Override
        public BigDecimal getSecondaryBalance() {
            throw new UnsupportedOperationException("this implementation only implements Account#getFormattedAccount()");
        }
    }
}
