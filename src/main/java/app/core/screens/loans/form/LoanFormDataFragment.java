/*
 * Keeps the loan transfer form's data and links its choices through Rx subjects. Each choice
 * subject, once subscribed in onCreate, writes its value into formState and pushes a fresh option
 * map built by buildOptions. A from account also pushes the accounts it may pay and the enabled
 * transfer types. loan and paymentSetup should be set before a from account is pushed, since
 * payableAccounts and transferTypes read paymentSetup when the value arrives. Because these are
 * BehaviorSubjects, a view that subscribes late still gets the latest list, types and options.
 */
package app.core.screens.loans.form;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dortevik.App;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.loans.model.AccountEntry;
import app.loans.model.PaymentMethod;
import app.loans.model.PaymentSetup;
import app.loans.model.ScheduledBill;
import e.f.f.j.account.AccountDetails2;
import e.f.f.j.billpay.Frequency;
import rx.subjects.BehaviorSubject;

/**
 * Retained, view-less holder of the loan transfer form's data: the loan being edited (if any), the
 * loan settings, the chosen values and streams of the choices. A chosen from account brings its
 * transfer types and the accounts it may pay; every choice brings new field options.
 * Option keys: 0 from account, 1 to account, 2 send date, 3 recurrence, 4 memo, 5 amount,
 * 6 transfer type, 7 percentage.
 */
public class LoanFormDataFragment extends Fragment {

    /**
     * Used as the memo's maxLength (option key 4); MemoChangeListener rejects a longer memo.
     */
    public static final int MEMO_MAX_LENGTH = 32;

    /** The from account allows no transfer type. */
    public static class NoOptionsException extends Exception {
        public NoOptionsException(String message) {
            super(message);
        }
    }

    /**
     * Non-null only while an existing loan transfer is edited; isEditing and buildOptions rely on
     * this.
     */
    public ScheduledBill loan;
    /**
     * Gives the accounts and transfer types offered by payableAccounts and transferTypes; null
     * gives empty lists.
     */
    public PaymentSetup paymentSetup;
    public final LoanFormState formState = new LoanFormState();

    /**
     * Gets the accounts the chosen from account may pay, each time a from account is pushed.
     */
    public final BehaviorSubject<List<AccountEntry>> accountsSubject = BehaviorSubject.create();
    public final BehaviorSubject<AccountEntry> fromAccountSubject = BehaviorSubject.create();
    public final BehaviorSubject<AccountEntry> toAccountSubject = BehaviorSubject.create();
    public final BehaviorSubject<Date> sendDateSubject = BehaviorSubject.create();
    public final BehaviorSubject<PaymentMethod> transferTypeSubject = BehaviorSubject.create();
    /**
     * Gets the enabled transfer types, or a NoOptionsException when the from account allows none.
     */
    public BehaviorSubject<List<PaymentMethod>> transferTypesSubject = BehaviorSubject.create();
    /**
     * Keyed as listed in the class comment; a new map arrives after every choice.
     */
    public final BehaviorSubject<Map<Integer, LoanFormOption>> optionsSubject = BehaviorSubject.create();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps its subjects and formState across configuration changes, so
        // the form's choices are not lost when the activity is rebuilt.
        setRetainInstance(true);
        fromAccountSubject.subscribe(account -> {
            formState.fromAccount = account;
            // The payable list leaves out the from account, so the to account field cannot offer
            // it.
            accountsSubject.onNext(payableAccounts(account));
            List<PaymentMethod> types = transferTypes();
            if (types.isEmpty()) {
                // onError ends this subject under Rx rules: subscribers get the exception and the
                // subject passes on no later value.
                transferTypesSubject.onError(new NoOptionsException("no transfer types for this account"));
            } else {
                transferTypesSubject.onNext(types);
            }
            // Options are rebuilt only after formState holds the new value.
            optionsSubject.onNext(buildOptions(formState));
        });
        toAccountSubject.subscribe(account -> {
            formState.toAccount = account;
            optionsSubject.onNext(buildOptions(formState));
        });
        sendDateSubject.subscribe(date -> {
            formState.sendDate = date;
            optionsSubject.onNext(buildOptions(formState));
        });
        // Setting formState.transferType first matters here: buildOptions reads it to decide the
        // amount, percentage and recurrence fields.
        transferTypeSubject.subscribe(type -> {
            formState.transferType = type;
            optionsSubject.onNext(buildOptions(formState));
        });
    }

    public boolean isEditing() {
        return loan != null;
    }

    /**
     * Accounts and transfer type cannot change while editing. A percent-of-balance
     * transfer asks for a percentage instead of an amount; a payoff is a single transfer.
     */
    public Map<Integer, LoanFormOption> buildOptions(LoanFormState state) {
        // LoanFormOption arguments are (editable, hidden, required, maxLength).
        boolean editing = isEditing();
        boolean percent = state.transferType != null
                && state.transferType.paymentType == PaymentSetup.PaymentType.percent_of_balance;
        boolean payoff = state.transferType != null
                && state.transferType.paymentType == PaymentSetup.PaymentType.payoff_loan;
        Map<Integer, LoanFormOption> options = new HashMap<>();
        // While editing, keys 0, 1 and 6 become (false, false, true, 0): still required but
        // locked.
        options.put(0, new LoanFormOption(!editing, false, true, 0));
        options.put(1, new LoanFormOption(!editing, false, true, 0));
        options.put(2, new LoanFormOption(true, false, true, 0));
        // For a payoff, recurrence is (true, true, false, 0): hidden and not required; otherwise
        // it is shown and required.
        options.put(3, new LoanFormOption(true, payoff, !payoff, 0));
        options.put(4, new LoanFormOption(true, false, false, MEMO_MAX_LENGTH));
        // Amount and percentage flip together: with percent_of_balance, key 5 is hidden and
        // optional while key 7 is shown and required; with any other or no type it is the reverse.
        options.put(5, new LoanFormOption(true, percent, !percent, 0));
        options.put(6, new LoanFormOption(!editing, false, true, 0));
        options.put(7, new LoanFormOption(true, !percent, percent, 0));
        return options;
    }

    /** The frequencies the from account offers for transfers. */
    public List<Frequency> getFrequencies(AccountEntry fromAccount, PaymentMethod transferType) {
        // Looks the from account up in the app configuration by its account number.
        AccountDetails2 account = App.sharedInstance.appConfig.findByCode(fromAccount.accountNumber);
        // An account missing from the configuration, one without limits, or a payoff type gives an
        // empty list.
        if (account == null || account.limits == null
                || transferType.paymentType == PaymentSetup.PaymentType.payoff_loan) {
            return new ArrayList<>();
        }
        // A new list, so a caller that changes it leaves account.limits untouched.
        return new ArrayList<>(account.limits);
    }

    private List<AccountEntry> payableAccounts(AccountEntry fromAccount) {
        List<AccountEntry> result = new ArrayList<>();
        // otherAccounts is preferred; it falls back to accounts when it is null or empty, and to
        // an empty list when there is no setup.
        List<AccountEntry> candidates = paymentSetup == null ? null : paymentSetup.otherAccounts;
        if (candidates == null || candidates.isEmpty()) {
            candidates = paymentSetup == null ? new ArrayList<>() : paymentSetup.accounts;
        }
        for (AccountEntry account : candidates) {
            // Uses equals, so a from account of null leaves every candidate in the result.
            if (!account.equals(fromAccount)) {
                result.add(account);
            }
        }
        return result;
    }

    /**
     * The types come in the order typeInfo.values() gives them.
     */
    private List<PaymentMethod> transferTypes() {
        List<PaymentMethod> types = new ArrayList<>();
        if (paymentSetup != null && paymentSetup.typeInfo != null) {
            for (PaymentMethod method : paymentSetup.typeInfo.values()) {
                // Types whose paymentType is not enabled are left out.
                if (method.paymentType.enabled) {
                    types.add(method);
                }
            }
        }
        return types;
    }
}
