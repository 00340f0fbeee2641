/*
 * Fills the rows of a SpinnerComponent dropdown of payees. createView inflates one row layout,
 * bindEmptyView puts the empty-list text in it, and bindView writes a Payee's name and optional
 * nickname. Both bind methods hide text_three through text_five, so at most the first two text
 * views show.
 */
package app.payments.dropdown;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dortevik.firstunited.R;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import app.model.payee.Payee;
import app.resources.ResourceResolver;

public class DropdownItemRenderer implements SpinnerComponent.DataLoader
{
    /***********************************************************************************************
     * METHOD IMPLEMENTATION
     **********************************************************************************************/

    @NonNull
    @Override
    public View createView(@NonNull final Context context, @NonNull final ViewGroup parent)
    {
        // attachToRoot false leaves adding the row to the caller. Both bind methods cast the view
        // back to ViewGroup to find its children by id.
        return (ViewGroup) LayoutInflater.from(context).inflate(R.layout.spinner_dropdown_item, parent, false);
    }

    @Override
    public void bindEmptyView(@NonNull final View emptyView)
    {
        final ViewGroup container = (ViewGroup) emptyView;

        TextView oneView = container.findViewById(R.id.text_one);
        // Empty and filled rows use the same value text color on text_one.
        oneView.setTextColor(ResourceResolver.instance.getColor2R(R.string.alias_io_form_value_text_color_txt));

        final String emptyText = ResourceResolver.instance.getTextValue(R.string.alias_io_form_dropdown_empty_text_txt);

        oneView.setText(emptyText);

        TextView twoView = container.findViewById(R.id.text_two);
        // The second line is hidden on the empty row, so only the empty-list text shows.
        twoView.setVisibility(View.GONE);

        container.findViewById(R.id.text_three).setVisibility(View.GONE);
        container.findViewById(R.id.text_four).setVisibility(View.GONE);
        container.findViewById(R.id.text_five).setVisibility(View.GONE);
    }

    @Override
    public void bindView(@Nullable Object data, @NonNull View view)
    {
        // A null item returns without touching the view, so any text already in it stays.
        final Payee selectedPayee = (Payee) data;

        if (selectedPayee != null)
        {
            final ViewGroup container = (ViewGroup) view;

            TextView oneView = container.findViewById(R.id.text_one);
            oneView.setTextColor(ResourceResolver.instance.getColor2R(R.string.alias_io_form_value_text_color_txt));
            // Name and suffix are joined with one space, so name "Main" and suffix "Street" show
            // as "Main Street".
            oneView.setText(selectedPayee.name + " " + selectedPayee.nameSuffix);

            TextView twoView = container.findViewById(R.id.text_two);
            twoView.setTextColor(ResourceResolver.instance.getColor2R(R.string.alias_io_form_value_text_color_txt));

            final String nickName = selectedPayee.nickname;

            if(nickName != null)
            {
                // The nickname goes on the second line with " - " in front, so the nickname Rent
                // shows as " - Rent".
                final String dropdownTitle = String.format(" - %s", nickName);
                twoView.setText(dropdownTitle);
                // A reused row may have hidden it for an earlier payee without nickname.
                twoView.setVisibility(View.VISIBLE);
            }
            else
            {
                twoView.setVisibility(View.GONE);
            }

            container.findViewById(R.id.text_three).setVisibility(View.GONE);
            container.findViewById(R.id.text_four).setVisibility(View.GONE);
            container.findViewById(R.id.text_five).setVisibility(View.GONE);
        }
    }
}
