/*
 * Holds one account's data and answers which actions the account allows. An AccountParams object
 * is filled first and passed to the constructor, which copies it field by field. Most fields are
 * final after that, while the transient ones hold screen and paging state that Java serialization
 * drops. isAllowed maps each AccountFeature to a transfer policy, a flag or the account's category
 * code. The balance getters read from the shared AccountMap, either its primary and secondary
 * slots or its map keyed by AccountId.
 */
package e.f.f.j.account;

import app.core.data.model.BillPayState;
import e.f.f.j.billpay.Frequency;
import e.f.f.j.billpay.Named;
import e.f.f.j.billpay.NavigationPolicy;
import app.model.deposit.DepositItem;
import app.model.transaction.DepositRecord;
import app.bank.client.model.identity.AccountId;
import app.model.account.Statement;
import app.model.transactions.FilterOption;
import app.core.util.format.MoneyParser;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;

/**
 * Serializable through AccountSummary, so every non-transient field that holds a value must itself
 * be serializable for the object to be written.
 */
public class AccountDetails2 implements AccountWithFeatures, HasPictureAccount, HasCreditLimit {
    /**
     * Transient, so it reads false again after the object is deserialized; the other transient
     * fields likewise come back false or null.
     */
    public transient boolean loaded;

    public final AccountMap accountMap;

    public final boolean approved;

    public final boolean locked;

    public final boolean eligible;
    /** Offset-account eligibility for wire and international wire payments (the accounts reply's wire flag). */
    public final boolean wireEligible;
    public final boolean intlWireEligible;

    /**
     * Load states of the posted and pending deposit lists; being transient, both are null after
     * deserialization.
     */
    public transient BillPayState<List<DepositRecord>> depositState;
    public transient BillPayState<List<DepositRecord>> pendingDepositState;

    /**
     * A Boolean rather than a boolean, so null is a third state distinct from true and false.
     */
    public final Boolean autoPay;

    public final List<Named> productFeatures;
    public final List<Frequency> limits;
    public final List<NavigationPolicy.TerminationType> terminationTypes;

    public final RewardLevel[] rewardLevels;

    public final Statement[] statements;

    public final List<AccountPair> pairs;

    public final BigDecimal creditLimit;
    /**
     * nickname, displayName, enabled and favorite are not final and may change after construction.
     */
    public String nickname;
    public final boolean active;
    public final String branchCode;

    public final boolean pending;
    public final boolean restricted;
    public final boolean overdrawn;
    public final boolean hidden;
    public final String accountNumber;
    public final String internalId;
    public final boolean statementsEnabled;

    public final AccountId type;

    public final boolean pictureAllowed;

    public final boolean transfersEnabled;

    public final boolean smartTransferAllowed;

    public final boolean rdcAllowed;

    public final AccountId productId;

    public final String category;

    /**
     * receivePolicy decides TRANSFER_FROM and TRANSFER_TO in isAllowed, and sendPolicy decides the
     * two person-to-person directions.
     */
    public final TransferPolicy receivePolicy;

    public final TransferPolicy sendPolicy;

    public final boolean customerTransfersAllowed;

    public final boolean internalTransfersAllowed;

    public final boolean accountTransfersAllowed;

    /**
     * Starts true for each new object; the constructor never reads it from the params.
     */
    public boolean enabled = true;

    public String displayName;
    public transient Calendar startCalendar;
    public transient Calendar endCalendar;
    /**
     * Not serialized
     */
    public transient List<DepositItem> pendingItems;

    /** The accountIDFormatted text, as internalId. */
    public final String formattedId;
    /** Whether the account's transactions may be viewed (enable_inquiry). */
    public final boolean hasDetails;
    /** The account holding the rewards data. */
    public final boolean isDefault;
    public boolean favorite;
    public transient boolean scrollPending;
    /** True when no more transaction pages can be loaded. */
    public transient boolean resetPending;
    public transient List<FilterOption> secondaryOptions;
    public transient boolean hasDateRange;
    /** The account's own check_balance_for_transfer; null uses the global setting. */
    public final Boolean balanceCheck;

    /**
     * Copies every AccountParams field except tax, alerts, paymentDue and bank; params must not be
     * null. References are stored as given, so lists and arrays stay shared with the params
     * object.
     */
    public AccountDetails2(AccountParams params) {
        displayName = params.displayName;
        internalId = params.internalId;

        accountNumber = params.accountNumber;

        type = params.type;
        accountMap = params.accountMap;
        restricted = params.restricted;

        overdrawn = params.overdrawn;
        hidden = params.hidden;

        statementsEnabled = params.statementsEnabled;
        pending = params.pending;
        productId = params.productId;

        receivePolicy = params.receivePolicy;
        category = params.category;
        rdcAllowed = params.rdcAllowed;

        transfersEnabled = params.transfersEnabled;
        smartTransferAllowed = params.smartTransferAllowed;
        pictureAllowed = params.pictureAllowed;

        sendPolicy = params.sendPolicy;
        accountTransfersAllowed = params.accountTransfersAllowed;

        customerTransfersAllowed = params.customerTransfersAllowed;
        internalTransfersAllowed = params.internalTransfersAllowed;

        this.approved = params.approved;
        this.locked = params.locked;
        this.eligible = params.eligible;
        this.wireEligible = params.wire;
        this.intlWireEligible = params.wireTransfers;
        autoPay = params.autoPay;
        productFeatures = params.productFeatures;

        limits = params.limits;
        terminationTypes = params.terminationTypes;

        rewardLevels = params.rewardLevels;
        statements = params.statements;
        pairs = params.pairs;

        creditLimit = params.creditLimit;
        nickname = params.nickname;

        active = params.active;
        branchCode = params.branchCode;

        formattedId = params.internalId;
        hasDetails = params.hasDetails;
        isDefault = params.isDefault;
        balanceCheck = params.autoPay;
    }

    /**
     * Indicates whether a further specified action can be performed on the account.
     * @param feature The feature or action to check
     * @return true if the account is eligible for the defined feature, else false
     */
    public boolean isAllowed(AccountFeature feature) {
        // A null feature makes this switch throw NullPointerException. ALL always passes, and each
        // transfer case passes when the policy is ALL or the matching direction; for example,
        // receivePolicy RECEIVE allows TRANSFER_TO but not TRANSFER_FROM.
        switch (feature) {
            case ALL:
                return true;
            case TRANSFER_FROM:
                // A null receivePolicy throws NullPointerException here; the same holds for
                // sendPolicy and category in the cases below.
                return receivePolicy.equals(TransferPolicy.ALL)
                        || receivePolicy.equals(TransferPolicy.SEND);
            case TRANSFER_TO:
                return receivePolicy.equals(TransferPolicy.ALL)
                        || receivePolicy.equals(TransferPolicy.RECEIVE);
            case RDC:
                return rdcAllowed;
            case PERSON_TO_PERSON_FROM:
                return sendPolicy.equals(TransferPolicy.ALL)
                        || sendPolicy.equals(TransferPolicy.SEND);
            case PERSON_TO_PERSON_TO:
                return sendPolicy.equals(TransferPolicy.ALL)
                        || sendPolicy.equals(TransferPolicy.RECEIVE);
            case CUSTOMER_TO_CUSTOMER:
                return customerTransfersAllowed;
            case INTERNAL_PERSON_TO_PERSON:
                return internalTransfersAllowed;
            case ACCOUNT_TO_ACCOUNT:
                return accountTransfersAllowed;
            case TEXT_BANKING_PRIMARY:
                // Category codes are compared case-sensitively: "A" passes both text-banking
                // checks, "R" passes only the primary one and "S" only the from one, while any
                // other value, such as "a", fails both.
                return category.equals("A") || category.equals("R");
            case TEXT_BANKING_FROM:
                return category.equals("A") || category.equals("S");
            case SMART_TRANSFER:
                return smartTransferAllowed;
            case PICTURE_PAYMENT:
                return pictureAllowed;
        }
        // Reached only by a constant that has no case above, which then answers false.
        return false;
    }

    public enum TransferPolicy {
        ALL, SEND, RECEIVE, NONE;

        /**
         * Matching is exact, so "a" or "" gives NONE, and a null code throws NullPointerException
         * from the string switch.
         */
        public static TransferPolicy fromCode(String code) {
            //@formatter:off
            switch (code) {
                case "A": return ALL;
                case "S": return SEND;
                case "R": return RECEIVE;
                default:  return NONE;
            }
            //@formatter:on
        }
    }

    /**
     * Mutable holder filled before constructing AccountDetails2; the constructor performs no
     * checks, so fields left unset arrive as false or null.
     */
    public static class AccountParams {
        public boolean restricted;
        public boolean overdrawn;
        public boolean hidden;
        public boolean statementsEnabled;
        public boolean pending;
        public List<AccountPair> pairs;
        public BigDecimal creditLimit;
        public boolean active;
        public boolean internalTransfersAllowed;
        public String internalId;
        public String branchCode;
        public String accountNumber;
        public AccountId type;
        public AccountMap accountMap;
        public AccountId productId;
        public TransferPolicy receivePolicy;
        public TransferPolicy sendPolicy;
        public String category;
        public List<Named> productFeatures;
        public List<Frequency> limits;
        public List<NavigationPolicy.TerminationType> terminationTypes;
        public Statement[] statements;
        public String nickname;
        public boolean rdcAllowed;
        public boolean transfersEnabled;
        public boolean smartTransferAllowed;
        public boolean pictureAllowed;
        public boolean accountTransfersAllowed;
        public boolean customerTransfersAllowed;
        public boolean approved;
        public boolean locked;
        public boolean eligible;
        public Boolean autoPay;
        public RewardLevel[] rewardLevels;
        public String displayName;
        public boolean hasDetails;
        public boolean isDefault;
        public boolean tax;
        public boolean wire;
        public boolean wireTransfers;
        public boolean alerts;
        public boolean paymentDue;
        public AccountId bank;
    }

    @Override
    public List<Named> getProductFeatures() {
        return this.productFeatures;
    }

    @Override
    public String getAccountNumber() {
        return this.accountNumber;
    }

    @Override
    public boolean isVisible() {
        return !this.hidden;
    }

    @Override
    public AccountMap getAccountMap() {
        return this.accountMap;
    }

    @Override
    public String getName() {
        return this.displayName;
    }

    @Override
    public AccountId getType() {
        return this.type;
    }

    @Override
    public String getInternalId() {
        return this.internalId;
    }

    @Override
    public BigDecimal getPrimaryBalance() {
        // Returns null both when no primary balance exists and when that balance has no amount;
        // accountMap itself must not be null.
        AccountBalance balance = this.accountMap.primary;
        return balance == null ? null : balance.balance;
    }

    @Override
    public BigDecimal getSecondaryBalance() {
        AccountBalance balance = this.accountMap.secondary;
        return balance == null ? null : balance.balance;
    }

    @Override
    public String getBranchCode() {
        return this.branchCode;
    }

    @Override
    public List<NavigationPolicy.TerminationType> getRewardLevels() {
        return this.terminationTypes;
    }

    @Override
    public List<Frequency> getLimits() {
        return this.limits;
    }

    @Override
    public BigDecimal getCreditLimit() {
        return this.creditLimit;
    }

    /**
     * Looks up the balance whose AccountId key equals TRANSFERS, the id "transfers"; returns null
     * when no such balance was added to the map.
     */
    public AccountBalance getTransfersAccount() {
        return this.accountMap.accounts.get(AccountBalance.AccountCategory.TRANSFERS);
    }

    @Override
    public AccountBalance getPictureAccount() {
        // Same lookup with the PICTURE_PAYMENT id "picturepay"; returns null when the map has no
        // entry for it.
        return this.accountMap.accounts.get(AccountBalance.AccountCategory.PICTURE_PAYMENT);
    }

    @Override
    public String toString() {
        // When pictureAllowed is set, the picture-payment balance is formatted by MoneyParser and
        // appended after the name and internal id; otherwise only the name and id are joined by a
        // space.
        if (this.pictureAllowed) {
            return this.displayName + " " + this.internalId + " " + MoneyParser.formatAmount(getPictureAccount().balance);
        }
        return this.displayName + " " + this.internalId;
    }
}
