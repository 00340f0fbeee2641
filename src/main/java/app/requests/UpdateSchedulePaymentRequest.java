/*
 * Updates or resubmits a scheduled payment, choosing one of four endpoints from two flags: whether
 * the payment has a payment request and whether it is editable. Payments with a request post batch
 * id, payees, account, effective date, same-day flag, memo, prenote and originating account. The
 * editable case also sends frequency and the termination condition to
 * updatescheduleretailplusbatchpayment, while the non-editable case calls
 * resubmitretailbatchpayment. Payments without a request post payment id, amount, date, memo and
 * method-specific fields to updatescheduleretailpluspayment when editable, or to
 * resubmitretailpayment otherwise. Each branch builds its own session map, and no branch marks a
 * cache stale.
 */
package app.requests;

import java.util.Date;
import java.util.Map;

import app.data.AppState;
import payments.model.Payment;
import app.core.data.model.payments.mapping.TerminateConditionMapper;
import app.core.api.model.response.ApiResponse2;
import e.f.f.j.billpay.NavigationPolicy;
import app.net.security.HttpHelper;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import app.sami.calls.SamiCall;
import app.core.util.format.DateFormatter;

public class UpdateSchedulePaymentRequest extends SamiCall<ApiResponse2>
{
    public final Payment payment;

    public UpdateSchedulePaymentRequest(Payment payment) {
        super(15);
        timeoutMs = 102;

        this.payment = payment;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params)
    {
        // Routing: request and editable go to updatescheduleretailplusbatchpayment; request only
        // goes to resubmitretailbatchpayment; editable only goes to
        // updatescheduleretailpluspayment; neither goes to resubmitretailpayment.
        if (payment.hasPaymentRequest())
        {
            if (payment.isEditable)
            {
                BasicRequest context = new BasicRequest(params);

                Map<String, String> sessionParams = AppState.getSessionParams(context);
                sessionParams.put("batch_id", payment.confirmation);
                // payees is the line items' toString, so the format sent depends on that list's
                // string form.
                sessionParams.put("payees", payment.paymentRequest.lineItems.toString());
                // accountnumber is filled from status and, below, memo from frequency and prenote
                // from isRecurring; the keys differ from the field names.
                sessionParams.put("accountnumber", payment.status);

                sessionParams.put("effectivedate", DateFormatter.formatDate(payment.dueDate));
                // is_same_day compares the current date with the due date; for example, a due date
                // of today sends "true".
                sessionParams.put("is_same_day", String.valueOf(DateFormatter.isSameDay(new Date(), payment.dueDate)));

                sessionParams.put("memo", payment.frequency);
                sessionParams.put("prenote", String.valueOf(payment.isRecurring));

                // Originating identifier and name are both sent or both omitted, depending only on
                // originatingAccount being non-null.
                if(payment.originatingAccount != null){
                    sessionParams.put("originating_identifier", payment.originatingAccount.id.value);
                    sessionParams.put("originating_name", payment.originatingAccount.name);
                }

                // Unlike the single-payment branch, approval is not null-checked here, so an
                // editable payment with a request must carry an approval.
                sessionParams.put("frequency", payment.approval.frequency.identifier.value);

                NavigationPolicy terminationCondition = payment.approval.terminationCondition;

                if (terminationCondition != null)
                {
                    // The mapper turns the type identifier into the terminate_condition name; this
                    // branch sends it even for a one-time condition, unlike the single-payment
                    // branch.
                    sessionParams.put("terminate_condition", TerminateConditionMapper.toTerminateCondition(terminationCondition.type.identifier.value));

                    // Ordinal 1 ends after a number of payments, ordinal 2 on an end date
                    int ordinal = terminationCondition.type.ordinal();
                    if (ordinal == 1)
                    {
                        // String.valueOf of the raw value; for example, an Integer 12 becomes
                        // "12".
                        sessionParams.put("until_total_payments", String.valueOf(terminationCondition.value));
                    }
                    else if (ordinal == 2)
                    {
                        // Ordinal 2 requires a Date value, or the cast throws ClassCastException;
                        // other ordinals send no extra field.
                        sessionParams.put("until_end_date", DateFormatter.formatDate((Date) terminationCondition.value));
                    }
                }
                return new ApiResponse2(HttpHelper.postJsonRequest("updatescheduleretailplusbatchpayment", sessionParams), true);

            } else {

                // The same fields as the editable case with a request, minus frequency and
                // termination, sent to the resubmit endpoint.
                BasicRequest context = new BasicRequest(params);

                Map<String, String> sessionParams = AppState.getSessionParams(context);
                sessionParams.put("batch_id", payment.confirmation);
                sessionParams.put("payees", payment.paymentRequest.lineItems.toString());
                sessionParams.put("accountnumber", payment.status);

                sessionParams.put("effectivedate", DateFormatter.formatDate(payment.dueDate));
                sessionParams.put("is_same_day", String.valueOf(DateFormatter.isSameDay(new Date(), payment.dueDate)));

                sessionParams.put("memo", payment.frequency);
                sessionParams.put("prenote", String.valueOf(payment.isRecurring));

                if(payment.originatingAccount != null){
                    sessionParams.put("originating_identifier", payment.originatingAccount.id.value);
                    sessionParams.put("originating_name", payment.originatingAccount.name);
                }
                return new ApiResponse2(HttpHelper.postJsonRequest("resubmitretailbatchpayment", sessionParams), true);
            }
        } else {

            ApiResponse2 response;

            if (payment.isEditable)
            {
                BasicRequest context = new BasicRequest(params);
                Map<String, String> sessionParams = AppState.getSessionParams(context);

                sessionParams.put("payment_id", payment.confirmation);
                // amount is filled from reference, and memo from frequency, as in the non-editable
                // branch below.
                sessionParams.put("amount", payment.reference);
                sessionParams.put("effectivedate", DateFormatter.formatDate(payment.dueDate));
                sessionParams.put("memo", payment.frequency);

                // is_same_day is sent only for ACH payments, and other methods omit it;
                // getIdString must return non-null or equals throws.
                if (payment.paymentMethod.getIdString().equals("ACH"))
                {
                    sessionParams.put("is_same_day", String.valueOf(DateFormatter.isSameDay(new Date(), payment.dueDate)));
                }

                if(payment.originatingAccount != null){
                    sessionParams.put("originating_identifier", payment.originatingAccount.id.value);
                    sessionParams.put("originating_name", payment.originatingAccount.name);
                }

                // When isSameDay is set, accountnumber is put with a null value instead of status.
                sessionParams.put("accountnumber", payment.isSameDay ? null : payment.status);
                sessionParams.put("is_credit", String.valueOf(payment.isScheduled));

                // currency is sent only for expedited payments; currency must then be non-null.
                if (payment.isExpedited)
                {
                    sessionParams.put("currency", payment.currency.getCurrencyCode());
                }

                // approval is optional here; without it, neither frequency nor any termination
                // field is sent.
                if (payment.approval != null)
                {
                    sessionParams.put("frequency", payment.approval.frequency.identifier.value);

                    NavigationPolicy terminationCondition = payment.approval.terminationCondition;

                    if (terminationCondition != null)
                    {
                        String term = TerminateConditionMapper.toTerminateCondition(terminationCondition.type.identifier.value);

                        // OneTime is matched ignoring case and left out, so a one-time payment
                        // sends frequency but no terminate_condition.
                        if (!term.equalsIgnoreCase("OneTime"))
                        {
                            sessionParams.put("terminate_condition", term);
                        }

                        // The extra field follows the mapped name rather than an ordinal as in the
                        // other branch; for example, UntilEndDate sends until_end_date and needs a
                        // Date value.
                        if (term.equalsIgnoreCase("UntilEndDate"))
                        {
                            sessionParams.put("until_end_date", DateFormatter.formatDate((Date) terminationCondition.value));
                        }
                        else if (term.equalsIgnoreCase("UntilTotalPayments"))
                        {
                            sessionParams.put("until_total_payments", String.valueOf(terminationCondition.value));
                        }
                    }
                }
                response = new ApiResponse2(HttpHelper.postJsonRequest("updatescheduleretailpluspayment", sessionParams), true);
            }
            else
            {
                BasicRequest context = new BasicRequest(params);

                Map<String, String> sessionParams = AppState.getSessionParams(context);
                sessionParams.put("payment_id", payment.confirmation);
                sessionParams.put("amount", payment.reference);
                sessionParams.put("effectivedate", DateFormatter.formatDate(payment.dueDate));
                sessionParams.put("memo", payment.frequency);

                boolean sameDay;

                // A voided ACH payment reaches this branch only when isVoided is true, so it sends
                // "true" without checking the date; a non-voided ACH payment compares today with
                // the due date; other methods send no is_same_day.
                if(payment.paymentMethod.getIdString().equals("ACH") && payment.isVoided)
                {
                    sameDay = payment.isVoided;
                    sessionParams.put("is_same_day", String.valueOf(sameDay));
                }
                else if (payment.paymentMethod.getIdString().equals("ACH"))
                {
                    sameDay = DateFormatter.isSameDay(new Date(), payment.dueDate);
                    sessionParams.put("is_same_day", String.valueOf(sameDay));
                }

                if(payment.originatingAccount != null){
                    sessionParams.put("originating_identifier", payment.originatingAccount.id.value);
                    sessionParams.put("originating_name", payment.originatingAccount.name);
                }

                // As in the editable branch, isSameDay replaces the account number with a null
                // value.
                sessionParams.put("accountnumber", payment.isSameDay ? null : payment.status);
                sessionParams.put("is_credit", String.valueOf(payment.isScheduled));

                // currency is required only for expedited payments and is read as a currency code.
                if (payment.isExpedited)
                {
                    sessionParams.put("currency", payment.currency.getCurrencyCode());
                }
                response = new ApiResponse2(HttpHelper.postJsonRequest("resubmitretailpayment", sessionParams), true);
            }
            // Both single-payment branches meet here, and the response is returned as is, with no
            // success check.
            return response;
        }
    }
}
