/*
 * Shows the user's FICO score screen and lets the user opt out of it. onCreateView inflates and
 * colours the layout and keeps its views in fields, onResume sends a FicoScoreRequest, and
 * onCallStartedExtras fills those views from the ScheduleRecord that comes back. The loaded flag
 * stops later resumes from sending the request again; only a successful score result clears it, so
 * the resume after such a result requests anew. Taps on the education and bank-link texts open web
 * pages. A tap on the opt-out text asks for confirmation before sending FicoScoreOptOutRequest,
 * and that request's success shows a message and leaves the screen.
 */
package fico;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.dortevik.app.web.WebViewActivity;
import com.dortevik.firstunited.R;

import app.navigation.BaseFragment;
import app.requests.FicoScoreOptOutRequest;
import app.requests.FicoScoreRequest;
import app.resources.ResourceResolver;
import app.schedule.model.ScheduleRecord;
import app.ui.util.UiHelper;
import app.util.DialogHelper;

/**
 * Fragment is responsible for drawing FICO score info screen
 */

public class FicoScoreFragment extends BaseFragment implements View.OnClickListener
{
    public static final String TAG = FicoScoreFragment.class.getCanonicalName();

    public ImageView scoreImage;
    public TextView scoreText;
    public TextView factorsText;
    public TextView trademarkText;
    public TextView educationText;
    public TextView congratulationsHeader;
    public TextView congratulationsText;
    public TextView disclosureText;
    public ImageView meterImage;
    public TextView linkToBankText;
    public TextView optOutText;
    public ViewGroup factorsList;
    /**
     * Set when the score request is sent and cleared only on a 200 score result; after a 201
     * result it stays set, so resuming does not retry.
     */
    public boolean loaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fico_fragment, container, false);

        UiHelper.setupActionBar(getActivity(), ResourceResolver.instance.getTextValue(
                R.string.alias_fico_main_screen_title_txt), true);

        UiHelper.applyGlobalBackground(rootView);

        scoreImage = (ImageView) rootView.findViewById(R.id.ficoScore);
        factorsList = (ViewGroup) rootView.findViewById(R.id.fico_factors_list_ll);
        meterImage = (ImageView) rootView.findViewById(R.id.ficoMeter);
        scoreText = (TextView) rootView.findViewById(R.id.fico_text1);
        trademarkText = (TextView) rootView.findViewById(R.id.fico_text2);
        factorsText = (TextView) rootView.findViewById(R.id.fico_factors_txt);
        educationText = (TextView) rootView.findViewById(R.id.fico_education_1_textView);
        linkToBankText = (TextView) rootView.findViewById(R.id.fico_education_2_textView);
        optOutText = (TextView) rootView.findViewById(R.id.fico_optout_textView);
        congratulationsHeader = (TextView) rootView.findViewById(R.id.fico_congratulations_header_txt);
        congratulationsText = (TextView) rootView.findViewById(R.id.fico_congratulations_txt);
        disclosureText = (TextView) rootView.findViewById(R.id.fico_additional_disclosure_txt);

        View dividerView = rootView.findViewById(R.id.fico_divider_view);
        // All three dividers take the same colour resource; the third gets it through DialogHelper
        // instead of setBackgroundColor.
        dividerView.setBackgroundColor(ResourceResolver.instance.getColor2(R.string.alias_fico_sections_divider_color_txt));

        View dividerView1 = rootView.findViewById(R.id.fico_divider_view2);
        dividerView1.setBackgroundColor(ResourceResolver.instance.getColor2(R.string.alias_fico_sections_divider_color_txt));

        View dividerView2 = rootView.findViewById(R.id.fico_divider_view3);
        DialogHelper.applyBackgroundColor(ResourceResolver.instance, R.string.alias_fico_sections_divider_color_txt, dividerView2);

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (!loaded)
        {
            loaded = true;
            getCallManager().executeCall(false, new FicoScoreRequest(), false);
        }
    }

    @Override
    public void onCallStartedExtras(int requestCode, int resultCode, Bundle extras)
    {
        super.onCallStartedExtras(requestCode, resultCode, extras);
        // The session timeout is checked for every result, before the request code is looked at.
        checkSessionTimeout();
        switch (requestCode)
        {
            case 1:
                switch (resultCode)
                {
                    case 200:
                        loaded = false;
                        ScheduleRecord config =
                                (ScheduleRecord) extras.getSerializable("com.dortevik.intent.extra.fico.SCORE_CONFIGURATION");
                        if (config != null)
                        {
                            // FicoScoreRequest keeps the score image in title, the meter image in
                            // description and the disclosure text in type.
                            Glide.with(this).load(ResourceResolver.instance.getLocalUri(config.title)).into(scoreImage);
                            Glide.with(this).load(ResourceResolver.instance.getLocalUri(config.description)).into(meterImage);

                            scoreText.setText(config.type);
                            // An empty status hides both the factors heading and the factors list.
                            if (config.status.isEmpty())
                            {
                                factorsText.setVisibility(View.GONE);
                                factorsList.setVisibility(View.GONE);
                            } else
                            {
                                factorsText.setText(config.status);
                            }
                            // The congratulations pair is shown only when both dates are
                            // non-empty, with startDate used as the header text and endDate as the
                            // body text.
                            if (config.startDate.isEmpty() || config.endDate.isEmpty())
                            {
                                congratulationsHeader.setVisibility(View.GONE);
                                congratulationsText.setVisibility(View.GONE);
                            } else
                            {
                                congratulationsHeader.setText(config.startDate);
                                congratulationsText.setText(config.endDate);
                            }
                            // Clearing first keeps a repeated result from adding a second copy of
                            // every reason row.
                            factorsList.removeAllViews();
                            // Each attachment becomes one reason row numbered from 1, so three
                            // attachments give rows 1, 2 and 3. Each row takes its title from
                            // name, its text from url and its keep-in-mind text from mimeType.
                            for (int i = 0; i < config.attachments.size(); i++)
                            {
                                ViewGroup item =
                                        (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.fico_reason_item, factorsList, false);

                                TextView reasonNumber = (TextView) item.findViewById(R.id.fico_reason_number);
                                DialogHelper.applyTextColor(ResourceResolver.instance, R.string.alias_fico_reason_number_txtcolor_txt, reasonNumber);
                                reasonNumber.setBackgroundColor(ResourceResolver.instance.getColor2(R.string.alias_fico_reason_number_backgroundcolor_txt));

                                TextView reasonTitle = (TextView) item.findViewById(R.id.fico_reason_label);
                                TextView reasonText = (TextView) item.findViewById(R.id.fico_reason_txt);
                                TextView keepInMindLabel = (TextView) item.findViewById(R.id.fico_keep_in_mind_label);
                                // The view returned by bindOptionalText is the one that receives
                                // the mimeType text below.
                                TextView keepInMind = (TextView) DialogHelper.bindOptionalText(ResourceResolver.instance, R.string.alias_fico_keep_in_mind_label_txt, keepInMindLabel, item, R.id.fico_keep_in_mind_txt);

                                reasonNumber.setText(String.valueOf(i + 1));
                                reasonTitle.setText(config.attachments.get(i).name);
                                reasonText.setText(config.attachments.get(i).url);
                                keepInMind.setText(config.attachments.get(i).mimeType);

                                factorsList.addView(item);
                            }
                            // The tags are joined one by one with a blank line as separator,
                            // starting from an empty string; trim then removes any leading or
                            // trailing whitespace from the result.
                            String additionalDisclosureText = "";
                            for(String tag : config.tags)
                            {
                                additionalDisclosureText = DialogHelper.joinWithSeparator(additionalDisclosureText, tag, "\n\n");
                            }
                            disclosureText.setText(additionalDisclosureText.trim());
                        }
                        // These fixed texts and click listeners are set on every 200 result, even
                        // when no configuration came back.
                        trademarkText.setText(ResourceResolver.instance.getTextValue(R.string.alias_fico_trademark_disclosure_txt));
                        educationText.setText(ResourceResolver.instance.getTextValue(R.string.alias_fico_education_txt));
                        TextView v = educationText;
                        DialogHelper.applyTextColor(ResourceResolver.instance, R.string.alias_fico_educationtextcolor_txt, v);
                        educationText.setOnClickListener(this);

                        linkToBankText.setText(ResourceResolver.instance.getTextValue(R.string.alias_ficoscore_linktoyourbank_txt));
                        TextView linkto = linkToBankText;
                        ResourceResolver resolver = ResourceResolver.instance;
                        DialogHelper.applyTextColor(resolver, R.string.alias_ficoscore_linktoyourbank_text_col, linkto);
                        linkToBankText.setOnClickListener(this);


                        // The opt-out text is built as HTML with its second part in bold, then
                        // turned into styled text by Html.fromHtml.
                        StringBuilder text = new StringBuilder();
                        DialogHelper.appendResourceText(ResourceResolver.instance, R.string.alias_fico_optout1_txt, text, " <b>");
                        text.append(ResourceResolver.instance.getTextValue(R.string.alias_fico_optout2_txt)).append("</b>");
                        optOutText.setText(Html.fromHtml(text.toString()));
                        // The click listener is attached only when the opt-out URL resource is
                        // valid; otherwise it is null and a tap does nothing.
                        optOutText.setOnClickListener(UiHelper.isValidUrl(ResourceResolver.instance.getWebUriString(R.string.alias_fico_optout_url_txt)) ? this : null);
                        break;
                    case 201:
                        showFatalError(extras.getString(Intent.EXTRA_TEXT));
                        break;
                }
                break;
            // A 200 result shows the opt-out message from the extras and then leaves the screen
            // through the activity's back handling.
            case 2:
                switch (resultCode)
                {
                    case 200:
                        showSnackbar(extras.getString("com.dortevik.intent.extra.fico.OPTOUT_MESSAGE"));
                        getActivity().onBackPressed();
                        break;
                    case 201:
                        showFatalError(extras.getString(Intent.EXTRA_TEXT));
                        break;
                }
                break;

        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.fico_optout_textView:
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setCancelable(true);

                String title = ResourceResolver.instance.getTextValue(R.string.alias_fico_optout_dialog_title_txt);
                alertDialog.setTitle(title);
                String message = ResourceResolver.instance.getTextValue(R.string.alias_fico_optout_dialog_message_txt);
                alertDialog.setMessage(message);

                // The positive button logs an event and then sends the opt-out request; the
                // negative button has no listener, so it only closes the dialog.
                alertDialog.setPositiveButton(ResourceResolver.instance.getTextValue(R.string.alias_fico_optout_button_txt), new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        UiHelper.getLogSink().logEvent(2242);
                        forwardToActivity(FicoScoreFragment.this);
                    }
                });

                alertDialog.setNegativeButton(ResourceResolver.instance.getTextValue(R.string.alias_global_usermsgbuttoncancel_txt), null);
                alertDialog.create().show();
                break;
            case R.id.fico_education_1_textView:
            case R.id.fico_education_2_textView:
                ResourceResolver resolver = ResourceResolver.instance;
                // The URL resource is chosen by which text was tapped, and the web view starts
                // only if the intent's data string passes isValidUrl.
                String link = resolver.getWebUriString(v.getId() == R.id.fico_education_1_textView ? R.string.alias_fico_education_url_txt : R.string.alias_ficoscore_linktoyourbank_url_txt);
                Intent intent = WebViewActivity.newIntent(link);

                if (UiHelper.isValidUrl(intent.getDataString()))
                {
                    startActivity(intent);
                }
                break;

            default:
                break;
        }
    }


    /**
     * Sends the FICO score opt-out request.
     *
     * @param context the fragment that sends the request
     */
    public static void forwardToActivity(FicoScoreFragment context)
    {
        // Static and handed the fragment, so the dialog's anonymous listener can call it with
        // FicoScoreFragment.this.
        context.getCallManager().executeCall(false, new FicoScoreOptOutRequest(), false);
    }

}
