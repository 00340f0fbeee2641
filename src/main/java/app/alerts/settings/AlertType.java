package app.alerts.settings;

import com.dortevik.firstunited.R;

import app.resources.ResourceResolver;

/**
 * The kinds of alerts a user can set. The type code is what the alert services take as
 * alert_type.
 */
public enum AlertType {
    ACCOUNT("account", R.string.alias_alerts_typelabel_accounts),
    BILLPAY("billpay", R.string.alias_alerts_typelabel_billpay),
    CARD("card", R.string.alias_alerts_typelabel_cards),
    SECURITY("security", R.string.alias_alerts_typelabel_security);

    public final String typeCode;
    public final int labelRes;

    AlertType(String typeCode, int labelRes) {
        this.typeCode = typeCode;
        this.labelRes = labelRes;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public String getDisplayName() {
        return ResourceResolver.instance.getTextValue(labelRes);
    }
}
