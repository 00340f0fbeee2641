/*
 * Sends a retail payment to one of four endpoints chosen by two flags on the Payment.
 * hasPaymentRequest picks a batch endpoint over a single-payment one, and isEditable picks the
 * scheduling variant (createscheduleretailplusbatchpayment or createscheduleretailpluspayment)
 * over the plain one (initiateretailbatchpayment or createretailpayment). Batch branches send the
 * batch id and line items, while single branches send the payee, payment method and amount. The
 * scheduling branches add recurrence terms from payment.approval. Only the single-payment branches
 * copy a returned id into the extras.
 */
package app.requests;

import android.os.Bundle;

import java.util.Date;
import java.util.Map;

import app.data.AppState;
import api.request.BasicRequest;
import api.request.params.RequestParams;
import e.f.f.j.billpay.RecurringSchedule;
import app.core.api.model.response.ApiResponse2;
import payments.model.Payment;
import app.core.data.model.payments.mapping.TerminateConditionMapper;
import app.net.security.HttpHelper;
import app.sami.calls.SamiCall;
import app.core.util.format.DateFormatter;

public class RetailPaymentCreateRequest extends SamiCall<ApiResponse2> {

    public final Payment payment;

    public RetailPaymentCreateRequest(Payment payment) {
        super(14);
        this.timeoutMs = 102;
        this.payment = payment;
    }

    @Override
    public ApiResponse2 buildResult(RequestParams params) {

        // Batch Payment Scheduling
        if (this.payment.hasPaymentRequest()) {
            //edit a batch
            if (this.payment.isEditable) {
                // Editable batch: the same batch fields as the plain batch branch, plus recurrence
                // terms, posted to the schedule batch endpoint.
                BasicRequest ctx = new BasicRequest(params);
                final Payment p = this.payment;

                Map<String, String> parameters = AppState.getSessionParams(ctx);
                parameters.put("batch_id", p.paymentRequest.paymentId);
                // payees is the toString output of the line items, so its format is whatever that
                // collection type produces.
                parameters.put("payees", p.paymentRequest.lineItems.toString());           //get list of payees
                parameters.put("accountnumber", p.status);
                parameters.put("effectivedate", DateFormatter.formatDate(p.dueDate));
                // is_same_day compares the device's current date with dueDate, so the value
                // depends on when the request runs: a dueDate of today sends "true".
                parameters.put("is_same_day", String.valueOf(DateFormatter.isSameDay(new Date(), p.dueDate)));
                parameters.put("memo", p.frequency);
                parameters.put("prenote", String.valueOf(p.isRecurring));
                // Both originating keys are sent together or not at all.
                if (p.originatingAccount != null) {
                    parameters.put("originating_identifier", p.originatingAccount.id.identifier);
                    parameters.put("originating_name", p.originatingAccount.name);
                }
                // Recurring approval parameters
                parameters.put("frequency", p.approval.frequency.identifier.value);
                if (p.approval.terminationCondition != null) {
                    // terminate_condition takes the mapped name of the termination type; NUMBER
                    // then adds until_total_payments, END_DATE adds until_end_date, and any other
                    // type adds neither.
                    parameters.put("terminate_condition", TerminateConditionMapper.mapTerminateCondition(p.approval.terminationCondition.type.identifier.value));

                    switch (p.approval.terminationCondition.type) {
                        case NUMBER:
                            parameters.put("until_total_payments", String.valueOf(p.approval.terminationCondition.value));
                            break;
                        case END_DATE:
                            // For END_DATE the condition value must be a Date, or the cast throws
                            // ClassCastException.
                            parameters.put("until_end_date", DateFormatter.formatDate((Date) p.approval.terminationCondition.value));
                            break;
                    }
                }
                // Built request
                return new ApiResponse2(HttpHelper.postJsonRequest("createscheduleretailplusbatchpayment", parameters), true);
            } else {
                // Non-editable batch: the same batch fields without any recurrence keys, posted to
                // initiateretailbatchpayment.
                BasicRequest ctx = new BasicRequest(params);
                final Payment p = this.payment;

                Map<String, String> parameters = AppState.getSessionParams(ctx);
                parameters.put("batch_id", p.paymentRequest.paymentId);
                parameters.put("payees", p.paymentRequest.lineItems.toString());           //get list of payees
                parameters.put("accountnumber", p.status);
                parameters.put("effectivedate", DateFormatter.formatDate(p.dueDate));
                parameters.put("is_same_day", String.valueOf(DateFormatter.isSameDay(new Date(), p.dueDate)));
                parameters.put("memo", p.frequency);
                parameters.put("prenote", String.valueOf(p.isRecurring));
                if (p.originatingAccount != null) {
                    parameters.put("originating_identifier", p.originatingAccount.id.identifier);
                    parameters.put("originating_name", p.originatingAccount.name);
                }
                // Built request
                return new ApiResponse2(HttpHelper.postJsonRequest("initiateretailbatchpayment", parameters), true);
            }

            // Typical payment scheduling
        } else {
            //edit a single payment
            if(this.payment.isEditable){
                // Editable single payment: payee, method, amount, date and memo, plus recurrence
                // when approval is set, posted to createscheduleretailpluspayment.
                BasicRequest ctx = new BasicRequest(params);
                final Payment p = this.payment;

                Map<String, String> parameters = AppState.getSessionParams(ctx);
                parameters.put("payee_id", p.payee.requestName);
                parameters.put("payment_method", p.paymentMethod.getIdString());
                parameters.put("amount", p.reference);              //actually is amount
                parameters.put("effectivedate", DateFormatter.formatDate(p.dueDate));
                parameters.put("memo", p.frequency);

                // is_same_day is sent only for the ACH method, and the match is case-sensitive, so
                // "ach" would not send it.
                if(p.paymentMethod.getIdString().equals("ACH")){
                    parameters.put("is_same_day", String.valueOf(DateFormatter.isSameDay(new Date(), p.dueDate)));
                }

                // Set originating account information
                if (p.originatingAccount != null) {
                    parameters.put("originating_identifier", p.originatingAccount.id.identifier);
                    parameters.put("originating_name", p.originatingAccount.name);
                }

                // Payment debit account
                parameters.put("accountnumber", p.isSameDay ? null : p.status);
                parameters.put("is_credit", String.valueOf(p.isScheduled));
                // Payment currency
                if (p.isExpedited) {
                    // currency is added only for expedited payments, as the payment currency's
                    // code.
                    parameters.put("currency", p.currency.getCurrencyCode());
                }
                // Recurring approval parameters
                RecurringSchedule schedule = p.approval;
                // A null approval sends no recurrence keys at all, unlike the batch scheduling
                // branch.
                if (schedule != null) {
                    parameters.put("frequency", schedule.frequency.identifier.value);
                    if (schedule.terminationCondition != null) {
                        // Set the termination condition mapping
                        String mappedTerminationCondition = TerminateConditionMapper.mapTerminateCondition(schedule.terminationCondition.type.identifier.value);
                        // The comparisons ignore case, and a mapped OneTime is never sent as
                        // terminate_condition. For example, a mapped "UntilTotalPayments" with
                        // value 12 sends terminate_condition=UntilTotalPayments and
                        // until_total_payments=12.
                        if(!mappedTerminationCondition.equalsIgnoreCase("OneTime")){
                            parameters.put("terminate_condition", mappedTerminationCondition);
                        }

                        // Set the termination condition
                        if(mappedTerminationCondition.equalsIgnoreCase("UntilTotalPayments")){
                            parameters.put("until_total_payments", String.valueOf(schedule.terminationCondition.value));
                        }
                        else if(mappedTerminationCondition.equalsIgnoreCase("UntilEndDate")){
                            parameters.put("until_end_date", DateFormatter.formatDate((Date) schedule.terminationCondition.value));
                        }
                    }
                }
                // Built request
                ApiResponse2 apiResponse = new ApiResponse2(HttpHelper.postJsonRequest("createscheduleretailpluspayment", parameters), true);
                // The id is taken from the reply's parsed values. It is stored under the ID extra
                // only when present, non-empty and not the text "null" in any letter case.
                String paymentId = apiResponse.values.get("id");
                if(paymentId != null && !paymentId.equalsIgnoreCase("null") && !paymentId.isEmpty()){
                    Bundle extras = apiResponse.getExtras();
                    extras.putString("com.dortevik.intent.extra.ID", paymentId);
                }
                return apiResponse;

                //create a single payment
            }
            else{
                // New single payment: the same fields as the editable branch without recurrence
                // keys, posted to createretailpayment.
                BasicRequest ctx = new BasicRequest(params);
                final Payment p = this.payment;

                Map<String, String> parameters = AppState.getSessionParams(ctx);
                parameters.put("payee_id", p.payee.requestName);
                parameters.put("payment_method", p.paymentMethod.getIdString());
                parameters.put("amount", p.reference);              //actually is amount
                parameters.put("effectivedate", DateFormatter.formatDate(p.dueDate));
                parameters.put("memo", p.frequency);

                if(p.paymentMethod.getIdString().equals("ACH")){
                    parameters.put("is_same_day", String.valueOf(DateFormatter.isSameDay(new Date(), p.dueDate)));
                }

                // Set originating account information
                if (p.originatingAccount != null) {
                    parameters.put("originating_identifier", p.originatingAccount.id.identifier);
                    parameters.put("originating_name", p.originatingAccount.name);
                }

                // Payment debit account
                parameters.put("accountnumber", p.isSameDay ? null : p.status);
                parameters.put("is_credit", String.valueOf(p.isScheduled));
                // Payment currency
                if (p.isExpedited) {
                    parameters.put("currency", p.currency.getCurrencyCode());
                }
                // Built request
                ApiResponse2 apiResponse = new ApiResponse2(HttpHelper.postJsonRequest("createretailpayment", parameters), true);
                // The returned id is filtered the same way as in the scheduled single payment
                // before it goes into the extras.
                String paymentId = apiResponse.values.get("id");
                if(paymentId != null && !paymentId.equalsIgnoreCase("null") && !paymentId.isEmpty()){
                    Bundle extras = apiResponse.getExtras();
                    extras.putString("com.dortevik.intent.extra.ID", paymentId);
                }
                return apiResponse;
            }
        }
    }
}
