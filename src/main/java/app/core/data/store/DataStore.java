/*
 * Holds the app's loaded banking data in memory: most datasets sit in a BillPayState holder that
 * the constructor seeds with an empty value and, for most, flags stale until loaded. The account
 * list in entries feeds several derived indexes. entryIndex maps an AccountId built from the
 * account number to its entry. typeIndexByCategory and typeIndex map a category token, with null
 * meaning every category, to per-feature lists, and messagesByCategory groups scheduled items from
 * serviceRoster by category. updateEntries replaces the list and rebuilds the account indexes, the
 * per-account setters find their target through entryIndex, and most lookups and setters
 * synchronize on the store.
 */
package app.core.data.store;

import android.os.SystemClock;

import app.core.common.security.session.Session;
import app.data.CacheKey;
import app.data.Environment2;
import app.data.KeyedStore;
import core.app.data.config.ClientConfig;
import app.core.data.model.BillPayState;
import e.f.f.j.account.AccountDetails2;
import e.f.f.j.account.AccountFeature;
import e.f.f.j.account.AccountSummary;
import e.f.f.j.account.RewardLevel;
import e.f.f.j.bills.BillPayInfo;
import app.core.api.model.billpay.BillPayConfig;
import app.core.data.model.calendar.CalendarData;
import core.model.transfers.TransferSettings;
import app.model.transactions.FilterOption;
import app.model.transaction.DepositRecord;
import mobile.banking.model.data.c2c.PayeeDirectory;
import app.model.payee.FeatureFlags;
import e.f.f.j.transaction.TransactionList;
import app.bank.client.model.identity.AccountId;
import app.loans.model.PaymentSetup;
import api.model.location.LocationItem;
import app.data.p2p.P2pPayments;
import app.data.p2p.Payee;
import app.core.data.model.p2p.PayeeList;
import payments.model.PaymentData;
import app.payments.model.PaymentsState;
import e.f.f.j.payments.StatementPreferences;
import app.core.data.model.options.RequestOptions;
import app.core.common.platform.loyalty.model.Offer;
import rewards.model.RedeemedReward;
import rewards.model.RedemptionReward;
import app.schedule.entry.ScheduleBundle;
import app.schedule.query.OccurrenceIndex;
import app.schedule.query.ScheduleDetails;
import e.f.f.j.config.Settings2;
import app.model.account.StatementList;
import app.model.transaction.Transaction;
import e.f.f.j.transfers.AccountData;
import app.core.data.model.dashboard.WidgetMap;
import app.client.core.common.filters.FilterConfig;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataStore implements Environment2, CacheKey {

    public Session session;
    public final ClientConfig cacheStore;
    /**
     * Built by buildCodeIndex; findByCode and containsCode read it, so it must be swapped together
     * with entries or lookups return accounts from the old list.
     */
    public KeyedStore<AccountDetails2> entryIndex;
    public BillPayState<BillPayConfig> profile;
    public int revision;
    /**
     * Replaced wholesale by updateEntries; the derived indexes reflect this list only as of their
     * last rebuild.
     */
    public BillPayState<List<AccountDetails2>> entries;
    public BillPayState<Settings2> fees;
    public BillPayState<List<Transaction>> accounts;
    public BillPayState<List<Payee>> limits;
    public BillPayState<List<Offer>> bookings;
    public BillPayState<List<CacheToken>> categories;
    public BillPayState<FeatureFlags> contacts;
    public BillPayState<BillPayInfo> settings;
    public BillPayState<List<RedeemedReward>> drafts;
    public BillPayState<List<AccountSummary>> calendarEvents;
    public BillPayState<TransferSettings> payments;
    public BillPayState<CalendarData> tariffs;
    public BillPayState<PayeeList> offers;
    public final PayeeDirectory storage;
    public final PaymentsState journal;
    public BillPayState<List<RedemptionReward>> reviews;
    public BillPayState<TransactionList> branches;
    public BillPayState<PaymentData> sessions;
    public BillPayState<PaymentSetup> weatherState;
    public BillPayState<P2pPayments> currencies;
    /**
     * One ValueHolder reachable under four field names: badgeCounter, sidebarSettings and badges
     * are assigned this same reference, so a change made through any name shows through all of
     * them.
     */
    public final app.value.ValueHolder mutex = new app.value.ValueHolder();
    /** The same holder as {@link #mutex}: the sidebar badge counts by item view id. */
    public final app.value.ValueHolder badgeCounter = mutex;
    /**
     * Same object again, not a separate holder.
     */
    public final app.value.ValueHolder sidebarSettings = mutex;
    public final app.value.ValueHolder badges = mutex;
    /** The LormeDor (positive pay SSO) page settings, loaded by LormeDorRequest. */
    public BillPayState<app.data.config.PageSettings> lormeDor;
    /** Whether the sami data of the fragment host is refreshed after a feature result. */
    public final SamiSettings samiSettings = new SamiSettings();

    /**
     * enabled starts true; samiSettings is final, so the flag is changed in place rather than by
     * swapping the object.
     */
    public static class SamiSettings {
        public boolean enabled = true;
    }

    /** Every loaded account, in server order (the balance widget shows the first). */
    public synchronized List<AccountDetails2> getAccounts() {
        // Returns the held list itself, not a copy: caller changes reach the store, and a list
        // obtained before updateEntries stays the old list.
        return entries.value;
    }

    /** The accounts offered as app shortcuts (balances on the launcher icon): all visible accounts. */
    public synchronized List<AccountDetails2> getShortcutCandidates() {
        // listVisible builds a fresh list on each call, leaving out hidden accounts and those
        // whose receivePolicy is neither ALL nor RECEIVE.
        return listVisible();
    }

    /** The user's accounts in display order (the first is the primary account). */
    public final class AccountMapView {
        /**
         * As a non-static inner class, each call reads the enclosing store's current
         * typeIndexByCategory, so a view kept across updateEntries still sees the rebuilt index.
         */
        public List<AccountSummary> getAccounts() {
            return getByTypeForAll(AccountFeature.ALL);
        }
    }

    public AccountMapView getAccountMap() {
        // A new view object per call; it holds no data of its own.
        return new AccountMapView();
    }

    /** The same as {@link #findByCode}. */
    public AccountDetails2 getAccount(String accountNumber) {
        return findByCode(accountNumber);
    }

    /** The accounts offered as app shortcuts (the same as {@link #getShortcutCandidates}). */
    public List<AccountDetails2> getEnabledAccounts() {
        return getShortcutCandidates();
    }

    /** Whether the session content must be reloaded (e.g. after a language change). */
    public static class SessionState {
        public boolean refreshRequired;
        /** Set once transactions were marked attended, so their lists reload. */
        public boolean transactionsUpdated;

        public void setRefreshRequired(boolean refreshRequired) {
            this.refreshRequired = refreshRequired;
        }
    }

    /**
     * One SessionState per store, handed out by both getSessionState and getSessionStatus, so a
     * flag set through either getter is seen through the other.
     */
    public final SessionState sessionState = new SessionState();

    public SessionState getSessionState() {
        return sessionState;
    }

    /** The same state object (UpdateTransactionsRequest sets transactionsUpdated). */
    public SessionState getSessionStatus() {
        return sessionState;
    }

    /** elapsedRealtime of the last FICO score product refresh. */
    public long lastProductRefreshFicoScore;

    /**
     * Takes a SystemClock.elapsedRealtime value, which counts from device boot, so stored values
     * are only comparable within one boot.
     */
    public void setLastProductRefreshFicoScore(long elapsedRealtime) {
        lastProductRefreshFicoScore = elapsedRealtime;
    }

    /** The funding accounts of tax payments: every account. */
    public List<core.app.data.model.account.FundingAccount> getFundingAccounts() {
        // The list wrapped here is the null-category, ALL-feature list of typeIndexByCategory, so
        // hidden accounts are absent but inactive ones remain.
        return core.app.data.model.account.FundingAccount.of(getByTypeForAll(AccountFeature.ALL));
    }

    /** Tax payment settings (jurisdictions, form types), as RetailPaymentsRequest loads them. */
    public core.app.data.config.ClientConfig clientConfig = new core.app.data.config.ClientConfig.TaxSettings();

    public SamiSettings getSamiSettings() {
        return samiSettings;
    }

    public BillPayState<app.data.config.PageSettings> getSettingsHolder() {
        return lormeDor;
    }
    /** Progress of the new-account flow (springboard btn_new_account). */
    public final NewAccountState newAccountState = new NewAccountState();

    /** Progress of the new-account flow: started once the user asked for a new account. */
    public static class NewAccountState {
        public boolean started;
    }

    public NewAccountState getNewAccountState() {
        return newAccountState;
    }

    /** The logged-in user's session, or null while nobody is logged in. */
    public app.model.media.MediaHandle getUserSession() {
        final app.model.media.MediaHandle current = app.data.AppState.appData.session;
        // Returns the global session only when it exists and isUsable reports true; every other
        // case yields null.
        return current != null && current.isUsable() ? current : null;
    }
    public BillPayState<StatementPreferences> statusHolder;
    public BillPayState<OccurrenceIndex> serviceRoster;
    public BillPayState<ScheduleBundle> serviceSelection;
    public BillPayState<AccountData> locations;
    public BillPayState<StatementList> preferences;
    public BillPayState<RequestOptions> primaryFilter;
    public BillPayState<RequestOptions> secondaryFilter;
    public BillPayState<RequestOptions> tertiaryFilter;
    public BillPayState<RequestOptions> quaternaryFilter;
    public BillPayState<RequestOptions> quinaryFilter;
    public BillPayState<WidgetMap> reminders;
    public Map<String, List<ScheduleDetails>> messagesByCategory;
    public Map<String, Map<AccountFeature, List<AccountDetails2>>> typeIndex;
    public Map<String, Map<AccountFeature, List<AccountDetails2>>> typeIndexByCategory;
    public BillPayState<List<LocationItem>> notices;
    /**
     * Unlike most holders here, this one is created without setting stale.
     */
    public BillPayState<FilterConfig> filterSettings = new BillPayState<>(new FilterConfig());
    public e.f.b.x.g.WeldaZoData weldaZoData;

    /**
     * Order matters here: entries, categories and serviceRoster are all assigned before the index
     * builders run, because buildCodeIndex, buildMessageIndex, buildCategoryIndex and
     * buildTypeIndex read those fields. categories is still empty at this point, so each
     * category-keyed map built below holds only the null key.
     */
    public DataStore() {
        //initialize state objects, flagged as stale until loaded
        BillPayState<List<Offer>> state15 = new BillPayState<>(new ArrayList<>(0));
        state15.stale = true;
        bookings = state15;

        BillPayState<List<RedemptionReward>> state13 = new BillPayState<>(new ArrayList<>(0));
        state13.stale = true;
        reviews = state13;

        BillPayState<List<RedeemedReward>> state14 = new BillPayState<>(new ArrayList<>(0));
        state14.stale = true;
        drafts = state14;

        BillPayState<OccurrenceIndex> state16 = new BillPayState<>(new OccurrenceIndex());
        state16.stale = true;
        serviceRoster = state16;

        BillPayState<ScheduleBundle> state17 = new BillPayState<>(null);
        state17.stale = true;
        serviceSelection = state17;

        BillPayState<BillPayInfo> state37 = new BillPayState<>(new BillPayInfo());
        state37.stale = true;
        settings = state37;

        BillPayState<List<Transaction>> state4 = new BillPayState<>(new ArrayList<>(0));
        state4.stale = true;
        accounts = state4;

        BillPayState<List<AccountSummary>> state18 = new BillPayState<>(new ArrayList<>(0));
        state18.stale = true;
        calendarEvents = state18;

        BillPayState<TransactionList> state33 = new BillPayState<>(new TransactionList());
        state33.stale = true;
        branches = state33;

        BillPayState<BillPayConfig> state39 = new BillPayState<>(new BillPayConfig());
        state39.stale = true;
        profile = state39;

        BillPayState<FeatureFlags> state19 = new BillPayState<>(new FeatureFlags());
        state19.stale = true;
        contacts = state19;

        BillPayState<PaymentData> state38 = new BillPayState<>(new PaymentData());
        state38.stale = true;
        sessions = state38;

        BillPayState<P2pPayments> state34 = new BillPayState<>(new P2pPayments());
        state34.stale = true;
        currencies= state34;

        //  limits
        BillPayState<List<Payee>> state11 = new BillPayState<>(new ArrayList<>(0));
        state11.stale = true;
        limits = state11;

        BillPayState<PayeeList> state20 = new BillPayState<>(new PayeeList());
        state20.stale = true;
        offers = state20;

        storage = new PayeeDirectory();
        journal = new PaymentsState();
        // notices starts with an empty list and, unlike its neighbours, is not flagged stale.
        notices = new BillPayState<>(Collections.emptyList());
        Collections.emptyList();
        SystemClock.elapsedRealtime();

        //  payments
        BillPayState<TransferSettings> state21 = new BillPayState<>(new TransferSettings());
        state21.stale = true;
        payments = state21;

        BillPayState<CalendarData> state32 = new BillPayState<>(new CalendarData());
        state32.stale = true;
        tariffs = state32;

        BillPayState<PaymentSetup> state24 = new BillPayState<>(new PaymentSetup());
        state24.stale = true;
        weatherState = state24;

        BillPayState<StatementPreferences> state23 = new BillPayState<>(new StatementPreferences());
        state23.stale = true;
        statusHolder = state23;

        BillPayState<AccountData> state36 = new BillPayState<>(new AccountData());
        state36.stale = true;
        locations = state36;

        // RequestOptions
        BillPayState<RequestOptions> state25 = new BillPayState<>(new RequestOptions());
        state25.stale = true;
        primaryFilter = state25;

        BillPayState<RequestOptions> state26 = new BillPayState<>(new RequestOptions());
        state26.stale = true;
        secondaryFilter = state26;

        BillPayState<RequestOptions> state27 = new BillPayState<>(new RequestOptions());
        state27.stale = true;
        tertiaryFilter = state27;

        BillPayState<RequestOptions> state28 = new BillPayState<>(new RequestOptions());
        state28.stale = true;
        quaternaryFilter = state28;

        BillPayState<RequestOptions> state29 = new BillPayState<>(new RequestOptions());
        state29.stale = true;
        quinaryFilter = state29;

        BillPayState<Settings2> state = new BillPayState<>(new Settings2());
        state.stale = true;
        fees = state;

        //  categories
        BillPayState<List<CacheToken>> state12 = new BillPayState<>(new ArrayList<>(0));
        state12.stale = true;
        categories = state12;

        BillPayState<List<AccountDetails2>> data = new BillPayState<>(new ArrayList<>(0));
        entries = data;
        // Setting stale after the assignment still marks the same holder object, so the order of
        // these two lines does not matter.
        data.stale = true;

        entryIndex = buildCodeIndex(entries.value);
        messagesByCategory = buildMessageIndex();
        typeIndexByCategory = buildCategoryIndex();
        typeIndex = buildTypeIndex();
        cacheStore = new ClientConfig.ClientInfo();

        //  statements
        BillPayState<StatementList> state22 = new BillPayState<>(new StatementList());
        state22.stale = true;
        preferences = state22;

        BillPayState<WidgetMap> state31 = new BillPayState<>(new WidgetMap());
        state31.stale = true;
        reminders = state31;

        // positive pay page
        lormeDor = new BillPayState<>(new app.data.config.PageSettings());
        lormeDor.stale = true;
    }

    /**
     * Returns a new list each call, skipping hidden entries and entries that do not accept
     * transfers in.
     */
    public synchronized List<AccountDetails2> listVisible() {
        // Example: entries A (visible, policy ALL), B (hidden) and C (visible, policy other than
        // ALL or RECEIVE) yield [A]. Changing the returned list does not affect entries.
        List<AccountDetails2> closures = new ArrayList<>();

        for (AccountDetails2 entry : entries.value) {
            if (entry.hidden || !(entry.receivePolicy == AccountDetails2.TransferPolicy.ALL || entry.receivePolicy == AccountDetails2.TransferPolicy.RECEIVE)) {
                continue;
            }

            closures.add(entry);
        }

        return closures;
    }

    /**
     * Takes the list as a parameter instead of reading entries, so updateEntries can index the
     * incoming list. Entries whose AccountId keys compare equal collapse to the last one put.
     */
    public final KeyedStore<AccountDetails2> buildCodeIndex(List<AccountDetails2> entries) {
        KeyedStore<AccountDetails2> entryIndex = new KeyedStore<>();
        for (AccountDetails2 entry : entries) {
            AccountId action = new AccountId(entry.accountNumber);
            entryIndex.valuesByKey.put(action, entry);
        }

        return entryIndex;
    }

    /**
     * With a null categoryCode every item in serviceRoster.value.details is kept. Otherwise an
     * item is kept when its from account, or failing that its to account, is an AccountDetails2
     * whose type equals the code. An endpoint of any other AccountSummary subtype never matches,
     * and type must be non-null on each AccountDetails2 endpoint that is checked.
     */
    public final List<ScheduleDetails> collectMessages(String categoryCode) {
        List<ScheduleDetails> messages = new ArrayList<>();

        for (ScheduleDetails message : serviceRoster.value.details) {
            if (categoryCode != null) {
                // Keep only messages whose from or to account belongs to the category
                final AccountSummary from = message.fromAccountDetail;
                boolean relationshipFound = false;

                if (from instanceof AccountDetails2) {
                    AccountDetails2 accountDetail = (AccountDetails2) from;

                    relationshipFound = accountDetail.type.equals(categoryCode);
                }

                if (!relationshipFound) {
                    final AccountSummary to = message.toAccountDetail;

                    if (to instanceof AccountDetails2) {
                        AccountDetails2 accountDetail = (AccountDetails2) to;

                        relationshipFound = accountDetail.type.equals(categoryCode);
                    }
                }

                if (!relationshipFound) {
                    continue;
                }
            }

            messages.add(message);
        }

        return messages;
    }

    /**
     * One slot per category token plus a null key holding every item unfiltered; a repeated token
     * just overwrites its slot with an identical list.
     */
    public final Map<String, List<ScheduleDetails>> buildMessageIndex() {
        HashMap<String, List<ScheduleDetails>> messageIndex = new HashMap<>();

        for (CacheToken category : categories.value) {
            messageIndex.put(category.token, collectMessages(category.token));
        }

        //  add code for messages displayed irrespective of type
        messageIndex.put(null, collectMessages(null));

        return messageIndex;
    }

    /**
     * Returns the list stored in the index, not a copy. The null key is always present because
     * both category builders put it.
     */
    public synchronized List<AccountDetails2> getSelectableEntries() {
        //  query index for all categories
        final Map<AccountFeature, List<AccountDetails2>> listing = typeIndexByCategory.get(null);

        //  query listing for entries allowing every feature
        return listing.get(AccountFeature.ALL);
    }

    /**
     * Excludes only hidden entries. Every feature gets a list, possibly empty, so get(rule) on a
     * built map never returns null.
     */
    public final Map<AccountFeature, List<AccountDetails2>> buildTypeIndexFor(String categoryCode) {
        // Reads the entries field, not a parameter, so the result reflects whichever list is
        // current. Example: a non-hidden entry of type "checking" allowed for ALL lands in the ALL
        // list for code null and for "checking", and in no list for any other code.
        Map<AccountFeature, List<AccountDetails2>> typeIndex = new HashMap<>();

        //  categorize entries based on capabilities
        for (AccountFeature rule : AccountFeature.values()) {
            final List<AccountDetails2> storage = new ArrayList<>();

            for (AccountDetails2 entry : entries.value) {
                //  omit hidden entries
                if (entry.hidden) {
                    continue;
                }

                //  check if entry has restriction matching checked rule
                if (entry.isAllowed(rule)) {
                    //  apply optional category identifier if provided
                    if (categoryCode == null || categoryCode.equals(entry.type)) {
                        storage.add(entry);
                    }
                }
            }

            //  save produced type for requested category code
            typeIndex.put(rule, storage);
        }

        return typeIndex;
    }

    public final Map<AccountFeature, List<AccountDetails2>> groupByType(String categoryCode) {
        // Like buildTypeIndexFor, but it also drops entries whose active flag is false; typeIndex
        // is built from this, so getVisibleByType and getAllOfType never return inactive entries.
        Map<AccountFeature, List<AccountDetails2>> typeIndex = new HashMap<>();

        //  categorize entries based on capabilities
        for (AccountFeature rule : AccountFeature.values()) {
            List<AccountDetails2> storage = new ArrayList<>();

            for (AccountDetails2 entry : entries.value) {
                //  omit invalid choices
                if (!entry.active || entry.hidden) {
                    continue;
                }

                //  check if entry has restriction matching checked rule
                if (entry.isAllowed(rule)) {
                    //  apply optional category identifier if provided
                    if (categoryCode == null || categoryCode.equals(entry.type)) {
                        storage.add(entry);
                    }
                }
            }

            //  save produced type for requested category code
            typeIndex.put(rule, storage);

        }

        return typeIndex;
    }

    public final Map<String, Map<AccountFeature, List<AccountDetails2>>> buildTypeIndex() {
        // Feeds typeIndex; each category token gets its own map, and the null key covers every
        // category.
        HashMap<String, Map<AccountFeature, List<AccountDetails2>>> typeIndex = new HashMap<>();

        for (CacheToken category : categories.value) {
            //  save type by unique requested category
            typeIndex.put(category.token, groupByType(category.token));
        }

        //  save type for all categories under the null key
        typeIndex.put(null, groupByType(null));

        return typeIndex;
    }

    public final Map<String, Map<AccountFeature, List<AccountDetails2>>> buildCategoryIndex() {
        // Feeds typeIndexByCategory, the hidden-only filter read by getSelectableEntries,
        // getByCategoryAndType and getByTypeForAll.
        HashMap<String, Map<AccountFeature, List<AccountDetails2>>> typeIndex = new HashMap<>();

        for (CacheToken category : categories.value) {
            //  save type by unique requested category
            typeIndex.put(category.token, buildTypeIndexFor(category.token));
        }

        //  save type for all categories under the null key
        typeIndex.put(null, buildTypeIndexFor(null));

        return typeIndex;
    }

    public synchronized BillPayState<Settings2> getFees() {
        return fees;
    }

    public synchronized List<AccountDetails2> getByCategoryAndType(String categoryCode, AccountFeature rule) {
        // categoryCode must be null or a token present in categories when the index was last
        // built; for any other code the first get returns null and the second call throws
        // NullPointerException.
        return typeIndexByCategory.get(categoryCode).get(rule);
    }

    public synchronized List<AccountDetails2> getVisibleByType(AccountFeature rule) {
        // Looks only under the null key, so no category filter applies, only the active and hidden
        // filter of groupByType.
        return typeIndex.get(null).get(rule);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends AccountSummary> List<T> getByTypeForAll(AccountFeature rule) {
        // Unchecked cast of the stored AccountDetails2 list: T must be a type those entries are,
        // or reading an element fails with ClassCastException at the caller.
        return (List<T>) typeIndexByCategory.get(null).get(rule);
    }

    public synchronized boolean containsCode(String code) {
        // True exactly when findByCode would return non-null for the same code.
        return entryIndex.valuesByKey.get(new AccountId(code)) != null;
    }

    public synchronized AccountDetails2 findByCode(String code) {
        return entryIndex.valuesByKey.get(new AccountId(code));
    }

    public synchronized void setFlagFor(boolean isFavorite, String code) {
        // An unknown code leaves everything unchanged without any signal.
        if (containsCode(code)) {
            findByCode(code).favorite = isFavorite;
        }
    }

    public synchronized void updateEntries(List<AccountDetails2> list) {
        for (AccountDetails2 entry : list) {
            // An account matched by number inherits the earlier entry's depositState object, so
            // its loaded deposit records survive the refresh; the earlier entry itself is dropped
            // with the old list.
            AccountDetails2 previous = findByCode(entry.accountNumber);
            if (previous != null) {
                //  keep the loaded options and flag them stale when a balance changed
                entry.depositState = previous.depositState;
                BigDecimal balance = previous.getPrimaryBalance();
                boolean balanceMissing = balance == null || entry.getPrimaryBalance() == null;
                boolean availableMissing = previous.getSecondaryBalance() == null || entry.getSecondaryBalance() == null;
                // BigDecimal.equals also compares scale: previous 100.00 and new 120.00 flag
                // stale, and so do 100.0 and 100.00. If the primary pair is missing or equal, the
                // secondary pair decides. The flag is set on the shared holder object.
                if (!balanceMissing && !previous.getPrimaryBalance().equals(entry.getPrimaryBalance())) {
                    entry.depositState.stale = true;
                } else if (!availableMissing && !previous.getSecondaryBalance().equals(entry.getSecondaryBalance())) {
                    entry.depositState.stale = true;
                }
                continue;
            }
            // An account not seen before gets an empty deposit holder flagged stale, so it reads
            // as not yet loaded.
            BillPayState<List<DepositRecord>> options = new BillPayState<>(new ArrayList<>());
            entry.depositState = options;
            options.stale = true;
        }
        // entries must be replaced before the two category builders run, because they read this
        // field, while buildCodeIndex is passed list directly. Accounts absent from list vanish
        // from every rebuilt index, and messagesByCategory keeps its earlier contents.
        entries = new BillPayState<>(list);
        entryIndex = buildCodeIndex(list);
        typeIndexByCategory = buildCategoryIndex();
        typeIndex = buildTypeIndex();
    }

    public synchronized void setStartFor(Calendar date, String code) {
        if (containsCode(code)) {
            AccountDetails2 info = findByCode(code);
            //  only set the start date if not set previously
            if (info.startCalendar == null) {
                // The first recorded start wins; once startCalendar is set, later calls for the
                // same account change nothing.
                info.startCalendar = date;
            }
        }
    }

    public synchronized void setEndFor(Calendar date, String code) {
        if (containsCode(code)) {
            AccountDetails2 info = findByCode(code);
            //  only set the end date if not set previously or date earlier than the current one
            if (info.endCalendar == null || info.endCalendar.after(date)) {
                info.endCalendar = date;
            }
        }
    }

    public synchronized void setPrimaryOptionsFor(List<DepositRecord> options, String code) {
        if (containsCode(code)) {
            AccountDetails2 info = findByCode(code);
            // Replaces the holder entirely, discarding any depositState that updateEntries carried
            // across or flagged stale.
            info.depositState = new BillPayState<>(options);
        }
    }

    /**
     * Records whether more transaction pages can be loaded for the account.
     */
    public synchronized void setHasMore(boolean hasMore, String code) {
        if (containsCode(code)) {
            // Stored inverted: hasMore false sets resetPending true.
            findByCode(code).resetPending = !hasMore;
        }
    }

    public synchronized void setSecondaryOptionsFor(List<FilterOption> options, String code) {
        if (containsCode(code)) {
            AccountDetails2 info = findByCode(code);
            info.secondaryOptions = options;
        }
    }

    public synchronized void setOptionsFor(List<DepositRecord> options, String code) {
        if (containsCode(code)) {
            AccountDetails2 info = findByCode(code);
            // Goes into pendingDepositState, which is kept apart from the depositState set by
            // setPrimaryOptionsFor.
            info.pendingDepositState = new BillPayState<>(options);
        }
    }

    public synchronized BillPayState<List<AccountDetails2>> getAll() {
        // Returns the live holder, which is a different object after each updateEntries call.
        return entries;
    }

    /**
     * Returns the first reward level of the first default entry among the non-hidden entries
     * allowing every feature, across all categories. rewardLevels must be non-empty for that
     * entry. Returns null when no entry is flagged default.
     */
    public synchronized RewardLevel findDefaultSlot() {
        // Drawn from typeIndexByCategory, so an inactive entry can still be chosen as the default.
        List<AccountDetails2> selectables = getSelectableEntries();

        //  find first entry flagged as default
        for (AccountDetails2 entry : selectables) {
            if (entry.isDefault) {
                return entry.rewardLevels[0];
            }
        }

        return null;
    }

    public synchronized List<ScheduleDetails> getSortedMessages() {
        // The stored null-key list is sorted in place, so everyone who holds that list sees the
        // new order. Collections.sort is stable: [a, b*, c, d*] with * marking pending becomes
        // [b*, d*, a, c].
        List<ScheduleDetails> messages = messagesByCategory.get(null);

        //  sort pending messages first (show on top)
        Collections.sort(messages, (item1, item2) -> {
            boolean type1 = item1.pending;
            boolean type2 = item2.pending;

            if (type1 == type2) {
                return 0;
            } else if (type1) {
                return -1;
            } else {
                return 1;
            }
        });

        return messages;
    }

    /**
     * Same list as getByTypeForAll(AccountFeature.ALL): non-hidden entries, inactive ones
     * included.
     */
    public synchronized List<AccountDetails2> getUncategorizedEntries() {
        return getByCategoryAndType(null, AccountFeature.ALL);
    }

    public synchronized List<AccountDetails2> getAllOfType() {
        // Reads typeIndex, so unlike getUncategorizedEntries it leaves inactive entries out.
        return getVisibleByType(AccountFeature.ALL);
    }
}
