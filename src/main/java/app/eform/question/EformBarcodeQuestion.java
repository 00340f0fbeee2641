package app.eform.question;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortevik.firstunited.R;

import app.image.ImageLoader;
import app.eform.model.EFormQuestion;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;
import app.util.DialogHelper;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Question widget for type "barcode".
 */
public class EformBarcodeQuestion extends EformQuestionBase
{
    /**
     * View which visually indicates if the Question has been answered.
     */
    public CheckBox indicator;

    /**
     * Image which starts the barcode capture when clicked.
     */
    public ImageView actionImage;

    /**
     * Utility class to style the states of the check box.
     */
    public final ImageLoader checkBoxStyler = new ImageLoader();

    /**
     * This method inflates the barcode question layout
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // inflate question layout
        View view = inflater.inflate( R.layout.eform_question_image_v2, container, false );

        // get question model
        EFormQuestion eformQuestion = getEformQuestion();
        // Without a question model no view is built and indicator stays null.
        if ( eformQuestion == null )
            return null;

        // style the question
        TextView txtQuestion = (TextView) view.findViewById( R.id.question );
        DialogHelper.applyTextColor(ResourceResolver.instance, R.string.alias_global_v2eformlabeltextcolor_txt, txtQuestion);
        txtQuestion.setText(eformQuestion.text);

        // retrieve the indicator view
        indicator = (CheckBox) view.findViewById( R.id.indicator );
        // The indicator is display-only. Disabling it stops user toggling. Disabling save means
        // its state comes only from setValue.
        indicator.setSaveEnabled( false );
        indicator.setEnabled( false );

        // The order matters: WILD_CARD matches every state, so it must come after state_checked.
        // The labels follow the same order, checked first, unchecked second.
        checkBoxStyler.loadStateList(indicator,
                (checkStateDrawable, stateResource) ->
                {
                    stateResource.setButtonDrawable(checkStateDrawable);
                    // With no drawable, the box is hidden and the question text takes a medium
                    // left margin instead.
                    if (checkStateDrawable == null)
                    {
                        ViewGroup customBox = (ViewGroup) stateResource.getParent();
                        customBox.setVisibility(View.GONE);
                        ViewGroup.MarginLayoutParams layoutParams =
                                (ViewGroup.MarginLayoutParams) txtQuestion.getLayoutParams();
                        layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.margin_medium);
                        txtQuestion.setLayoutParams(layoutParams);
                    }
                },
                new int[][]{ new int[]{android.R.attr.state_checked}, StateSet.WILD_CARD},
                Arrays.asList(eformQuestion.checkedLabel, eformQuestion.uncheckedLabel));

        // retrieve the action image view
        actionImage = (ImageView) view.findViewById(R.id.actionimage);

        String imageUrl = eformQuestion.imageUrl;
        // Without an imageUrl the layout's own image stays.
        if (imageUrl != null)
            checkBoxStyler.loadImage(actionImage, imageUrl);

        //check for device camera
        if( getActivity().getPackageManager().hasSystemFeature( PackageManager.FEATURE_CAMERA) )
        {
            /** Set the click listener */
            actionImage.setOnClickListener(new View.OnClickListener()
            {
                // Request code 2 must match the case handled in onActivityResult. Without a camera
                // no listener is set, so tapping does nothing.
                @Override
                public void onClick( View v )
                {
                    // configure intent
                    Intent miSnapIntent = UiHelper.createMiSnapIntent(getActivity(), "PDF417");

                    // start the capture activity
                    EformBarcodeQuestion.this.startActivityForResult(miSnapIntent, 2);
                }
            });

        }

        setBackgroundColor2( ResourceResolver.instance.getColor2( R.string.alias_global_eformbackgroundcolor_txt ) );

        return view;
    }

    @Override
    public Serializable getTypedValue()
    {
        // The answer lives in the arguments as a String, so it is readable before the view exists.
        return getArguments().getString( "eform_value" );
    }

    @Override
    public Object getValue()
    {
        return getArguments().getString( "eform_value" );
    }

    @Override
    public void setValue( Serializable payload )
    {
        setValue( (String) payload );
    }

    public void setValue( String s )
    {
        getArguments().putString( "eform_value", s );
        // The indicator is checked only for a non-null value. It needs the view to have been
        // created.
        indicator.setChecked( s != null );
    }

    /**
     * This method handles the barcode capture result
     * @param requestCode The integer request code originally supplied to
     * startActivityForResult(), allowing you to identify who this
     * result came from.
     * @param resultCode The integer result code returned by the child activity
     * through its setResult().
     * @param data An Intent, which can return result data to the caller
     * (various data can be attached to Intent "extras").
     */
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // Other request codes go to the superclass.
        switch(requestCode)
        {
            // barcode capture result
            case 2:
                // check result code
                if ( resultCode == Activity.RESULT_OK )
                {
                    // extract the barcode answer
                    String pdf417 = data.getStringExtra( "SuccessPDF417" );
                    // The answer is read from the "SuccessPDF417" extra. Results other than
                    // RESULT_OK leave the answer unchanged.
                    setValue( pdf417 );
                }
                break;
            default:
                super.onActivityResult( requestCode, resultCode, data );
                break;
        }
    }

    @Override
    public void setValue( Object payload )
    {
        // Any non-String payload throws ClassCastException here.
        setValue( (String) payload );
    }
}
