package app.schedule.parse;

import android.text.TextUtils;
import android.util.Pair;

import app.idling.PairFunction;
import app.client.common.format.DateFormatter;
import app.client.common.format.MoneyParser;
import app.data.KeyedStore;
import e.f.f.j.account.AccountDetails2;
import e.f.f.j.account.AccountSummary;
import e.f.f.j.billpay.CollectorFunction;
import e.f.f.j.billpay.Frequency;
import e.f.f.j.billpay.FrequencyParser;
import e.f.f.j.billpay.NamedId;
import e.f.f.j.billpay.RecurringSchedule;
import e.f.f.j.billpay.TerminationOption;
import app.client.domain.banking.ids.AccountId;
import app.ui.util.UiHelper;
import app.schedule.query.ScheduleDetails;

import j.o.n;
import j.p.a.t;
import j.p.a.y0;
import j.p.e.j_2;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns the schedule JSON array into ScheduleDetails, resolving account summaries and recurrence
 * along the way.
 */
public class ScheduleParser {

    /**
     * Frequencies keyed by AccountId. It is filled only while null, so the accounts from the first
     * recurring parse decide its contents for every later call.
     */
    public static KeyedStore<Frequency> accountCache;
    /**
     * Integer-only parser in the UI locale, fixed at class load. For example, "3.5" parses as 3,
     * and non-numeric text throws ParseException.
     */
    public static final NumberFormat amountFormat = NumberFormat.getIntegerInstance(UiHelper
            .getLocale());

    public static AccountSummary resolveAccount(final String securityId, Callable<String>
            callable, Map<String, ? extends AccountSummary> primaryAccounts,
                                                 Map<String, ? extends AccountSummary> accountDetails) {

        // Looks up the id in primaryAccounts, then the id in accountDetails,
        // then the formatted value from the callable in accountDetails
        final j.e_2 left = j.e_2.a(primaryAccounts,
                accountDetails, accountDetails);

        final j.e_2 pairL = j.e_2.a(securityId, securityId);
        final j.e_2 pairR = j.e_2.a(callable);
        final j.e_2 right = j.e_2.a(pairL, pairR);
        final j.e_2 pairs = j.e_2.b(left, right, new PairFunction());

        final j.e_2 resolvedSummaries =
                pairs.d(new n() {
                    @Override
                    public Object a(Object o) {
                        // The pair holds a map and a key. A missing key yields null, which the
                        // filter below skips.
                        final Pair pair = (Pair) o;
                        return (AccountSummary) ((Map) pair.first).get(pair.second);
                    }
                });

        final j.e_2 formattedSummaries = j.e_2.a(callable).d(new
                                                                     n<String, AccountSummary>() {
                                                                         @Override
                                                                         public AccountSummary a(String s) {
                                                                             // This account throws from its number and balance
                                                                             // getters, so callers may only use its id, name and
                                                                             // branch code.
                                                                             return new FormattedAccount(s);
                                                                         }
                                                                     });

        // First non-null match; falls back to an account carrying only the formatted value
        final j.q.a_2 blocking = new j.q.a_2<>(j.e_2.a(resolvedSummaries, formattedSummaries));
        return (AccountSummary) blocking.a(blocking.a_5.b(new n<AccountSummary, Boolean>
                () {
            @SuppressWarnings("ConstantConditions")
            @Override
            public Boolean a(AccountSummary accountSummary) {
                // Skips maps that lack the key, so a later candidate can be chosen.
                return accountSummary != null;
            }
        }).a(1).g());
    }

    /**
     * Any malformed element aborts the whole array with an unchecked rethrow. This includes a
     * missing schedule_id, id or start_date, a missing frequency_option on a recurring entry, or
     * an unparsable recurrence_count.
     */
    public static ArrayList<ScheduleDetails> parseSchedules(JSONArray jsonArray, Map<String,
            ? extends AccountSummary> primaryAccounts, Map<String, ? extends AccountSummary> accountDetails) {
        try {
            final ArrayList<ScheduleDetails> scheduleHoldList = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject jsonObject = jsonArray.getJSONObject(i);
                final ScheduleDetails schedule = new ScheduleDetails();

                schedule.fromAccount = new AccountId(jsonObject.getString("schedule_id"));
                schedule.toAccount = new AccountId(jsonObject.getString("id"));

                // amount is optional. Without it, amountValue stays null.
                String amountStr = UiHelper.optStringOrNull(jsonObject, "amount");
                if (amountStr != null) {
                    schedule.amountValue = MoneyParser.parse(amountStr);
                }

                final String fromAccountName = UiHelper.optStringOrNull(jsonObject, "from_account_id");
                final String toAccountName = UiHelper.optStringOrNull(jsonObject, "to_account_id");

                // The callable supplies from_account_formatted, which is used when neither map has
                // the id.
                final AccountSummary fromAccountSummary = resolveAccount(fromAccountName, new FromAccountCallable
                                (jsonObject),
                        primaryAccounts, accountDetails);

                final AccountSummary toAccountSummary = resolveAccount(toAccountName, new ToAccountCallable
                                (jsonObject),
                        primaryAccounts, accountDetails);

                schedule.fromAccountDetail = fromAccountSummary;
                schedule.toAccountDetail = toAccountSummary;

                schedule.status = UiHelper.optStringOrNull(jsonObject, "status");
                // Missing boolean keys default to false.
                schedule.pending = jsonObject.optBoolean("is_pending");
                schedule.canEdit = jsonObject.optBoolean("can_edit");
                schedule.canDelete = jsonObject.optBoolean("can_delete");
                schedule.recurring = jsonObject.optBoolean("is_recurring");
                schedule.scheduleId = UiHelper.optStringOrNull(jsonObject, "schedule_id");
                schedule.type = UiHelper.optStringOrNull(jsonObject, "type");
                // start_date is required. getString throws when it is absent.
                schedule.startDate = DateFormatter.parse(jsonObject.getString
                        ("start_date"));
                // Only recurring entries get a recurrence. The flag is then recomputed from the
                // parsed frequency.
                if (schedule.recurring) {
                    Frequency frequency;
                    String exception = UiHelper.optStringOrNull(jsonObject, "recurring_exception");
                    // An absent or empty recurring_exception means a normal frequency. Otherwise
                    // the exception text becomes both the id and the label of a non-repeating
                    // frequency.
                    if (exception == null || exception.isEmpty()) {
                        final JSONObject holdFreDataMap = new JSONObject();
                        final String frequencyStr = jsonObject.getString("frequency_option");
                        holdFreDataMap.put("name", frequencyStr);
                        String freDesc;
                        // Built from the primaryAccounts values that are AccountDetails2. Later
                        // calls reuse it even if they pass different accounts.
                        if (accountCache == null) {
                            // Frequencies of all detailed accounts, collected once and keyed by id
                            final j.e_2 listStream = j.e_2.a(primaryAccounts
                                    .values()).a(AccountDetails2.class)
                                    .c(new ExtractAmountFunction());
                            final y0 operator = new y0<>(new ExtractIdFunction());
                            final j.e_2.a_2 onSubscribe = listStream.a_5;
                            final j.e_2 collected = j.e_2.b(new t(onSubscribe, operator))
                                    .a(new CollectorFunction());
                            accountCache = (KeyedStore) new j.q.a_2<>(collected).a();
                        }

                        // Looks up frequency_option in the cache by wrapping it in an AccountId,
                        // then takes the cached frequency's name.
                        final j.e_2 stream = new j_2<String>(frequencyStr).d
                                (new LookupAccountFunction()).b(new
                                                                                                    NonNullFilter
                        ()).d(new ExtractNameFunction());
                        freDesc = (String) new j.q.a_2<>(stream).a(frequencyStr);

                        // A non-null recurring_frequency4display overrides the looked-up
                        // description.
                        if (!jsonObject.isNull("recurring_frequency4display")) {
                            freDesc = jsonObject.optString("recurring_frequency4display");
                        }
                        holdFreDataMap.put("description", freDesc);
                        // Reads the name and description keys put into holdFreDataMap above.
                        final FrequencyParser freParser = new FrequencyParser("name",
                                "description");
                        final Frequency.FrequencyBuilder parseOption = freParser.parse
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

                    String rcount = UiHelper.optStringOrNull(jsonObject, "recurrence_count");
                    String holdEnddate = UiHelper.optStringOrNull(jsonObject, "end_date");
                    TerminationOption.TerminationType type;
                    Object value;

                    // A non-empty recurrence_count wins over end_date, and empty strings count as
                    // absent. Example: count "12" with an end_date gives NUMBER with value 12.
                    if (!TextUtils.isEmpty(rcount)) {
                        type = TerminationOption.TerminationType.NUMBER;
                        value = amountFormat.parse(rcount);
                    } else if (!TextUtils.isEmpty(holdEnddate)) {
                        type = TerminationOption.TerminationType.END_DATE;
                        value = DateFormatter.parse
                                (holdEnddate);
                    } else {
                        type = TerminationOption.TerminationType.NONE;
                        value = null;
                    }

                    final TerminationOption option = new TerminationOption(
                            type, value);
                    // Assigns recurrence, then sets recurring to false when its frequency is
                    // one-time. A true flag from the JSON can therefore become false here.
                    schedule.recurring = !(schedule.recurrence = new RecurringSchedule(frequency,
                            option)).frequency.oneTime;

                }
                schedule.description = UiHelper.optStringOrNull(jsonObject, "description");
                scheduleHoldList.add(schedule);
            }
            return scheduleHoldList;
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    // Rethrows checked JSON and parse exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable is thrown unchanged. The
        // return type only lets callers write throw.
        throw (T) thrown;
    }

    /**
     * Minimal account carrying only a formatted string as its internal id. The name is empty, the
     * branch code is null, and the number and balance getters throw.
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
