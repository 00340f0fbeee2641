package app.core.ioform.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortevik.firstunited.R;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import app.calronex.spinner.SpinnerItemBase;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;
import e.f.f.j.account.AccountSummary;

/**
 * Draws the rows of an account spinner: each account by its label, and the empty row with the
 * hint, or the default empty text when there is no hint.
 *
 * @param <T> the account type
 */
public class FragmentHost<T> implements SpinnerComponent.DataLoader<T, TextView> {

    public final String hint;

    public FragmentHost(String hint) {
        this.hint = hint;
    }

    @Override
    public void bindEmptyView(TextView view) {
        view.setText(hint != null ? hint
                : ResourceResolver.instance.getTextValue(R.string.alias_io_form_dropdown_empty_text_txt));
    }

    @Override
    public void bindView(T item, TextView view) {
        // Account rows show the account label; other rows (e.g. P2P payees) their name.
        if (item == null || item instanceof AccountSummary) {
            view.setText(UiHelper.describeAccount((AccountSummary) item, null));
        } else if (item instanceof e.f.f.j.billpay.Named) {
            view.setText(((e.f.f.j.billpay.Named) item).getName());
        } else {
            view.setText(String.valueOf(item));
        }
    }

    @Override
    public TextView createView(Context viewContext, ViewGroup parent) {
        TextView view = (TextView) LayoutInflater.from(viewContext).inflate(R.layout.simple_spinner_view, parent, false);
        view.setTextColor(SpinnerItemBase.valueTextColor);
        return view;
    }
}
