/*
 * Bill details interface extending Named with extra info text, a named sublist, amount strings and
 * valid months. BillDetailsImpl backs it with plain fields and inherits its identifier and label
 * from NamedImpl.
 */
package app.model.bill;

import e.f.f.j.billpay.Named;

import java.util.List;

public interface BillDetails extends Named {

	String getMoreInfo();

	List<Named> getSublist();

	List<String> getAmounts();

	List<Integer> getValidMonths();

	class BillDetailsImpl extends NamedImpl implements BillDetails {

		public String moreInfo;
		public List<Named> sublist;
		public List<String> amounts;
		public List<Integer> validMonths;

		@Override
		public String getMoreInfo() {
			return moreInfo;
		}

		@Override
		public List<Named> getSublist() {
			return sublist;
		}

		@Override
		public List<String> getAmounts() {
			return amounts;
		}

		@Override
		public List<Integer> getValidMonths() {
			return validMonths;
		}

	}

}
