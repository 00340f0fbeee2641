/*
 * Parses a bill-pay response into three lists (payment history, payees and source accounts) plus
 * display options. The JSON constructor fills the lists in order, one model object per array
 * element, then builds the options. excludeAccounts and findPayee work on the parsed lists
 * afterwards.
 */
package e.f.f.j.bills;

import e.f.f.j.account.AccountDetails2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillPayInfo {
	public final List<Payee> payees;
	public final List<Account> accounts;
	public final List<BillPayment> billPayments;
	public BillPayOptions options;

	//region constructors
	/** Constructs an empty BillPayInfo */
	public BillPayInfo() {
		// This constructor does not set options, so it stays null until someone assigns it.
		this.billPayments = new ArrayList<>(0);
		this.payees = new ArrayList<>(0);
		this.accounts = new ArrayList<>(0);
	}

	public BillPayInfo(JSONObject json) throws JSONException {
		// getJSONArray throws if any of "billpaymentHistory", "payeeInfo" or "acctInfo" is
		// missing, so all three are required.
		JSONArray billPaymentJsonList = json.getJSONArray("billpaymentHistory");
		this.billPayments = new ArrayList<>(billPaymentJsonList.length());
		for(int i = 0; i < billPaymentJsonList.length(); ++i) {
			JSONObject billPaymentJSON = billPaymentJsonList.getJSONObject(i);
			billPayments.add(new BillPayment(billPaymentJSON));
		}

		JSONArray payeeJsonList = json.getJSONArray("payeeInfo");
		this.payees = new ArrayList<>(payeeJsonList.length());
		for(int i = 0; i < payeeJsonList.length(); ++i) {
			JSONObject payeeJson = payeeJsonList.getJSONObject(i);
			payees.add(new Payee(payeeJson));
		}

		JSONArray accountJsonList = json.getJSONArray("acctInfo");
		this.accounts = new ArrayList<>(accountJsonList.length());
		for(int i = 0; i < accountJsonList.length(); ++i) {
			JSONObject accountJSON = accountJsonList.getJSONObject(i);
			accounts.add(new Account(accountJSON));
		}

		// Without an "options" section all options default to off
		if (json.has("options")) {
			JSONObject optionsJSON = json.getJSONObject("options");
			BillPayOptions options = new BillPayOptions();
			// Grab standard delivery option
			options.standardDeliveryOption = optionsJSON.optBoolean("displayStandardDeliveryOption");
			// Grab deliverByDate model
			options.useDeliverByDate = optionsJSON.optBoolean("useDeliverByDateModel");
			// Grab modification fields
			JSONArray modificationFieldArray = optionsJSON.optJSONArray("paymentModificationFields");
			// A missing "paymentModificationFields" array leaves an empty list rather than null.
			List<String> modificationFields = new ArrayList<>(0);
			if (modificationFieldArray != null) {
				for (int i = 0; i < modificationFieldArray.length(); ++i) {
					modificationFields.add(modificationFieldArray.optString(i));
				}
			}
			options.modificationFields = modificationFields;
			this.options = options;
		} else {
			BillPayOptions newOptions = new BillPayOptions();
			this.options = newOptions;
			this.options.standardDeliveryOption = false;
			this.options.useDeliverByDate = false;
			this.options.modificationFields = new ArrayList<>();
		}
	}
	//endregion

	public List<Account> excludeAccounts(List<AccountDetails2> accountDetails) {
		// Gathers the account numbers of restricted details into a set, then keeps, in their
		// original order, the accounts whose number is not in it. Example: details A (restricted)
		// and B; accounts A, B, C yield B and C. An empty details list returns every account.
		HashSet<String> excludeSet = new HashSet<>();
		for (AccountDetails2 details : accountDetails) {
			if (details.restricted) {
				excludeSet.add(details.accountNumber);
			}
		}
		ArrayList<Account> validAccounts = new ArrayList<>();
		for (Account a : accounts) {
			if (!excludeSet.contains(a.accountNumber)) {
				validAccounts.add(a);
			}
		}
		return validAccounts;
	}


	/**
	 * Linear scan that returns the first payee whose id equals the argument, or null when none
	 * does, including for a null argument.
	 */
	public Payee findPayee(String payeeId) {
		for (Payee p : this.payees) {
			if (p.payeeId.equals(payeeId)) {
				return p;
			}
		}
		return null;
	}
}
