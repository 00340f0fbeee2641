/*
 * Read-only bill contract covering type, amount, date, details, source account and counters, plus
 * BasicBill, a public-field implementation. BasicBill travels in an Android Parcel. writeToParcel
 * writes each field with writeValue in a fixed order, and the Parcel constructor reads them back
 * in exactly that order, ending with the amount list. The CREATOR passes the class loader to that
 * constructor so nested values such as Named and BillDetails can be rebuilt.
 */
package app.model.bill;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelCreator;
import e.f.f.j.billpay.Named;
import e.f.f.j.account.AccountSummary;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public interface Bill extends Parcelable {

	Named getType();

	BigDecimal getAmount();

	Date getDate();

	Named getSubType();

	BillDetails getDetails();

	List<BigDecimal> getAmountList();

	String getMemo();

	Named getPrimaryType();

	AccountSummary getSourceAccount();

	int getRetryCount();

	int getPriority();

	int getCount();

	class BasicBill implements Bill {

		public Named type;
		public BillDetails details;
		public Named subType;
		public BigDecimal amount;
		public Named primaryType;
		public AccountSummary sourceAccount;
		public int priority;
		public int retryCount;
		public Date date;
		public String memo;

		public int count;
		public List<BigDecimal> amountList;


		@Override
		public Named getType() {
			return type;
		}

		@Override
		public BigDecimal getAmount() {
			return amount;
		}

		@Override
		public Date getDate() {
			return date;
		}

		@Override
		public Named getSubType() {
			return subType;
		}

		@Override
		public BillDetails getDetails() {
			return details;
		}

		@Override
		public List<BigDecimal> getAmountList() {
			return amountList;
		}

		@Override
		public String getMemo() {
			return memo;
		}

		@Override
		public Named getPrimaryType() {
			return primaryType;
		}

		@Override
		public AccountSummary getSourceAccount() {
			return sourceAccount;
		}

		@Override
		public int getRetryCount() {
			return retryCount;
		}

		@Override
		public int getPriority() {
			return priority;
		}

		@Override
		public int getCount() {
			return count;
		}

		// region Parcelable
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// This order must match the reads in the Parcel constructor one for one. Adding,
			// removing or moving a field on only one side shifts every later value and breaks the
			// casts there.
			dest.writeValue(type);
			dest.writeValue(details);
			dest.writeValue(subType);
			dest.writeValue(amount);

			dest.writeValue(primaryType);
			dest.writeValue(sourceAccount);
			// writeValue boxes the ints as Integer, which is why the constructor casts each read
			// value back to int.
			dest.writeValue(priority);
			dest.writeValue(retryCount);
			dest.writeValue(date);
			dest.writeValue(memo);

			dest.writeValue(count);
			dest.writeList(amountList);
		}

		public BasicBill(Parcel in, ClassLoader classLoader) {
			this.type = (Named) in.readValue(classLoader);
			this.details = (BillDetails) in.readValue(classLoader);
			this.subType = (Named) in.readValue(classLoader);
			this.amount = (BigDecimal) in.readValue(classLoader);

			this.primaryType = (Named) in.readValue(classLoader);
			this.sourceAccount = (AccountSummary) in.readValue(classLoader);
			// The unboxing cast would throw on null, but writeToParcel writes a boxed int in this
			// slot, so a value is present when the orders match.
			this.priority = (int) in.readValue(classLoader);
			this.retryCount = (int) in.readValue(classLoader);
			this.date = (Date) in.readValue(classLoader);
			this.memo = (String) in.readValue(classLoader);

			this.count = (int) in.readValue(classLoader);
			// Paired with writeList, so the list comes back as an ArrayList read with the same
			// class loader; a null list is read back as null.
			this.amountList = in.readArrayList(classLoader);
		}

		public BasicBill() {}

		/**
		 * Routes unparcelling to the Parcel constructor, which receives the caller's class loader
		 * for the nested values.
		 */
		public static final Parcelable.Creator<BasicBill> CREATOR = new ParcelCreator(BasicBill.class) {
			@Override
			public Object createFromParcel(Parcel source, ClassLoader classLoader) {
				return new BasicBill(source, classLoader);
			}
		};
		// endregion

	}

}
