package e.f.f.j.bills;

import java.io.Serializable;
import java.util.List;

/**
 * Bill-pay display settings taken from the response's "options" section.
 */
public class BillPayOptions implements Serializable {
	public boolean standardDeliveryOption;
	public boolean useDeliverByDate;
	public List<String> modificationFields;
}
