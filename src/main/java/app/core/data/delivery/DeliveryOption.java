package app.core.data.delivery;

import com.dortevik.firstunited.R;

import app.resources.ResourceResolver;
import e.f.f.j.billpay.Named;
import core.model.transfers.ServiceType;
import app.bank.client.model.identity.AccountId;

/**
 * DeliveryOption is a selectable entry built from a delivery mode, named standard or express.
 */
public class DeliveryOption implements Named {

    public ServiceType mode;
    public AccountId key;
    public String name;

    public DeliveryOption(ServiceType deliveryMode) {
        mode = deliveryMode;
        key = new AccountId(deliveryMode.code);
        int textId = R.string.alias_a2a_dropdown_option_standard_txt;
        ResourceResolver resolver = ResourceResolver.instance;
        //  the second mode is the express one, every other mode is standard
        if (deliveryMode.ordinal() == 1) {
            textId = R.string.alias_a2a_dropdown_option_express_txt;
        }
        // The text is resolved once and stored; getName returns this stored value.
        name = resolver.getTextValue(textId);
    }

    @Override
    public AccountId getId() {
        return key;
    }

    @Override
    public String getName() {
        return name;
    }
}
