package mobile.banking.model.request;

import static org.junit.Assert.assertEquals;

import app.core.api.model.billpay.BillPayIpayDeliveryDay;
import app.core.api.model.billpay.BillPayIpayFrequency;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** iPay recurring payments: the chosen day of each frequency parameter, as sent in recurring_params. */
public class RequestParamsConverterTest {

    private static BillPayIpayDeliveryDay day(String id) {
        BillPayIpayDeliveryDay day = new BillPayIpayDeliveryDay();
        day.setId(id);
        day.label = id;
        return day;
    }

    private static BillPayIpayFrequency param(String id, BillPayIpayDeliveryDay... days) {
        BillPayIpayFrequency param = new BillPayIpayFrequency();
        param.id = id;
        param.options = new ArrayList<>(Arrays.asList(days));
        return param;
    }

    @Test
    public void chosenDaysAreSentInParameterOrder() {
        // What BillPayIpayCreatePayment builds: a copy of each cached parameter holding only the chosen day.
        BillPayIpayFrequency dayOfMonth = param("dom", day("1"), day("15"), day("28"));
        BillPayIpayFrequency delivery = param("boa", day("boa1"), day("boa2"));
        List<BillPayIpayFrequency> chosen = Arrays.asList(
                dayOfMonth.copy(new ArrayList<>(Collections.singletonList(dayOfMonth.options.get(1)))),
                delivery.copy(new ArrayList<>(Collections.singletonList(delivery.options.get(1)))));
        assertEquals("[\"15\",\"boa2\"]", RequestParamsConverter.convert(chosen));
        // The cached parameters keep every choice for the next payment.
        assertEquals(3, dayOfMonth.options.size());
        assertEquals("dom", chosen.get(0).id);
        assertEquals("[]", RequestParamsConverter.convert(Collections.<BillPayIpayFrequency>emptyList()));
        assertEquals("", RequestParamsConverter.convert(null));
    }
}
