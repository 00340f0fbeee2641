package com.dortevik.test;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import app.bank.client.model.identity.AccountId;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;
import e.f.f.j.account.AccountBalance;
import e.f.f.j.account.AccountDetails2;
import e.f.f.j.account.AccountMap;
import e.f.f.j.account.AccountSummary;

import java.math.BigDecimal;
import java.util.Collections;

/** Accounts and account pickers as the transfer and payment forms hold them (test support, not a test). */
public final class TestAccounts {

    private TestAccounts() {
    }

    /** An account with its balance for transfers; checkBalance as the accounts reply gives it (null: not given). */
    public static AccountDetails2 transferable(String number, String type, String transfersBalance, Boolean checkBalance) {
        AccountDetails2.AccountParams p = new AccountDetails2.AccountParams();
        p.accountNumber = number;
        p.type = type == null ? null : new AccountId(type);
        p.autoPay = checkBalance;
        p.accountMap = new AccountMap();
        AccountBalance balance = new AccountBalance();
        balance.type = AccountBalance.AccountCategory.TRANSFERS;
        balance.balance = new BigDecimal(transfersBalance);
        p.accountMap.addAccount(balance);
        return new AccountDetails2(p);
    }

    /** An account picker with the account chosen. */
    public static SpinnerComponent<AccountSummary> selected(Context themed, AccountSummary account) {
        SpinnerComponent<AccountSummary> spinner = new SpinnerComponent<>();
        spinner.spinner = new Spinner(themed);
        spinner.spinner.setAdapter(new ArrayAdapter<>(themed, android.R.layout.simple_spinner_item,
                Collections.singletonList(account)));
        return spinner;
    }
}
