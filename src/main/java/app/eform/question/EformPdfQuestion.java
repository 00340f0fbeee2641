package app.eform.question;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortevik.firstunited.R;

import app.idling.AppContext;
import app.image.ImageLoader;
import app.eform.model.EFormQuestion;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;
import app.util.DialogHelper;
import com.bumptech.glide.Glide;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Question widget type "pdf".
 */
public class EformPdfQuestion extends EformQuestionBase
{
    /**
     * Image which previews the PDF.
     */
    public ImageView pdfPreview;

    /**
     * Utility class to style the states of the check box.
     */
    public final ImageLoader stateStyler = new ImageLoader();

    /**
     * Stores the answer only. This question has no indicator field to update.
     */
    @Override
    public void setValue( Serializable payload )
    {
        String s = (String) payload;
        getArguments().putString( "eform_value", s );
    }

    @Override
    public Serializable getTypedValue()
    {
        return getArguments().getString( "eform_value" );
    }

    /**
     * This method returns the EformPdfQuestion image layout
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
        View view = inflater.inflate( R.layout.eform_question_image_v2, container, false );

        // get question model
        EFormQuestion eformQuestion = getEformQuestion();
        // Without a question model no view is built.
        if ( eformQuestion == null )
            return null;

        // style the question
        TextView txtQuestion = (TextView) view.findViewById( R.id.question );
        DialogHelper.applyTextColor(ResourceResolver.instance, R.string.alias_global_v2eformlabeltextcolor_txt, txtQuestion);
        txtQuestion.setText(eformQuestion.text);

        // retrieve the pdf preview view
        pdfPreview = (ImageView) view.findViewById(R.id.actionimage);

        // retrieve the indicator view
        CheckBox indicator = (CheckBox) view.findViewById( R.id.indicator );
        indicator.setSaveEnabled( false );
        indicator.setEnabled( false );

        stateStyler.loadStateList(indicator,
                (checkStateDrawable, stateResource) ->
                {
                    stateResource.setButtonDrawable(checkStateDrawable);
                    if (checkStateDrawable == null)
                    {
                        ViewGroup customBox = (ViewGroup) stateResource.getParent();
                        customBox.setVisibility(View.GONE);
                        ViewGroup.MarginLayoutParams layoutParams =
                                (ViewGroup.MarginLayoutParams) txtQuestion.getLayoutParams();
                        layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.margin_medium);
                        txtQuestion.setLayoutParams(layoutParams);
                        // As in the barcode question, the question text stays shown when there is
                        // no check drawable.
                        txtQuestion.setVisibility(View.VISIBLE);
                    }
                },
                new int[][]{ new int[]{android.R.attr.state_checked}, StateSet.WILD_CARD},
                Arrays.asList(eformQuestion.checkedLabel, eformQuestion.uncheckedLabel));

        // The first value is read as a base64 string holding the preview image.
        if (eformQuestion.values != null && !eformQuestion.values.isEmpty())
        {
            PackageManager pm = AppContext.getInstance().getPackageManager();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setType("application/pdf");
            // The preview is shown only if some activity can handle ACTION_VIEW for
            // application/pdf. Otherwise INVISIBLE keeps its layout space, unlike GONE.
            boolean pdfReaderAvailable = pm.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
            if (pdfReaderAvailable)
            {
                // set the bitmap
                Bitmap bitmap = UiHelper.decodeBase64Bitmap((String)eformQuestion.values.get(0));
                // WRAP_CONTENT replaces the layout's params so the preview size follows the image.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                                               LinearLayout.LayoutParams.WRAP_CONTENT,
                                                               LinearLayout.LayoutParams.WRAP_CONTENT);
                pdfPreview.setLayoutParams( layoutParams );
                pdfPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Glide.with(getActivity()).asBitmap()
                    .load(UiHelper.compressToJpeg(bitmap)).into(pdfPreview);
            }
            else
                pdfPreview.setVisibility(View.INVISIBLE);
        }
        else
            pdfPreview.setVisibility( View.INVISIBLE );

        // The background is applied to the view itself, not through setBackgroundColor2 as in the
        // other questions.
        DialogHelper.applyBackgroundColor(ResourceResolver.instance, R.string.alias_global_eformbackgroundcolor_txt, view);
        return view;
    }

    @Override
    public void setValue( Object payload )
    {
        String s = (String) payload;
        getArguments().putString( "eform_value", s );
    }

    @Override
    public Object getValue()
    {
        return getArguments().getString( "eform_value" );
    }
}
