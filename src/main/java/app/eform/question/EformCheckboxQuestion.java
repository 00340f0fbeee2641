package app.eform.question;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dortevik.firstunited.R;

import app.eform.model.EFormQuestion;
import app.resources.ResourceResolver;
import app.util.DialogHelper;

import java.io.Serializable;

/**
 * This class implements the checkbox question widget.
 */
public class EformCheckboxQuestion extends EformQuestionBase
{

    /**
     * Check box holding the answer.
     */
    public CheckBox checkBox;

    /**
     * The payload must be a non-null Boolean, since it is unboxed, and the view must exist.
     */
    @Override
    public void setValue( Serializable payload )
    {
        Boolean b = (Boolean) payload;
        checkBox.setChecked( b );
    }

    @Override
    public Serializable getTypedValue()
    {
        // Reads live view state, not the arguments, so the view must exist.
        return checkBox.isChecked();
    }

    /**
     * This method returns the EformCheckboxQuestion layout
     * @param inflater The LayoutInflater object that can be used to inflate
     * into  the container view (if not null)
     * @param container If non-null, this is the parent view that the
     * fragment's UI should be attached to. The fragment should not add the
     * view itself, but this can be used to generate the LayoutParams of
     * the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     */
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // inflate question layout
        View view = inflater.inflate( R.layout.eform_question_checkbox_v2, container, false );

        // get question model
        EFormQuestion eformQuestion = getEformQuestion();
        if ( eformQuestion == null )
            return null;

        // style the question
        TextView txtQuestion = (TextView) view.findViewById( R.id.question );
        DialogHelper.applyTextColor(ResourceResolver.instance,
                R.string.alias_global_v2eformlabeltextcolor_txt, txtQuestion);
        txtQuestion.setText(eformQuestion.text);

        // retrieve checkbox view
        checkBox = (CheckBox) view.findViewById( R.id.answer );
        // Save is disabled so the state comes from the model and setValue. Initially the box is
        // checked only when values is non-empty and its first element, a Boolean, is true.
        checkBox.setSaveEnabled( false );

        // set the initial check-state
        checkBox.setChecked(
                !eformQuestion.values.isEmpty() && (Boolean) eformQuestion.values.get(0) );

        // A question that is not enabled shows a read-only checkbox.
        checkBox.setEnabled( eformQuestion.enabled );
        setBackgroundColor2(ResourceResolver.instance.getColor2( R.string.alias_global_eformbackgroundcolor_txt ));
        return view;
    }

    @Override
    public void setValue( Object payload )
    {
        this.setValue( ( Boolean ) payload );
    }

    @Override
    public Object getValue()
    {
        return this.getTypedValue();
    }
}
