/*
 * Supplies SpinnerComponent with rows for Transfer items from the spinner_dropdown_item layout:
 * createView inflates a row, bindView shows the bank name and, when it adds something, the routing
 * number, and bindEmptyView shows the empty-selection text. Only the first two text views are ever
 * made visible; both bind methods hide the other three.
 */
package app.core.features.payees.views.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortevik.firstunited.R;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import app.resources.ResourceResolver;
import app.util.DialogHelper;
import e.f.f.j.transfers.Transfer;

public class SpinnerItemRenderer implements SpinnerComponent.DataLoader {

  @Override public View createView(Context context, ViewGroup parent) {
    // Inflating with attachToRoot false returns the row itself, which both bind methods cast to
    // ViewGroup.
    return ((ViewGroup) LayoutInflater.from(context).inflate(R.layout.spinner_dropdown_item, parent, false));
  }

  @Override public void bindView(Object itemData, View view) {
    Transfer transfer = (Transfer) itemData;
    ViewGroup container = (ViewGroup) view;
    TextView bankName = (TextView) container.findViewById(R.id.text_one);
    TextView routTxt = (TextView) container.findViewById(R.id.text_two);
    TextView zeroView = (TextView) container.findViewById(R.id.text_three);
    TextView oneView = (TextView) container.findViewById(R.id.text_four);
    TextView twoView = (TextView) container.findViewById(R.id.text_five);
    // The third to fifth text views are hidden on every bind, so a recycled row never leaves them
    // visible.
    zeroView.setVisibility(View.GONE);
    oneView.setVisibility(View.GONE);
    twoView.setVisibility(View.GONE);

    // A null item hides both name and routing number and leaves a blank row, unlike bindEmptyView,
    // which shows placeholder text.
    if (transfer == null) {
      bankName.setVisibility(View.GONE);
      routTxt.setVisibility(View.GONE);
    } else {
      bankName.setVisibility(View.VISIBLE);
      bankName.setText(transfer.bankName);
      DialogHelper.applyResourceColor(ResourceResolver.instance,
          R.string.alias_io_form_value_text_color_txt, bankName);
      DialogHelper.applyResourceColor(ResourceResolver.instance,
          R.string.alias_io_form_value_text_color_txt, routTxt);
      // The routing number is skipped when null, empty, the literal text null in any case, or
      // equal to the bank name, so the same text is not shown twice; bank First with routing First
      // shows only First, while routing 123 shows First - 123.
      if (transfer.routingNumber == null || transfer.routingNumber.isEmpty()
          || transfer.routingNumber.equalsIgnoreCase("null")
          || transfer.routingNumber.equals(transfer.bankName)) {
        routTxt.setVisibility(View.GONE);
      } else {
        routTxt.setText(String.format(" - %s", transfer.routingNumber));
        routTxt.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override public void bindEmptyView(View view) {
    ViewGroup selectedView = (ViewGroup) view;
    TextView bankName = (TextView) selectedView.findViewById(R.id.text_one);
    TextView routTxt = (TextView) selectedView.findViewById(R.id.text_two);
    TextView zeroView = (TextView) selectedView.findViewById(R.id.text_three);
    TextView oneView = (TextView) selectedView.findViewById(R.id.text_four);
    TextView twoView = (TextView) selectedView.findViewById(R.id.text_five);
    zeroView.setVisibility(View.GONE);
    oneView.setVisibility(View.GONE);
    twoView.setVisibility(View.GONE);
    // Hidden here so a row that showed a routing number before keeps no leftover text.
    routTxt.setVisibility(View.GONE);
    bankName.setVisibility(View.VISIBLE);
    bankName.setText(ResourceResolver.instance.getTextValue(R.string.alias_io_form_dropdown_empty_text_txt));
    DialogHelper.applyResourceColor(ResourceResolver.instance,
        R.string.alias_io_form_value_text_color_txt, bankName);
  }
}
