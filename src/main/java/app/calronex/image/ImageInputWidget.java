package app.calronex.image;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortevik.firstunited.R;

import app.idling.AppContext;
import app.calronex.row.FormRow;
import app.calronex.row.FormRowFragment;
import app.calronex.row.RowType;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;
import app.util.DialogHelper;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.Serializable;

/**
 * This class provides an implementation for the image input widget.
 * @param <T> the type contained in the payload
 */
public class ImageInputWidget<T extends Serializable> extends FormRowFragment<T, ImageButton>
{
    /**
     * These views stay null until onCreateView runs. Methods called before inflation must
     * null-check them or write to the arguments instead.
     */
    public View            clickableView;
    public ImageButton     imageButton;
    public ImageView       leftIcon;
    public RowType         entryType;
    public TextView        label2;
    public TextView        hint;
    public TextView        errorText;
    public View.OnClickListener clickListener;

    /**
     * {@inheritDoc}
     */
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// The arguments bundle carries widget_label, hint_text, entry_type, image_file and
		// payload. Values set before inflation are applied here.
		View view = inflater.inflate( R.layout.io_form_widget_image, container, false );
        clickableView = view.findViewById( R.id.clickable_view );
        label2 = (TextView) view.findViewById( R.id.label );
		hint = (TextView) view.findViewById( R.id.hint );
		imageButton = (ImageButton) view.findViewById( R.id.image_button );
        imageButton.setContentDescription(ResourceResolver.instance.getTextValue( R.string.alias_io_form_image_accessibility_txt ));
		leftIcon = (ImageView) view.findViewById( R.id.left_icon );
		errorText = (TextView) view.findViewById( R.id.error_txt );

		// style the views
		label2.setText( getArguments().getString( "widget_label" ) );
		label2.setTextColor(ResourceResolver.instance.getColor2( R.string.alias_io_form_label_text_color_txt));
		String hint_text = getArguments().getString( "hint_text" );
		if ( hint_text != null )
		{
			// The hint reads "label hint". For example, label "Front" and hint "(required)" give
			// "Front (required)".
			hint.setText( getArguments().getString( "widget_label" ) + " " + getArguments().getString( "hint_text" ) );
		}
		else
		{
			hint.setText( getArguments().getString( "widget_label" ) );
		}
		
		DialogHelper.applyTextColor(ResourceResolver.instance, R.string.alias_io_form_value_hint_text_color_txt, hint);
       
        errorText.setVisibility(View.GONE);
		errorText.setTextColor(getResources().getColor(R.color.design_textinput_error_color_light));

		// entry_type must be present, because both branches below call into it.
		entryType = (RowType) getArguments().getSerializable( "entry_type" );
		
		String imageFile = getArguments().getString( "image_file" );
		
		// With a stored file the image and label show and the hint hides. Without one it is the
		// reverse.
		if( imageFile != null )
		{
			imageButton.setVisibility( View.VISIBLE );
			entryType.applyActiveIcon( leftIcon );
			hint.setVisibility( View.GONE );
			label2.setVisibility( View.VISIBLE );

			if( UiHelper.decodeRotatedFile( imageFile ) == null )
                UiHelper.loadPrivateImage( imageFile );

			// set the image; an absolute path is used as is, a bare name is looked up in the files directory
			File file = new File( imageFile );
			if( !file.exists() )
				file = AppContext.getInstance().getFileStreamPath( imageFile );
			Glide.with( getActivity().getApplicationContext() )
					.load( file ).into(imageButton);
			
		}
		else
		{
			entryType.applyInactiveIcon( leftIcon );
			hint.setVisibility( View.VISIBLE );
			label2.setVisibility( View.GONE );
			imageButton.setVisibility( View.GONE );
		}
		
		/* implement the click callback */
		if ( clickListener != null )
		{
			// A listener set before inflation was only stored, so it is attached here.
			// setClickListener covers later calls.
			clickableView.setOnClickListener( clickListener );
		}
        
        // Layouts without a separator are allowed.
        View separator = view.findViewById( R.id.l_separator );
        if( separator!=null )
        	separator.setBackgroundDrawable( new ColorDrawable( ResourceResolver.instance.getColor2( R.string.alias_io_form_separator_color_txt)) );

		return view;
	}
	
	/**
	 * Stores the listener and attaches it at once if the view already exists.
	 */
	public void setClickListener( View.OnClickListener listener )
	{
		clickListener = listener;
		if ( clickableView != null )
		{
			clickableView.setOnClickListener( listener );
		}
	}
	
	/**
	 * Only stores the payload, without redrawing anything.
	 */
	@Override
	public void setValue( Serializable payload )
	{
		// we can't set the view if it does not exist so store it in the arguments
		// for later retrieval
		getArguments().putSerializable( "payload", payload );
	}
	
	/**
	 * Sets the filename of the bitmap to display inside the image button 
	 * @param path the path of the image in storage that this component displays
	 */
	public void showImageFile( String path )
	{
		// we can't set the value if the view has not been inflated yet so store it
		// in the arguments for later retrieval
		getArguments().putString( "image_file", path );

		// update the views only once they are inflated
		if( getView() != null )
		{
			// Showing or clearing an image hides any earlier error.
			errorText.setVisibility( View.GONE );
			
			if ( path != null )
			{
				imageButton.setVisibility( View.VISIBLE );
				entryType.applyActiveIcon( leftIcon );
				hint.setVisibility( View.GONE );
				label2.setVisibility( View.VISIBLE );
				// The path may be absolute or a bare name in the app files directory. If the
				// absolute path does not exist, the files directory is tried.
				File imageFile = new File(path);

                //try to open file from filestream
                if( !imageFile.exists() )
                    imageFile = AppContext.getInstance().getFileStreamPath(path);
				
				Glide.with( this ).asBitmap().load(imageFile).into(imageButton);
			
			}
			else
			{
				entryType.applyInactiveIcon( leftIcon );
				hint.setVisibility( View.VISIBLE );
				label2.setVisibility( View.GONE );
				imageButton.setVisibility( View.GONE );
			}
		}
	}
	
	/**
	 * @return the payload of this widget
	 */
    @Override
	public T getValue()
	{
		return getPayload();
	}

	
	@Override
	public String getDefaultLabel() {
		// The default label is the required-field error message.
		return ResourceResolver.instance.getTextValue( R.string.alias_io_form_required_field_error_message_txt );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ImageButton getErrorView()
	{
		return imageButton;
	}

    /**
     * Add hint on label
     * @param hint_text the hint
     */
    public void appendHint( String hint_text )
    {
        // we can't set the view if it does not exist so store it in the arguments
        // for later retrieval
        getArguments().putString( "hint_text", hint_text );

        // Before inflation the hint view is null. The stored hint_text is then appended in
        // onCreateView instead.
        if ( hint != null )
        {
            hint.setText( hint.getText().toString().concat( " " ).concat( hint_text ) );
        }
    }
    
    public void showError( String errorMessage )
    {
    	// The image shakes when visible. Otherwise the hint shakes and turns the error color.
    	// Error text shows only for a non-empty message.
    	final android.view.animation.Animation shake = AnimationUtils.loadAnimation( imageButton.getContext() , R.anim.shake );
		
		if ( imageButton.isShown() )
		{
			imageButton.requestLayout();
			imageButton.startAnimation( shake );
		}
		else
		{
			hint.requestLayout();
			hint.startAnimation( shake );
			hint.setTextColor(getResources().getColor(R.color.design_textinput_error_color_light));
		}
        
		if(errorMessage != null && ! TextUtils.isEmpty(errorMessage))
        {  
        	errorText.setVisibility( View.VISIBLE );
            errorText.setText(errorMessage);
        }
    }

	@Override
	public T getTypedValue() {
		return getPayload();
	}

	@Override
	public void setValue(Object value) {
		// The double cast routes the call to the Serializable overload, which stores the payload.
		this.setValue( (T) (Serializable) value );
	}

	@Override
	public FormRow.Validator<T, ImageButton> getValidator() {
		return null;
	}


	/** The row's error text (its label, which screens set to the error to show). */
	public String getErrorMessage() {
		return label;
	}

	/** Stores the file name a capture screen returned as the row's payload. */
	@SuppressWarnings("unchecked")
	public void setValueFromResult(String fileName) {
		setValue((T) fileName);
	}

}
