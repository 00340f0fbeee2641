/*
 * Renders a String payload as the text of the TextView that SpinnerItemBase inflates and colours.
 */
package app.calronex.spinner;

import android.view.View;
import android.widget.TextView;

public class StringSpinnerItem extends SpinnerItemBase<String>
{
    /**
     * {@inheritDoc}
     */
    @Override
    public void bindView( String payload, View view )
    {
        String text = payload;
        ((TextView) view).setText( text );
    }
}
