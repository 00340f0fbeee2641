package app.core.widgets.holders;

import android.view.View;
import android.widget.TextView;

import com.dortevik.firstunited.R;

/**
 * Views of one spinner_dropdown_item row: its label is the first text (text_one).
 */
public class SpinnerItemHolder {

    public final View itemView;
    public final TextView label;

    public SpinnerItemHolder(View itemView) {
        this.itemView = itemView;
        this.label = itemView.findViewById(R.id.text_one);
    }
}
