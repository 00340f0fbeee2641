/*
 * Validates an image field by treating only a null value as invalid. On failure it asks the
 * watched ImageInputWidget, held weakly so the validator does not keep it alive, to show its own
 * error message.
 */
package e.f.b.r.alvetec;

import android.view.View;
import android.widget.ImageButton;

import app.calronex.image.ImageInputWidget;
import app.core.widgets.form.validation.FieldValidator;

import java.lang.ref.WeakReference;

public class WeakClickListener extends FieldValidator {

    @Override
    public void onInvalid( View view ) {
        ImageButton imageButton = (ImageButton) view;
        final ImageInputWidget imageInputWidget = this.widgetRef.get();
        // If the widget has been garbage-collected, the failure is silently ignored.
        if( null != imageInputWidget ) {
            imageInputWidget.showError( imageInputWidget.getErrorMessage() );
        }
    }

    public final boolean allowEmpty;
    public final WeakReference<ImageInputWidget> widgetRef;


    public WeakClickListener( ImageInputWidget imageInputWidget ) {
        this.widgetRef = new WeakReference<>( imageInputWidget );
        this.allowEmpty = true;
    }

    @Override
    public boolean isInvalid( Object object ) {
        String string = (String) object;
        // An empty string passes and only null fails, because allowEmpty is always true.
        return allowEmpty && string == null;
    }
}
