package app.requests;

import app.sami.calls.SamiCall;
import app.data.AppState;
import app.core.api.model.response.ApiResponse2;
import app.model.bill.Bill;
import app.ui.util.UiHelper;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

public class TaxPaymentInitiateRequest extends SamiCall<ApiResponse2> {

    public Bill taxPayment;

    public TaxPaymentInitiateRequest(Bill taxPayment) {
        super(1);
        this.taxPayment = taxPayment;
        this.timeoutMs = 102;
    }

    @Override
    public ApiResponse2 buildResult(final RequestParams params) {
        final BasicRequest request = new BasicRequest(params);

        final Map<String, String> postParams = AppState.getSessionParams(request);
        // The tax period end date is sent as the first day of the payment's month and year
        Locale locale = UiHelper.getLocale();
        Calendar cal = Calendar.getInstance(locale);
        // Calendar months are zero-based, so getPriority() must give 0 for January. With month 2
        // and year 2024 the date below formats as "240301".
        // The day goes to 1 first, so that on the 31st a shorter month does not roll into the next.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.MONTH, taxPayment.getPriority());
        cal.set(Calendar.YEAR, taxPayment.getRetryCount());
        // Only two year digits are sent. The day is always the literal 01, whatever day the
        // calendar holds.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMM01", locale);
        postParams.put("tax_period_end_date", dateFormat.format(cal.getTime()));
        postParams.put("accountnumber", taxPayment.getSourceAccount().getAccountNumber());
        postParams.put("originating_id", taxPayment.getPrimaryType().getId().value);
        postParams.put("effectivedate", DateFormatter.format(taxPayment.getDate()));
        postParams.put("amount", MoneyParser.format(taxPayment.getAmount()));
        postParams.put("form_number", taxPayment.getDetails().getId().value);
        postParams.put("is_same_day", taxPayment.getMemo());
        // Extra variables are sent under the key named by more_info
        String moreInfo = taxPayment.getDetails().getMoreInfo();
        postParams.put("more_info", moreInfo);
        String variables = null;
        // The sub-type id takes precedence over the amount list. The list is sent in
        // Arrays.toString form, for example "[1, 2]". When both are null, no extra variable is
        // sent.
        if (taxPayment.getSubType() != null) {
            variables = taxPayment.getSubType().getId().value;
        } else if (taxPayment.getAmountList() != null) {
            variables = Arrays.toString(taxPayment.getAmountList().toArray());
        }
        if (variables != null) {
            postParams.put(moreInfo, variables);
        }
        final Map<String, String> response = HttpHelper.postJsonRequest("initiatetaxpayment",
                postParams);
        return new ApiResponse2(response, true);
    }
}
