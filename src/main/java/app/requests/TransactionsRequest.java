package app.requests;

import com.dortevik.App;

import app.idling.AppContext;
import app.core.util.format.DateFormatter;
import app.data.AppState;
import app.data.ResourceIds;
import app.core.api.model.response.ApiResponse2;
import app.core.api.model.response.ObjectResponse;
import app.banking.core.model.transactions.Transactions;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.core.data.store.DataStore;
import app.sami.calls.SamiCall;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Retrieves bank transactions associated with a certain account.
 */
public class TransactionsRequest extends SamiCall {
	/***
	 * @param acctNumber        the account, the transactions of which to retrieve.
	 * @param limit             the maximum number of transactions to retrieve.
	 * @param offset            the number of transactions to skip before starting to retrieve.
	 * @param startDate         the earliest transaction date to include.
	 * @param endDate           the latest transaction date to include.
	 * @param fromAmount        the smallest transaction amount to include.
	 * @param toAmount          the largest transaction amount to include.
	 * @param transactionType   the transaction types to include.
	 * @param paginated         whether the request should be treated as paged data.
	 */
	public TransactionsRequest(String acctNumber, int limit, int offset, Date startDate, Date endDate,
	                           BigDecimal fromAmount, BigDecimal toAmount, String transactionType,
	                           boolean paginated) {
		super(ID);
		timeoutMs = 105;

		accountNumber = acctNumber;
		this.limit = limit;
		this.offset = offset;
		this.startDate = startDate;
		this.endDate = endDate;
		this.fromAmount = fromAmount;
		this.toAmount = toAmount;
		this.transactionType = transactionType;
		this.paginated = paginated;
	}

	@Override
	public void postProcess(final ApiResponse2 response) {
		// Expects the ObjectResponse built by buildResult. limit and offset are not part of the
		// check below, so every page of an unfiltered query is cached.
		ObjectResponse<Transactions> transactionsResponse = (ObjectResponse<Transactions>) response;

		// Only write transactions to the cached map for the global state if no query filters were
		// specified
		if (startDate == null && endDate == null && fromAmount == null && toAmount == null && transactionType == null) {
			App.sharedInstance.appConfig.setPrimaryOptionsFor(transactionsResponse.data.items, accountNumber);
		}
	}

	@Override
	public ApiResponse2 buildResult(RequestParams params) {
		// Any Throwable, including a JSONException from the body, is rethrown unchanged.
		try {
			final BasicRequest r = new BasicRequest(params);

			Map<String, String> sessionParams = AppState.getSessionParams(r);
			Objects.requireNonNull(AppContext.getInstance());
			sessionParams.put("serviceversion_id", AppContext.context.getString(ResourceIds
					.transactions_serviceversionid));
			sessionParams.put("accountnumber", accountNumber);
			// limit and offset are always sent; each filter below is sent only when non-null and
			// otherwise left out of the request.
			sessionParams.put("limit", Integer.toString(limit));
			sessionParams.put("offset", Integer.toString(offset));


			if (startDate != null) {
				sessionParams.put("start_date", DateFormatter.formatFilterDate(startDate));
			}
			if (endDate != null) {
				sessionParams.put("end_date", DateFormatter.formatFilterDate(endDate));
			}
			if (fromAmount != null) {
				sessionParams.put("from_amount", fromAmount.toString());
			}
			if (toAmount != null) {
				sessionParams.put("to_amount", toAmount.toString());
			}
			if (transactionType != null) {
				sessionParams.put("transaction_type", transactionType);
			}

			ApiResponse2 response = new ApiResponse2(HttpHelper.postJsonRequest(
					"transactions", sessionParams), false);

			if (response.isSuccess()) {
				// On success the DataStore gets hasMore, the items, both totals and the fees for
				// this account number before the response is built.
				Transactions transactions;

				// offset 0 or a non-paged request is read as a first page; offset 50 with
				// paginated true takes the follow-up branch.
				if (offset == 0 || !paginated) {
					// Not a follow-up page
					if (!response.getBody().equals("[]")) {
						JSONObject resultObj = new JSONObject(response.getBody());
						transactions = new Transactions(resultObj, false, accountNumber);
					} else {
						transactions = new Transactions(null, true,accountNumber);
					}
				} else {
					//We must have offset.  Treat it as paginated.
					JSONObject resultObj = null;
					if (!response.getBody().equals("[]")) {
						resultObj = new JSONObject(response.getBody());
					}

					transactions = new Transactions(resultObj, true,accountNumber);
				}

				((DataStore) AppState.environment).setHasMore(transactions.hasMore, accountNumber);
				((DataStore) AppState.environment).setOptionsFor(transactions.items, accountNumber);
				((DataStore) AppState.environment).setStartFor(transactions.credits, accountNumber);
				((DataStore) AppState.environment).setEndFor(transactions.debits, accountNumber);
				((DataStore) AppState.environment).setSecondaryOptionsFor(transactions.fees, accountNumber);

				return new ObjectResponse<>(response, transactions);
			} else {
				// A failed call returns a null payload and leaves the DataStore unchanged.
				return new ObjectResponse(response, null);
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	// Rethrows checked exceptions without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * The number of the account, the transactions of which to return.
	 */
	public final String accountNumber;

	/**
	 * The maximum number of transactions to return.
	 */
	public final int limit;

	/**
	 * When paging, the transaction result to start returning from.
	 */
	public final int offset;

	/**
	 * The earliest transaction date to include.
	 */
	public final Date startDate;

	/**
	 * The latest transaction date to include.
	 */
	public final Date endDate;

	/**
	 * The smallest transaction amount to include.
	 */
	public final BigDecimal fromAmount;

	/**
	 * The largest transaction amount to include.
	 */
	public final BigDecimal toAmount;

	/**
	 * The transaction types to include.
	 */
	public final String transactionType;

	/**
	 * Whether the request should be treated as paged data.
	 */
	public final boolean paginated;

	private static final int ID = 7602;
}
