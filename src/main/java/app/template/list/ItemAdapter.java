/*
 * Renders DetailRow entries as a list, choosing a layout and holder for each row from its
 * ItemType. The enum ordinal is the view type: getItemViewType returns it, and both
 * onCreateViewHolder and onBindViewHolder turn it back into the type through values(). Optional
 * text fields follow one rule throughout: null hides the view, while any other value shows it and
 * sets the text, so a recycled holder never keeps a visibility left over from an earlier row. Rows
 * are appended through addItem, which notifies the list of the insert.
 */
package app.template.list;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.firstunited.R;

import app.ui.util.UiHelper;
import app.main.ui.template.list.holder.AmountHolder;
import app.main.ui.template.list.holder.ContentHeaderHolder;
import app.main.ui.template.list.holder.ContentHistoryHolder;
import app.main.ui.template.list.holder.HistoryHolder;
import app.main.ui.template.list.holder.MultilineHolder;
import app.main.ui.template.list.holder.PictureHolder;
import app.main.ui.template.list.holder.SeparatorHolder;
import app.main.ui.template.list.holder.SpaceHolder;
import app.main.ui.template.list.holder.TextHolder;
import app.main.ui.template.list.holder.TitleHolder;
import app.main.ui.template.model.DetailRow;
import app.util.DialogHelper;
import app.crash.CrashReporter;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Rows in display order; changing this list directly skips the change events that addItem
	 * sends.
	 */
	public final List<DetailRow> items = new ArrayList<>();

	@Override
	public int getItemViewType( int position ) {
		// Each type gets its own pool of recycled holders, keyed by this ordinal.
		return items.get( position ).type.ordinal();
	}

	@Override
	public void onBindViewHolder( RecyclerView.ViewHolder holder, int position ) {
		// Reused for each optional field in turn before the null check on that field.
		String temp;

		DetailRow item = items.get( position );
		// CONTENT_SEPARATOR and any type that falls back to the space layout have no case here, so
		// their holders stay as inflated.
		switch ( DetailRow.ItemType.values()[getItemViewType(position)] ) {
			case TITLE: {
				TitleHolder th = ( TitleHolder ) holder;
				th.titleText.setText( item.title );
				// The value is placed between the single-space strings handed to startBuilder and
				// appendAndBuild; a null value skips the helper and hides the view.
				temp = item.value == null ? null : DialogHelper.appendAndBuild( DialogHelper.startBuilder(" "), item.value, " " );

				if ( temp == null ) {
					th.valueText.setVisibility( View.GONE );
				} else {
					th.valueText.setVisibility( View.VISIBLE );
					th.valueText.setText( temp );
				}
				th.accessoryView.setVisibility( View.GONE );
				break;
			}
			case AMOUNT: {
				AmountHolder ah = ( AmountHolder ) holder;
				ah.titleText.setText( item.title );
				temp = item.value;

				if ( temp == null ) {
					ah.valueText.setVisibility( View.GONE );
				} else {
					ah.valueText.setVisibility( View.VISIBLE );
					ah.valueText.setText( temp );
				}
				break;
			}
			case TEXT:
			// ICONTEXT shares the text layout, holder and binding with TEXT.
			case ICONTEXT: {
				TextHolder th = ( TextHolder ) holder;
				th.titleText.setText( item.title );
				temp = item.value;

				if ( temp == null ) {
					th.valueText.setVisibility( View.GONE );
				} else {
					th.valueText.setVisibility( View.VISIBLE );
					th.valueText.setText( temp );
				}

				break;
			}
			case IMAGE: {
				PictureHolder ph = ( PictureHolder ) holder;
				// Unlike the title rows, the image row's title is optional, and its value is
				// handed to the image loaders below.
				temp = item.title;

				if ( temp == null ) {
					ph.titleText.setVisibility( View.GONE );
				} else {
					ph.titleText.setVisibility( View.VISIBLE );
					ph.titleText.setText( temp );
				}
				temp = item.value;
				// loadPrivateImage is tried first; if it throws, the exception is reported and
				// decodeRotatedFile is tried on the same value, with no catch around that second
				// attempt. Glide.with(container) ties each load to that view.
				try {
					Bitmap bmp = UiHelper.loadPrivateImage( temp );
					Glide.with(ph.container).asBitmap().load(bmp).into(ph.pictureView);
				} catch (Exception e){
					CrashReporter.report( e, Collections.singletonMap( "Exception setPicture ", PictureHolder.class.getCanonicalName() ) );
					Bitmap bmp = UiHelper.decodeRotatedFile( temp );
					Glide.with(ph.container).asBitmap().load(bmp).into(ph.pictureView);
				}

				break;
			}
			case HISTORY: {
				HistoryHolder hh = ( HistoryHolder ) holder;
				temp = item.title;
				if ( temp == null ) {
					hh.titleText.setVisibility( View.GONE );
				} else {
					hh.titleText.setVisibility( View.VISIBLE );
					hh.titleText.setText( temp );
				}
				temp = item.value;
				if ( temp == null ) {
					hh.valueText.setVisibility( View.GONE );
				} else {
					hh.valueText.setVisibility( View.VISIBLE );
					hh.valueText.setText( temp );
				}
				temp = item.detail;

				if ( temp == null ) {
					hh.detailText.setVisibility( View.GONE );
				} else {
					hh.detailText.setVisibility( View.VISIBLE );
					hh.detailText.setText( temp );
				}
				break;
			}
			case MULTILINE: {
				MultilineHolder multilineHolder = ( MultilineHolder ) holder;
				// The title is set only when present; its visibility is not changed here.
				if ( item.title != null ) {
					multilineHolder.titleText.setText( item.title );
				}
				// The value, detail, note, extra, remark and footnote fields each follow the
				// null-hides rule.
				temp = item.value;

				if ( temp == null ) {
					multilineHolder.valueText.setVisibility( View.GONE );
				} else {
					multilineHolder.valueText.setVisibility( View.VISIBLE );
					multilineHolder.valueText.setText( temp );
				}

				temp = item.detail;

				if ( temp == null ) {
					multilineHolder.detailText.setVisibility( View.GONE );
				} else {
					multilineHolder.detailText.setVisibility( View.VISIBLE );
					multilineHolder.detailText.setText( temp );
				}

				temp = item.note;

				if ( temp == null ) {
					multilineHolder.noteText.setVisibility( View.GONE );
				} else {
					multilineHolder.noteText.setVisibility( View.VISIBLE );
					multilineHolder.noteText.setText( temp );
				}

				temp = item.extra;

				if ( temp == null ) {
					multilineHolder.extraText.setVisibility( View.GONE );
				} else {
					multilineHolder.extraText.setVisibility( View.VISIBLE );
					multilineHolder.extraText.setText( temp );
				}

				temp = item.remark;

				if ( temp == null ) {
					multilineHolder.remarkText.setVisibility( View.GONE );
				} else {
					multilineHolder.remarkText.setVisibility( View.VISIBLE );
					multilineHolder.remarkText.setText( temp );
				}

				temp = item.footnote;

				if ( temp == null ) {
					multilineHolder.footnoteText.setVisibility( View.GONE );
				} else {
					multilineHolder.footnoteText.setVisibility( View.VISIBLE );
					multilineHolder.footnoteText.setText( temp );
				}
				break;
			}
			case CONTENT_HEADLINE: {
				ContentHeaderHolder chh = ( ContentHeaderHolder ) holder;
				chh.titleText.setText( item.title );
				temp = item.value == null ? null : DialogHelper.appendAndBuild( DialogHelper.startBuilder( " " ), item.value, " " );
				if ( temp == null ) {
					chh.valueText.setVisibility( View.GONE );
				} else {
					chh.valueText.setVisibility( View.VISIBLE );
					chh.valueText.setText( temp );
				}

				break;
			}

			case CONTENT_HISTORY: {
				ContentHistoryHolder chh = ( ContentHistoryHolder ) holder;
				temp = item.title;
				if ( temp == null ) {
					chh.titleText.setVisibility( View.GONE );
				} else {
					chh.titleText.setVisibility( View.VISIBLE );
					chh.titleText.setText( temp );
				}
				temp = item.value;
				if ( temp == null ) {
					chh.valueText.setVisibility( View.GONE );
				} else {
					chh.valueText.setVisibility( View.VISIBLE );
					chh.valueText.setText( temp );
				}
				temp = item.detail;

				if ( temp == null ) {
					chh.detailText.setVisibility( View.GONE );
				} else {
					chh.detailText.setVisibility( View.VISIBLE );
					chh.detailText.setText( temp );
				}
				break;
			}
		}
	}

	/**
	 * Announces a one-row insert at the old size, which is the new row's index; with three rows
	 * present, the new row lands at index 3.
	 */
	public void addItem( DetailRow item ) {
		int start = items.size();
		items.add( item );
		notifyItemRangeInserted( start, 1 );
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int type ) {
		RecyclerView.ViewHolder viewHolder;
		View v;
		// The type arrives as the ordinal from getItemViewType and is mapped back with values().
		switch ( DetailRow.ItemType.values()[type] ) {
			case ICONTEXT:
			case TEXT:
				v = DialogHelper.inflate( parent, R.layout.template_text, parent, false);
				viewHolder = new TextHolder( v );
				break;
			case TITLE:
				v = DialogHelper.inflate( parent, R.layout.template_title, parent, false);
				viewHolder = new TitleHolder( v );
				break;
			case AMOUNT:
				v = DialogHelper.inflate( parent, R.layout.template_amount, parent, false);
				viewHolder = new AmountHolder( v );
				break;
			case IMAGE:
				v = DialogHelper.inflate( parent, R.layout.template_picture, parent, false);
				viewHolder = new PictureHolder( v );
				break;
			case HISTORY:
				v = DialogHelper.inflate( parent, R.layout.template_history, parent, false);
				viewHolder = new HistoryHolder( v );
				break;
			case MULTILINE:
				v = DialogHelper.inflate( parent, R.layout.template_multiline, parent, false);
				viewHolder = new MultilineHolder( v );
				break;
			case CONTENT_SEPARATOR:
				v = DialogHelper.inflate( parent, R.layout.template_separator, parent, false);
				viewHolder = new SeparatorHolder( v );
				break;
			case CONTENT_HEADLINE:
				v = DialogHelper.inflate( parent, R.layout.template_content_header, parent, false);
				viewHolder = new ContentHeaderHolder( v );
				break;
			case CONTENT_HISTORY:
				v = DialogHelper.inflate( parent, R.layout.template_content_history, parent, false);
				viewHolder = new ContentHistoryHolder( v );
				break;
			default:
				// Any other type gets the space layout and a SpaceHolder, which onBindViewHolder
				// never binds.
				v = DialogHelper.inflate( parent, R.layout.template_space, parent, false);
				viewHolder = new SpaceHolder( v );
				break;
		}
		return viewHolder;
	}
}
