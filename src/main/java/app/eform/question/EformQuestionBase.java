package app.eform.question;

import android.os.Bundle;
import android.view.View;

import app.calronex.row.FormRow;
import app.calronex.row.FormRowFragment;
import app.eform.model.EFormQuestion;

import java.io.Serializable;

/**
 * This generic class should be extended by all question widgets.
 * This class initiates the arguments, if not provided.
 * Getter and setter functions for the arguments from eform data is available here.
 * @param <T> The type contained in the payload.
 * @param <DataView> The data view.
 */
public abstract class EformQuestionBase <T extends Serializable, DataView extends View> extends FormRowFragment<T, DataView>
{
	/**
	 * Constructor instantiates the arguments
	 */
	public EformQuestionBase()
	{
		// Guarantees an arguments bundle, so subclasses can read and write keys without null
		// checks.
		if( getArguments() == null )
		{
			setArguments( new Bundle() );
		}
	}

    /**
     * Type {@link EFormQuestion} is a data model bundle containing the question and all answer values.
     * @return Data model bundle containing the question and all answer values.
     */
    public EFormQuestion getEformQuestion()
    {
        // Returns null when no question was supplied. Subclasses then return no view.
        return (EFormQuestion) getArguments().getSerializable( "eform_question" );
    }
	
	/**
	 * @return The eform version
	 */
    /** Same as {@link #getEformQuestion()}. */
    public EFormQuestion getEFormQuestion()
    {
        return getEformQuestion();
    }

    /**
     * The current answer, for the question types that name it so; the default is no answer.
     * {@link #getTypedValue()} returns it unless a question type overrides that instead.
     */
    public T getCurrentValue()
    {
        return null;
    }

    @Override
    public T getTypedValue()
    {
        return getCurrentValue();
    }

    /** Sets the row's background colour (same as setBackgroundColor2). */
    public void applyBackgroundColor(Integer color)
    {
        setBackgroundColor2(color == null ? 0 : color);
    }

	public int getEformVersion()
	{
		// Returns 0 when the version was never set.
		return getArguments().getInt( "eform_version" );
	}

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState )
    {
        // The current answer is saved under "eform_value" before the super call.
        outState.putSerializable( "eform_value", getTypedValue());
        super.onSaveInstanceState( outState );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewStateRestored( Bundle savedInstanceState )
    {
        super.onViewStateRestored( savedInstanceState );
        // Restores only after the views are restored, so setValue reaches live views. A missing
        // value leaves the answer unchanged.
        Object value = savedInstanceState == null ? null :
                savedInstanceState.getSerializable( "eform_value" );
        if( value != null )
            setValue( (T) value );
    }

    /**
     * {@inheritDoc}
     */
    @Override
	public FormRow.Validator<T, DataView> getValidator()
	{
		// The default validator accepts every value, never blocks and shows no error.
		return new FormRow.Validator<T, DataView>()
        {
            @Override
            public boolean isInvalid( T value )
            {
                return false;
            }

            @Override
            public void showError( DataView errorAlert )
            {
                // do nothing
                return;
            }

            @Override
            public boolean isBlocking()
            {
                return false;
            }
        };
	}

    /**
     * {@inheritDoc}
     *
     * No default label for eform questions.
     */
    @Override
    public String getDefaultLabel()
    {
        return "";
    }

    /**
     * {@inheritDoc}
     *
     * No error view for eform questions.
     */
    @Override
    public DataView getErrorView()
    {
        return null;
    }
}
