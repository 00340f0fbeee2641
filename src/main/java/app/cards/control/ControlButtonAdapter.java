/*
 * Lists control items as plain rows that show each item's title. Every row shares the one click
 * listener given at construction, and that listener receives only the clicked view. The label
 * color comes from resources and is applied once per holder when it is created, not on each bind.
 */
package app.cards.control;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.firstunited.R;

import app.idling.list.adapter.ItemAdapter;

import app.resources.ResourceResolver;

import app.util.DialogHelper;

public final class ControlButtonAdapter extends ItemAdapter {
    public final View.OnClickListener clickListener;

    public static final class ControlButtonViewHolder extends RecyclerView.ViewHolder implements ItemAdapter.Binder<ControlItem<?>> {
        public final TextView displayName;

        public ControlButtonViewHolder(View view) {
            super(view);
            this.displayName = (TextView) view.findViewById(R.id.displayName);
        }

        @Override
        public void bind(ControlItem<?> controlItem) {
            this.displayName.setText(controlItem.title);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View inflate = DialogHelper.inflate(viewGroup, R.layout.bank_cards_control_item, viewGroup, false);
        // Set on the row root, so the whole row is the click target.
        inflate.setOnClickListener(this.clickListener);
        ControlButtonViewHolder controlButtonViewHolder = new ControlButtonViewHolder(inflate);
        DialogHelper.applyTextColor(ResourceResolver.instance, R.string.alias_io_form_label_text_color_txt, controlButtonViewHolder.displayName);
        return controlButtonViewHolder;
    }

    public ControlButtonAdapter(View.OnClickListener onClickListener) {
        this.clickListener = onClickListener;
    }
}
