package app.calronex.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortevik.firstunited.R;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import app.resources.ResourceResolver;

/**
 * Base for single-TextView spinner rows, where subclasses supply only bindView. valueTextColor is
 * resolved once at class load, so ResourceResolver.instance must be ready before first use.
 */
public abstract class SpinnerItemBase<T> implements SpinnerComponent.DataLoader<T, View>
{
    /**
     * The text color to use whenever rendering the value.
     */
    public static final int valueTextColor =
            ResourceResolver.instance.getColor2( R.string.alias_io_form_value_text_color_txt);

    /**
     * {@inheritDoc}
     */
    @Override
    public View createView( Context context, ViewGroup parent )
    {
        //Retrieve the inflated container view as a TextView
        TextView view = (TextView) LayoutInflater.from(context).
                inflate( R.layout.simple_spinner_view, parent, false );

        //Change the text color
        view.setTextColor( valueTextColor );

        // The layout root must be a TextView, because every bindView and bindEmptyView casts back
        // to it.
        return view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void bindEmptyView( View view )
    {
        //Set the value to the provided text value.
        ((TextView)view).setText( ResourceResolver.instance.getTextValue( R.string.alias_io_form_dropdown_empty_text_txt ) );
    }
}
