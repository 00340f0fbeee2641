/*
 * Shows the details of a RalroVel customer passed as a serialized Contact extra. The header shows
 * the full name and company, followed by rows for email and the phone number formatted for the US.
 * A multiline address row is added only when the contact has an address.
 */
package com.dortevik.app.ralrovel.activity;

import android.telephony.PhoneNumberUtils;

import com.dortevik.firstunited.R;

import e.f.f.j.address.Address2;
import e.f.f.j.payments.Contact;
import app.resources.ResourceResolver;
import app.template.DetailsActivity;
import app.main.ui.template.model.DetailRow;

/**
 * Displays the details of a RalroVel customer.
 */

public class RalroVelViewCustomerDetails extends DetailsActivity {

	@Override
	public String getScreenTitle () {
		return ResourceResolver.INSTANCE.getTextValue(R.string.alias_ralrovel_customerdetails_header_txt);
	}

	@Override
	public void populateDetails() {
		final Contact customerDetails = (Contact) getIntent().getSerializableExtra("com.dortevik.intent.extra.CUSTOMER");
		// Joins first and last name with one space, for example "Ana" and "Lee" give "Ana Lee".
		final String displayName = customerDetails.firstName + " " + customerDetails.lastName;

		setHeader(displayName, customerDetails.company);
		addTextRow(ResourceResolver.INSTANCE.getTextValue(R.string.alias_ralrovel_customerdetails_email_label_txt),
				(CharSequence) customerDetails.email);
		addTextRow(ResourceResolver.INSTANCE.getTextValue(R.string.alias_ralrovel_customerdetails_phone_label_txt),
				(CharSequence) PhoneNumberUtils.formatNumber(customerDetails.phone, "US"));

		// The address is optional, and without one no address row is added.
		if (null != customerDetails.address) {
			final String label = ResourceResolver.INSTANCE.getTextValue(R.string.alias_ralrovel_customerdetails_address_label_txt);
			final Address2 address = customerDetails.address;
			final DetailRow row = new DetailRow();
			row.type = DetailRow.Type.MULTILINE_VIEW;
			row.label = label;
			row.value = address.street;
			// The second address line joins city, state and zip code, for example "Springfield, IL
			// 62701".
			row.secondaryValue = String.format("%s, %s %s", address.city, address.state, address.zipCode);
			rowAdapter.addRow(row);
		}
	}
}
