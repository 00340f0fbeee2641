package app.accounts.details;

import android.app.Activity;

import com.dortevik.App;

import app.widget.list.BaseListAdapter;
import e.f.f.j.account.AccountDetails2;

/**
 * Loads the transactions of one account page by page through the account screen.
 */
public class AccountLoader extends BaseListAdapter.Loader {

	public final AccountDetailsFragment fragment;
	public final AccountDetails2 account;

	public AccountLoader(AccountDetailsFragment fragment, Activity activity, AccountDetails2 account) {
		this.fragment = fragment;
		this.activity = activity;
		this.account = account;
	}

	/** Page 0 starts the list again and lets the account screen scroll to it once; later pages are added to it. */
	@Override
	public void loadPage(int page) {
		this.page = page;
		loading = true;
		if (page == 0) {
			exhausted = false;
			App.sharedInstance.appConfig.findByCode(account.accountNumber).scrollPending = true;
		}
		fragment.loadTransactions(account.accountNumber, page > 0, pageSize, page * pageSize);
	}
}
