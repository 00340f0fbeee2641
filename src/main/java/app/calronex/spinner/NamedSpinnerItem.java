package app.calronex.spinner;

import android.view.View;
import android.widget.TextView;

import e.f.f.j.billpay.Named;

/**
 * Shows a Named payload by its name. A null payload clears the text instead of throwing.
 */
public final class NamedSpinnerItem extends SpinnerItemBase<Named>
{
    /**
     * {@inheritDoc}
     */
    @Override
    public void bindView( Named payload, View view )
    {
        //Convert the payload to a named item
        Named named = payload;

        //Set the value for the name
        ((TextView) view).setText( named != null ? named.getName() : null );
    }
}
