/*
 * Binds one transaction row of a list adapter and routes its taps back to that adapter. getView
 * reuses a row whose tag holds a holder; otherwise it inflates a row and attaches a new holder as
 * its tag. bind then copies a DepositRecord into the views. Each listener reads the holder's
 * current record and position when tapped, so after reuse a row acts on the item it now shows. An
 * expanded row with a check image key fetches the image on the io scheduler and hands the result
 * to the adapter on the main thread.
 */
package app.account.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortevik.firstunited.R;

import app.common.OptionalValue;
import app.core.util.format.DateFormatter;
import app.core.util.format.MoneyParser;
import app.model.transaction.DepositRecord;
import app.requests.CheckImageRequest;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * One transaction row. Its controls call back the adapter: the row toggles its details, the box
 * marks it attended, the menu button opens the item menu, the check preview opens the image
 * viewer and the deposit button lists the deposit's check images.
 */
public class TransactionViewHolder {

	public final TransactionAdapter adapter;
	public final View itemView;
	public final TextView dateText;
	public final TextView descriptionText;
	public final TextView amountText;
	public final TextView statusText;
	public final ViewGroup detailsLayout;
	public final CheckBox checkBox;
	public final ImageButton menuAnchor;
	public final View depositImagesButton;
	public final ViewGroup imageLayout;
	public final ImageView imageView;

	/**
	 * bind sets these on every reuse. The listeners and the image callback read them when they
	 * run, not when the holder was built.
	 */
	public DepositRecord record;
	public int position;

	public TransactionViewHolder(View itemView, TransactionAdapter adapter) {
		this.itemView = itemView;
		this.adapter = adapter;
		dateText = itemView.findViewById(R.id.txt_date);
		descriptionText = itemView.findViewById(R.id.txt_description);
		amountText = itemView.findViewById(R.id.txt_amount);
		statusText = itemView.findViewById(R.id.txt_status);
		detailsLayout = itemView.findViewById(R.id.grp_details);
		checkBox = itemView.findViewById(R.id.chk_attended);
		menuAnchor = itemView.findViewById(R.id.btn_item_menu);
		depositImagesButton = itemView.findViewById(R.id.btn_deposit_images);
		imageLayout = itemView.findViewById(R.id.grp_check_image);
		imageView = itemView.findViewById(R.id.img_check);

		itemView.setOnClickListener(v -> adapter.toggleDetail(record, v));
		checkBox.setOnClickListener(v -> adapter.onCheckChanged(position, this, v));
		menuAnchor.setOnClickListener(v -> adapter.showItemMenu(this, record, v));
		depositImagesButton.setOnClickListener(v -> adapter.openDepositImages(record, v));
		imageView.setOnClickListener(v -> adapter.onReviewClick(record, v));
	}

	/** Returns the row for a position, reusing convertView when it is a transaction row. */
	public static View getView(TransactionAdapter adapter, int position, View convertView, ViewGroup parent) {
		TransactionViewHolder holder;
		// Checking the tag's type keeps a recycled view of another row kind from being cast. Such
		// a view is passed over and a fresh row is inflated.
		if (convertView != null && convertView.getTag() instanceof TransactionViewHolder) {
			holder = (TransactionViewHolder) convertView.getTag();
		} else {
			View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.transaction_item, parent, false);
			holder = new TransactionViewHolder(row, adapter);
			row.setTag(holder);
		}
		holder.bind(position, (DepositRecord) adapter.getItem(position));
		return holder.itemView;
	}

	public void bind(int position, DepositRecord record) {
		this.position = position;
		this.record = record;
		dateText.setText(record.date == null ? "" : DateFormatter.formatPlain(record.date.getTime()));
		descriptionText.setText(record.description);
		amountText.setText(record.amount == null ? "" : MoneyParser.format(record.amount));
		statusText.setText(record.status);
		// A choice stored in the adapter's checkedStates under the record id wins over the
		// record's attended flag. A box the user toggled therefore keeps its state when the row is
		// rebound.
		Boolean pending = adapter.checkedStates.get(record.id);
		checkBox.setChecked(pending != null ? pending : record.attended);
		detailsLayout.setVisibility(record.expanded ? View.VISIBLE : View.GONE);
		depositImagesButton.setVisibility(record.depositKey != null ? View.VISIBLE : View.GONE);
		// The image area is hidden on every bind, so a reused row does not keep showing the
		// previous record's check.
		imageLayout.setVisibility(View.GONE);
		// A null or empty checkImage key means nothing is fetched.
		if (record.expanded && record.checkImage != null && record.checkImage.length() > 0) {
			loadCheckImage(record);
		}
	}

	/** Fetches the check's images off the UI thread; the adapter shows the front one. */
	public void loadCheckImage(DepositRecord item) {
		Observable.fromCallable(new CheckImageRequest(new OptionalValue<byte[]>(null), new OptionalValue<byte[]>(null), item.checkImage))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(result -> {
					// The holder may have been rebound while the request ran. The result is passed
					// on only when the holder still shows the same record. Errors are dropped,
					// which leaves the image area hidden.
					if (record == item) {
						adapter.onImageResponse(item, this, result);
					}
				}, error -> { });
	}
}
