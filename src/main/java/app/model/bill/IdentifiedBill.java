/*
 * Extends a bill with an AccountId and a set of allowed actions, each action tied to a server
 * code, such as RESUBMIT for EDIT. BillWithId parcels the base bill fields first, then the id,
 * then the actions as an array. Its Parcel constructor reads them back in that same order.
 */
package app.model.bill;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelCreator;
import e.f.f.j.billpay.Identifiable;
import app.bank.client.model.identity.AccountId;

import java.util.EnumSet;
import java.util.Set;

public interface IdentifiedBill extends Bill {

	AccountId getId();

	Set<BillAction> getActions();

	enum BillAction implements Identifiable {

		DELETE("DELETE"), EDIT("RESUBMIT");

		public final AccountId id;

		BillAction(String code) {
			id = new AccountId(code);
		}

		@Override
		public AccountId getId() {
			return id;
		}

	}

	class BillWithId extends BasicBill implements IdentifiedBill {

		public AccountId id;
		public Set<BillAction> actions;

		public BillWithId() {}

		public BillWithId(Parcel in, ClassLoader classLoader) {
			super(in, classLoader);
			// The set starts empty for the enum class and is filled after the id is read,
			// mirroring the write order of base fields, id, then actions.
			actions = EnumSet.noneOf(BillAction.class);

			this.id = (AccountId) in.readValue(classLoader);
			for (Object action : in.readArray(classLoader)) {
				actions.add((BillAction) action);
			}
		}

		@Override
		public AccountId getId() {
			return id;
		}

		@Override
		public Set<BillAction> getActions() {
			return actions;
		}

		// region Parcelable
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeValue(id);
			dest.writeArray(actions.toArray());
		}

		public static final Parcelable.Creator<BillWithId> CREATOR = new ParcelCreator(BillWithId.class) {
			@Override
			public Object createFromParcel(Parcel source, ClassLoader classLoader) {
				return new BillWithId(source, classLoader);
			}
		};
		// endregion

	}

}
