/*
 * Turns a JSON array of frequency options into Frequency objects, reading each entry's id and
 * label under the key names given to the constructor. parseFrequencies walks the array in order
 * and hands each object to parseFrequency. parseFrequency fills a NamedId builder and wraps it in
 * a FrequencyBuilder.
 */
package e.f.f.j.billpay;

import app.bank.client.model.identity.AccountId;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object responsible for parsing Frequency lists from input data
 */
public final class FrequencyParser {
	// Id of the frequency that does not recur
	public static final AccountId ONE_TIME_ID = new AccountId("OneTime");
	
	public final String idKey;
	public final String valueKey;
	
	public FrequencyParser(String idKey, String valueKey) {
		this.idKey = idKey;
		this.valueKey = valueKey;
	}
	
	/**
	 * Output keeps the array's order. A non-object element makes getJSONObject throw, and so does
	 * an entry missing either key.
	 */
	public List<Frequency> parseFrequencies(JSONArray frequencyArray) throws JSONException {
		List<Frequency> frequencies = new ArrayList<>();
		// A missing array yields an empty list
		if (frequencyArray != null) {
			for (int i = 0; i < frequencyArray.length(); ++i) {
				JSONObject frequencyJSON = frequencyArray.getJSONObject(i);
				Frequency.FrequencyBuilder frequencyBuilder = parseFrequency(frequencyJSON);
				Frequency frequency = new Frequency(frequencyBuilder);
				frequencies.add(frequency);
			}
		}
		return frequencies;
	}
	
	public Frequency.FrequencyBuilder parseFrequency(JSONObject frequencyJSON) throws JSONException {
		NamedId.NamedIdBuilder namedIdBuilder = new NamedId.NamedIdBuilder();
		namedIdBuilder.identifier = new AccountId(frequencyJSON.getString(idKey));
		namedIdBuilder.label = frequencyJSON.getString(valueKey);
		Frequency.FrequencyBuilder frequencyBuilder = new Frequency.FrequencyBuilder(namedIdBuilder);
		// Flags the OneTime frequency
		frequencyBuilder.repeating = namedIdBuilder.identifier.equals(ONE_TIME_ID);
		return frequencyBuilder;
	}
}
