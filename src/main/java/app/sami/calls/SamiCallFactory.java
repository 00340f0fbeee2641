/*
 * Turns a sami method name into a new request object that can run as a SamiCall. Each name below
 * gives its own class, except AccountListRequest, which two names share. Any other name throws
 * FactoryNotSupportedException, so the caller gets an object or an exception, never null.
 */
package app.sami.calls;

import com.dortevik.annotations.exception.FactoryNotSupportedException;

import app.requests.AccountListRequest;
import app.requests.BankCardsRequest;
import app.requests.BillPaymentsRequest;
import app.requests.FicoScoreRequest;
import app.requests.LoadAccountsRequest;
import app.requests.LoadBillPayRequest;
import app.requests.LoanTransfersRequest;
import app.requests.P2pPaymentsRequest2;
import app.requests.PayBillPaymentsRequest;
import app.requests.RdcListRequest;
import app.requests.ReloadRequest;
import app.requests.TransfersRequest;
import app.requests.TransfersRequest2;
import app.requests.WidgetConfigRequest;

public final class SamiCallFactory {

	/**
	 * Every call builds a new instance, so no two callers share a request object or its params.
	 */
	public SamiCall create(String sami_name) {

		// A switch on a null String throws NullPointerException before any case is tested.
		switch (sami_name) {
			// The widget refresh names the request class itself (BalanceWidgetProvider.buildArgs).
			case "app.requests.AccountListRequest":
			case "com.dortevik.sami.calls.AccountDetailsCalls.ListAccounts":

				return new app.requests.AccountListRequest();

			case "com.dortevik.sami.calls.AccountToAccountCalls.LoadAll":

				return new TransfersRequest2();

			case "com.dortevik.sami.calls.TorvaVikCalls.LoadBundle":

				return new PayBillPaymentsRequest();

			case "com.dortevik.sami.calls.ApprovalsCalls.ListApprovals":

				return new ReloadRequest();

			case "com.dortevik.sami.calls.BillPayCalls.ListPayments":

				return new BillPaymentsRequest();

			case "com.dortevik.sami.calls.BillPayIpayCalls.LoadPayments":

				return new LoadBillPayRequest();

			case "com.dortevik.sami.calls.CustomerToCustomerCalls.LoadBundle":

				return new LoadAccountsRequest();

			case "com.dortevik.sami.calls.DepositsCalls.ListDeposits":

				return new RdcListRequest();

			case "com.dortevik.sami.calls.FicoCalls.LoadScore":

				return new FicoScoreRequest();

			case "com.dortevik.sami.calls.FullPersonToPersonCalls.LoadBundle":

				return new P2pPaymentsRequest2();

			case "com.dortevik.sami.calls.LegacyCardsCalls.LoadCards":

				return new BankCardsRequest();

			case "com.dortevik.sami.calls.LoansCalls.LoadHistory":

				return new LoanTransfersRequest();

			case "com.dortevik.sami.calls.TransfersCalls.LoadHistory":

				return new TransfersRequest();

			case "com.dortevik.sami.calls.SmartDashboardCalls.LoadConfiguration":

				return new WidgetConfigRequest();
		}
		
		// Reached only when no case matched the name exactly, because every case returns.
		throw new FactoryNotSupportedException("SamiCallFactory", sami_name);
	}

}
