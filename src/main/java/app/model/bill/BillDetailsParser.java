/*
 * Builds BillDetails from a JSON object. The keys id, longname and more_info are required, then
 * either a sublist object or an amounts string is read. valid_months is always required and is
 * stored as 0-based ints; any missing required key throws JSONException.
 */
package app.model.bill;

import e.f.f.j.billpay.Named;
import app.bank.client.model.identity.AccountId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BillDetailsParser {

	/**
	 * Creates a new {@link BillDetails.BillDetailsImpl} from a given {@link JSONObject}, if possible.
	 *
	 * @throws JSONException
	 */
	public static BillDetails fromJson(JSONObject jsonObject) throws JSONException {
		BillDetails.BillDetailsImpl newDetails = new BillDetails.BillDetailsImpl();

		newDetails.identifier = new AccountId(jsonObject.getString("id"));
		newDetails.label = jsonObject.getString("longname");
		newDetails.moreInfo = jsonObject.getString("more_info");

		// sublist wins when both keys are present; with neither key, sublist and amounts both stay
		// null.
		if (jsonObject.has("sublist")) {
			JSONObject sublist = jsonObject.getJSONObject("sublist");
			List<Named> namedList = new ArrayList<>(sublist.length());
			// Each key becomes an item identifier and its string value the label, so {"a":"Alpha"}
			// gives one item with id a and label Alpha. The order follows the JSON object's key
			// iteration.
			for (Iterator<String> i = sublist.keys(); i.hasNext(); ) {
				String key = i.next();
				Named.NamedImpl item = new Named.NamedImpl();
				item.identifier = new AccountId(key);
				item.label = sublist.getString(key);
				namedList.add(item);
			}
			newDetails.sublist = namedList;
		} else if (jsonObject.has("amounts")) {
			String amountString = jsonObject.getString("amounts");
			// Splits only on a comma followed by a space, so "10, 20" gives two entries while
			// "10,20" stays one.
			String[] amounts = amountString.split(", ");
			newDetails.amounts = Arrays.asList(amounts);
		}

		// months arrive 1-based and are stored 0-based
		JSONArray validMonths = jsonObject.getJSONArray("valid_months");
		List<Integer> intList = new ArrayList<>(validMonths.length());
		for (int validMonthIndex = 0; validMonthIndex < validMonths.length(); validMonthIndex++) {
			// For example, [1, 12] is stored as [0, 11].
			intList.add(validMonths.getInt(validMonthIndex) - 1);
		}

		newDetails.validMonths = intList;

		return newDetails;
	}

}
