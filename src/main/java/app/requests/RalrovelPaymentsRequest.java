/*
 * Loads one page of payments, filtered and paged by an optional StatementLimits query, and merges
 * it into the shared StatementPreferences held by the app's status holder. Each query field that
 * is set becomes a request parameter. The reply's pending and processed arrays are parsed, pending
 * ones are flagged as scheduled, and the two are joined in that order. A zero or absent offset
 * replaces the stored list; a later offset truncates the list at that offset and appends the page.
 * Stored ids, the end-of-list flag and needsRefresh are then updated.
 */
package app.requests;

import android.os.Bundle;

import com.dortevik.App;

import app.sami.calls.SamiCall;
import app.data.AppState;
import e.f.f.j.payments.Payment;
import e.f.f.j.payments.StatementLimits;
import e.f.f.j.payments.StatementPreferences;
import e.f.f.j.payments.json.PaymentJsonParser2;
import app.core.api.model.response.ApiResponse2;
import app.core.api.model.response.ObjectResponse;
import app.net.security.HttpHelper;
import api.request.PaymentRequest;
import api.request.params.RequestParams;
import app.core.util.format.DateFormatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONObject;

/**
 * Used to fetch a list of RalroVel payments
 */
public class RalrovelPaymentsRequest extends SamiCall {

    // Details for paging and filtering through the invoice list
    public final StatementLimits query;

    /**
     * Constructor
     */
    public RalrovelPaymentsRequest(StatementLimits query) {
        super(4);
        this.timeoutMs = 104;
        this.query = query;
    }

    @Override
    @SneakyThrows
    public ApiResponse2 buildResult(RequestParams requestParams) {
        PaymentRequest request = new PaymentRequest(requestParams);

        // statements is the holder's current object itself, so every change below is visible
        // through the status holder.
        StatementPreferences statements = App.sharedInstance.appConfig.statusHolder.value;

        StatementLimits limits = this.query;

        Map<String, String> params = AppState.getSessionParams(request);
        // A null query sends only the session parameters and is handled below as a fresh first
        // load.
        if (limits != null) {
            // Filters are first gathered in a JSONObject and then copied into params through
            // getString.
            JSONObject jsonParams = new JSONObject();
            if (limits.amount != null) {

                jsonParams.put("from_amount", limits.amount.loAmount);
                jsonParams.put("to_amount", limits.amount.hiAmount);
            }

            if (limits.name != null) {
                jsonParams.put("name", limits.name.value);
            }

            if (limits.email != null) {
                jsonParams.put("email", limits.email.value);
            }

            if (limits.status != null) {
                jsonParams.put("status", limits.status.value);
            }

            if (limits.phone != null) {
                jsonParams.put("phone", limits.phone.value);
            }

            // 20 is treated as the default page size and is not sent; any other size goes as
            // limit. The same 20 decides the end of the list when there is no query.
            if (limits.pageSize != 20) {
                jsonParams.put("limit", String.valueOf(limits.pageSize));
            }

            // An offset of 0 is not sent; it also marks a fresh load in the merge below.
            if (limits.offset != 0) {
                jsonParams.put("offset", String.valueOf(limits.offset));
            }

            // A date filter is sent only when it holds a specific date, formatted as date and
            // time.
            if ((limits.date != null) && (limits.date.specificDate != null)) {
                jsonParams.put("date_submitted", DateFormatter.formatDateTime(limits.date.specificDate));
            }

            for (Iterator i = jsonParams.keys(); i.hasNext(); ) {
                String key = (String) i.next();
                params.put(key, jsonParams.getString(key));
            }
        }

        Map<String, String> response = HttpHelper.postJsonRequest("ralrovel_payments", params);

        ApiResponse2 apiResponse = new ApiResponse2(response, false);
        if (apiResponse.isSuccessful()) {
            List<Payment> pendingInvoices;
            JSONObject jobj = new JSONObject(apiResponse.getBody());

            // The shared preferences are passed to the parser together with each array.
            pendingInvoices = PaymentJsonParser2.parseInvoices(jobj.getJSONArray("pending"), statements);

            // Mark pending invoices as pending
            for (Payment pendingInvoice : pendingInvoices) {
                pendingInvoice.scheduled = true;
            }

            List<Payment> processedInvoices = PaymentJsonParser2.parseInvoices(jobj.getJSONArray("processed"), statements);

            // Pending invoices come first, then processed ones, within the page.
            List<Payment> payments = new ArrayList<>();
            payments.addAll(pendingInvoices);
            payments.addAll(processedInvoices);

            // If this is not a fresh load of data, merge the new invoices into the old list of invoices
            if ((limits != null) && (limits.offset != 0)) {

                // If the offset is less than the size of the list of invoices, merge new invoices into old list
                if (limits.offset < statements.payments.size()) {

                    // Example: with 30 stored and offset 20, entries 20 to 29 are removed one at a
                    // time, leaving 20, and the new page is appended after them.
                    while (statements.payments.size() > limits.offset) {
                        statements.payments.remove(limits.offset);
                    }

                    statements.payments.addAll(payments);
                } else {
                    // Example: with offset 40 and 30 stored, nothing is removed and the new page
                    // starts at index 30.
                    statements.payments.addAll(payments);
                }

            } else {
                // This is an entirely new list of payments, replace existing list of payments
                statements.payments = payments;
            }

            // paymentIds only grows: truncation does not drop the ids of removed payments, and a
            // fresh load does not clear it.
            List<String> list = statements.paymentIds;

            // Record the ids of the returned payments, without duplicates
            for (Payment payment : payments) {
                if (!list.contains(payment.id)) {
                    list.add(payment.id);
                }
            }

            // A result that is not a full page marks the end of the list
            statements.endReached = (limits != null) ? (limits.pageSize != payments.size()) : (payments.size() != 20);

            // The whole shared object goes into the bundle, not just the new page.
            Bundle bundle = apiResponse.getBundle();
            bundle.putSerializable("com.dortevik.intent.extra.RALROVEL_DATA_BUNDLE", statements);
        }

        // On failure statements is returned as the data without any of the changes above.
        ObjectResponse<StatementPreferences> result = new ObjectResponse<>(apiResponse, statements);

        if (result.isSuccessful()) {
            // needsRefresh is set only after a successful load.
            App.sharedInstance.appConfig.statusHolder.value.needsRefresh = true;
        }

        return result;
    }
}
