package mobile.banking.model.request;

import org.json.JSONArray;

import java.util.List;

import app.core.api.model.billpay.BillPayIpayFrequency;

/** Turns the chosen frequency parameters into the recurring_params text the services take. */
public final class RequestParamsConverter {

    private RequestParamsConverter() {
    }

    /**
     * The id of the one chosen day of each parameter, in order, as a JSON array: ["15","boa2"].
     * "" for no parameters list.
     */
    public static String convert(List<BillPayIpayFrequency> params) {
        if (params == null) {
            return "";
        }
        JSONArray ids = new JSONArray();
        for (BillPayIpayFrequency param : params) {
            ids.put(param.options.get(0).id.value);
        }
        return ids.toString();
    }
}
