package core.model.transfers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import core.banking.data.model.transfers.Payee;
import core.banking.data.model.transfers.ScheduleCache;
import e.f.f.j.billpay.Frequency;
import e.f.f.j.billpay.FrequencyParser;
import e.f.f.j.billpay.NamedId;
import e.f.f.j.billpay.NavigationPolicy.TerminationType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * What the a2atransfers service returns: the accounts a transfer can use, its frequencies and
 * service types, the switches of the transfer form, the transfers and the external accounts.
 */
public class TransferSettings extends ScheduleCache {

    /** A transfer ends after a number of occurrences, or never. */
    public static final List<TerminationType> terminationTypes =
            Collections.unmodifiableList(Arrays.asList(TerminationType.NONE, TerminationType.NUMBER));

    public final List<AccountLabels> fromAccounts = new ArrayList<>();
    public final List<AccountLabels> toAccounts = new ArrayList<>();
    public final List<ServiceType> serviceTypes = new ArrayList<>();
    public final List<Transfer> transfers = new ArrayList<>();
    public final List<Payee> externalAccounts = new ArrayList<>();
    public boolean serviceTypesEnabled;
    /** The same value as {@link #serviceTypesEnabled}. */
    public boolean serviceTypeEnabled;
    /** The same value as {@link #serviceTypesEnabled}. */
    public boolean expressEnabled;
    public boolean memoEnabled;
    /** Whether the start date range must be loaded before a transfer is made. */
    public boolean tariffsRequired;

    /**
     * Reads {from_accounts[], to_accounts[], frequencies[{id, name}], service_types[code],
     * is_service_type_enabled, is_memo_enabled, is_tariff_required, transfers[],
     * external_accounts[]}.
     */
    public static TransferSettings parse(JSONObject json) throws JSONException {
        TransferSettings settings = new TransferSettings();
        addAccounts(settings.fromAccounts, json.optJSONArray("from_accounts"));
        addAccounts(settings.toAccounts, json.optJSONArray("to_accounts"));
        settings.frequencies.addAll(new FrequencyParser("id", "name").parseFrequencies(json.optJSONArray("frequencies")));
        JSONArray types = json.optJSONArray("service_types");
        for (int i = 0; types != null && i < types.length(); i++) {
            ServiceType type = ServiceType.fromCode(types.getString(i));
            if (type != null) {
                settings.serviceTypes.add(type);
            }
        }
        settings.serviceTypesEnabled = json.optBoolean("is_service_type_enabled") && !settings.serviceTypes.isEmpty();
        settings.serviceTypeEnabled = settings.serviceTypesEnabled;
        settings.expressEnabled = settings.serviceTypesEnabled;
        settings.memoEnabled = json.optBoolean("is_memo_enabled");
        settings.tariffsRequired = json.optBoolean("is_tariff_required");
        JSONArray transfers = json.optJSONArray("transfers");
        for (int i = 0; transfers != null && i < transfers.length(); i++) {
            settings.transfers.add(new Transfer(transfers.getJSONObject(i)));
        }
        JSONArray external = json.optJSONArray("external_accounts");
        for (int i = 0; external != null && i < external.length(); i++) {
            settings.externalAccounts.add(new Payee(external.getJSONObject(i)));
        }
        return settings;
    }

    public static void addAccounts(List<AccountLabels> accounts, JSONArray array) throws JSONException {
        for (int i = 0; array != null && i < array.length(); i++) {
            accounts.add(new AccountLabels(array.getJSONObject(i)));
        }
    }

    /**
     * True when no account on either side is external, so no transfer can be made.
     */
    public boolean hasNoExternalAccounts() {
        for (AccountLabels account : fromAccounts) {
            if (account.external) {
                return false;
            }
        }
        for (AccountLabels account : toAccounts) {
            if (account.external) {
                return false;
            }
        }
        return true;
    }

    /**
     * The frequency with the given id, as a named option; null when none has it.
     */
    public NamedId findById(String id) {
        return findFrequency(id);
    }

    /**
     * The frequency of the schedule with the given id; null when none has it.
     */
    public Frequency getSchedule(String scheduleId) {
        return findFrequency(scheduleId);
    }
}
