/*
 * Shows an electronic form as a dialog and turns a button press into a result event. onCreate
 * reads the form and session key from the arguments, and onCreateView builds either the
 * single-button v1 layout or the v2 layout with title, subtitle and configurable buttons. Both
 * builders hand each question to addQuestion, which attaches one child fragment per questionId and
 * records that id. onClick, clearAnswers and areRequiredAnswered find those children again through
 * the recorded ids, so a question must have gone through addQuestion before its value can be
 * validated, collected or released. A valid click builds an EFormResult and pushes it to the
 * listener's event stream.
 */
package app.eform.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.dortevik.firstunited.R;

import app.data.AppState;
import app.eform.model.EForm;
import app.eform.model.EFormButton;
import app.eform.model.EFormQuestion;
import app.eform.model.EFormResult;
import app.eform.callback.EformAware;
import app.eform.callback.EformListener;
import app.eform.dialog2.EformDialogManager;
import app.eform.question.EditTextQuestionFragment;
import app.eform.question.EformBarcodeQuestion;
import app.eform.question.EformCheckboxQuestion;
import app.eform.question.EformDatePickerQuestion;
import app.eform.question.EformPdfQuestion;
import app.eform.question.EformQuestionBase;
import app.eform.question.ImageQuestionFragment;
import app.eform.question.SpinnerQuestionFragment;
import app.eform.question.WebViewQuestionFragment;
import app.image.ImageLoader;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;
import app.util.DialogHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Responsible for displaying an EForm dialog
 */
public class EFormDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Argument bundle keys. onCreate needs the form under eformKeyExtra, and onClick reads the
     * request code under originalRequestCodeKeyExtra, using Integer.MIN_VALUE when it is absent.
     */
    public static final String extraPrefix = DialogHelper.buildKey(EFormDialogFragment.class, DialogHelper.normalize("com.dortevik.intent.extra."), ".");
    public static final String eformKeyExtra = DialogHelper.appendKey(new StringBuilder(), extraPrefix, "EFORM_KEY");
    public static final String sessionKeyExtra = DialogHelper.appendKey(new StringBuilder(), extraPrefix, "SESSION_KEY");
    public static final String originalRequestCodeKeyExtra = DialogHelper.appendKey(new StringBuilder(), extraPrefix, "ORIGINAL_REQUEST_CODE_KEY");

    /**
     * Read once in onCreate; both view builders and onClick dereference it without a null check.
     */
    public EForm eForm;
    /**
     * May be null, in which case onClick uses the current app session path for v2 results.
     */
    public String sessionKey;

    /**
     * onClick casts this to EformDialogManager, so any other non-null type makes a validated click
     * throw ClassCastException; when it is null, a validated click emits nothing and leaves the
     * dialog open.
     */
    public EformAware listener;
    /**
     * Holds the questionId of every question passed to addQuestion, whether or not it has a value.
     * Being a set, a repeated questionId is stored once and iteration order is undefined.
     */
    public Set<String> answeredFragmentTags = new HashSet<>();

    /**
     * Views from the inflated layout; each is looked up only while still null, so the first lookup
     * is kept by any later build.
     */
    public ScrollView scrollView;
    public TextView titleText;
    public ViewGroup titleGroup;
    public ImageView titleImage;
    public ViewGroup questionGroup;
    public ViewGroup rootGroup;
    public LayoutInflater inflater;
    public LinearLayout buttonGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be created with arguments holding a serialized EForm; without one, the
        // next line fails.
        eForm = (EForm) getArguments().getSerializable(eformKeyExtra);
        sessionKey = getArguments().getString(sessionKeyExtra);
        // Whether back or an outside touch may cancel the dialog, which is the only way onCancel
        // is reached.
        setCancelable(eForm.cancelable);
        // A positive themeLevel draws the dialog without a frame in the application's theme; the
        // same level later keeps the dialog open after a result is emitted.
        if (eForm.themeLevel > 0) {
            setStyle(STYLE_NO_FRAME, getActivity().getApplicationInfo().theme);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.inflater = inflater;
        rootGroup = container;

        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // The keyboard starts hidden and the window pans instead of resizing. The no-title
            // feature has to be requested before the dialog window gets its content, which is why
            // it is done here, before any view is returned.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        // Only layoutVersion 1 selects the simple layout; any other value, such as 0 or 2, gets
        // the full form layout.
        View v = eForm.layoutVersion != 1 ? createFormView(this.inflater, rootGroup) : createSimpleView(this.inflater, rootGroup);

        return v;
    }

    public View createSimpleView(LayoutInflater inflater, ViewGroup container) {

        // The v1 layout has one acknowledge button, the questions and an optional text title; it
        // has no subtitle, image or per-form buttons.
        View v = inflater.inflate(R.layout.eform_dialog_v1, container, false);
        v.setBackgroundColor(ResourceResolver.instance.getColor2(R.string.alias_global_eformbackgroundcolor_txt));

        // This button gets no eform_button_tag, so onClick treats its press as a submit that needs
        // validation, and the result carries only formId, answers and request code.
        MaterialButton b = v.findViewById(R.id.b_submit);
        b.setOnClickListener(this);
        b.setText(ResourceResolver.instance.getTextValue(R.string.alias_global_usermsgbuttonacknowledge_txt));
        b.setBackgroundColor(ResourceResolver.instance.getColor2(R.string.alias_global_v2eformbuttonbackground1color_txt));
        b.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_global_v2eformbuttontext1color_txt));

        // Question group
        if (questionGroup == null) {
            questionGroup = v.findViewById(R.id.grp_questions);
        }

        if (scrollView == null) {
            scrollView = v.findViewById(R.id.scroll_view);
        }

        List<EFormQuestion> questions = eForm.questions;
        // Questions are added in list order with their zero-based index, and each is told it
        // belongs to layout version 1.
        for (int i = 0; i < questions.size(); i++) {
            addQuestion(questions.get(i), questionGroup, 1, i);
        }

        if (titleText == null) {
            titleText = v.findViewById(R.id.txt_title);
        }
        View divider = v.findViewById(R.id.gen_divider);
        // A null or empty title hides both the title text and its divider.
        if (eForm.title == null || !(eForm.title.length() > 0)) {
            titleText.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            titleText.setBackgroundColor(ResourceResolver.instance
                    .getColor2(R.string.alias_global_eformtitlebackgroundcolor_txt));
            DialogHelper.applyColor(ResourceResolver.instance, R.string.alias_global_eformtitletextcolor_txt, titleText);
            titleText.setText(eForm.title);
            DialogHelper.applyColor(ResourceResolver.instance, R.string.alias_global_eformseparatorcolor_txt, divider);
        }

        return v;
    }

    public View createFormView(LayoutInflater inflater, ViewGroup container) {

        View v = inflater.inflate(R.layout.eform_dialog_v2, container, false);
        DialogHelper.applyColor(ResourceResolver.instance, R.string.alias_global_v2eformbackgroundcolor_txt, v);

        if (titleGroup == null) {
            titleGroup = v.findViewById(R.id.grp_title);
        }
        // The title bar shows when either text or an image URL is present, and the divider copies
        // its visibility, so both appear or vanish together.
        boolean showTitle = eForm.title != null && eForm.title.length() > 0;
        boolean showImage = eForm.imageUrl != null && eForm.imageUrl.length() > 0;
        int show = showTitle || showImage ? View.VISIBLE : View.GONE;
        titleGroup.setVisibility(show);
        final View divider = v.findViewById(R.id.gen_divider);
        divider.setVisibility(titleGroup.getVisibility());

        titleGroup.setBackgroundColor(ResourceResolver.instance
                .getColor2(R.string.alias_global_v2eformtitlebackgroundcolor_txt));
        DialogHelper.applyColor(ResourceResolver.instance, R.string.alias_global_v2eformseparatorcolor_txt, divider);

        if (titleText == null) {
            titleText = titleGroup.findViewById(R.id.txt_title);
        }

        if (titleImage == null) {
            titleImage = titleGroup.findViewById(R.id.img_title);
        }

        // An image URL takes precedence: the text view is hidden and the title is used only as the
        // image's content description.
        if (eForm.imageUrl != null && eForm.imageUrl.length() > 0) {
            titleText.setVisibility(View.GONE);
            titleImage.setVisibility(View.VISIBLE);

            new ImageLoader().loadInto(titleImage, (bmd, bmi) -> {
                // Resizing happens only in portrait and only when a drawable arrived; otherwise
                // the drawable is set at the layout's own size.
                if (bmd != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    ViewGroup.LayoutParams params = bmi.getLayoutParams();

                    int height = bmd.getIntrinsicHeight();
                    int width = bmd.getIntrinsicWidth();
                    int screenWidth = getResources().getDisplayMetrics().widthPixels;
                    // Scales to full screen width keeping the aspect ratio; a 600x200 image on a
                    // 1080-pixel-wide screen gets 1080*200/600 = 360. Multiplying first keeps
                    // integer division from truncating 200/600 to 0.
                    params.height = screenWidth * height / width;
                    titleImage.setLayoutParams(params);
                }
                titleImage.setImageDrawable(bmd);
            }, eForm.imageUrl);

            titleImage.setContentDescription(eForm.title);
        } else {
            DialogHelper.applyColor(ResourceResolver.instance, R.string.alias_global_v2eformtitletextcolor_txt, titleText);
            titleText.setText(eForm.title);
            titleText.setVisibility(View.VISIBLE);
            titleImage.setVisibility(View.GONE);
        }

        TextView subTitleText = v.findViewById(R.id.txt_subtitle);
        // A null or empty subtitle hides its view; otherwise it is coloured and shown.
        if (eForm.subtitle != null && eForm.subtitle.length() > 0) {
            DialogHelper.applyColor(ResourceResolver.instance, R.string.alias_global_v2eformsubtitletextcolor_txt, subTitleText);
            subTitleText.setText(eForm.subtitle);
        } else {
            subTitleText.setVisibility(View.GONE);
        }

        // Question group
        if (questionGroup == null) {
            questionGroup = v.findViewById(R.id.grp_questions);
        }

        if (scrollView == null) {
            scrollView = v.findViewById(R.id.scroll_view);
        }

        List<EFormQuestion> questions = eForm.questions;
        // Same ordering as the v1 builder, but each question fragment is told it belongs to layout
        // version 2.
        for (int i = 0; i < questions.size(); i++) {
            addQuestion(questions.get(i), questionGroup, 2, i);
        }

        if (buttonGroup == null) {
            buttonGroup = v.findViewById(R.id.grp_buttons);
        }

        // One button per EFormButton, in list order; width 0 with weight 1 makes the buttons split
        // the row equally.
        for (EFormButton eFormButton : eForm.buttons) {
            MaterialButton button = (MaterialButton) inflater.inflate(R.layout.io_form_footer_button, buttonGroup, false);
            button.setLayoutParams(new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            int background;
            int text;
            // Types 1, 2, 4, 6, 7, 8 and 9 use the third background with the first text colour, 3
            // and 5 use the second pair, and any other type, such as 0, falls back to the
            // dashboard header colours.
            switch (eFormButton.type) {
                case 7:
                case 2:
                case 4:
                case 9:
                case 8:
                case 6:
                case 1:
                    background = ResourceResolver.instance
                            .getColor2(R.string.alias_global_v2eformbuttonbackground3color_txt);
                    text = ResourceResolver.instance
                            .getColor2(R.string.alias_global_v2eformbuttontext1color_txt);
                    break;
                case 5:
                case 3:
                    background = ResourceResolver.instance
                            .getColor2(R.string.alias_global_v2eformbuttonbackground2color_txt);
                    text = ResourceResolver.instance
                            .getColor2(R.string.alias_global_v2eformbuttontext2color_txt);
                    break;
                default:
                    background = ResourceResolver.instance
                            .getColor2(R.string.alias_dashboard_headerbackgroundcolor_txt);
                    text = ResourceResolver.instance
                            .getColor2(R.string.alias_dashboard_headerfontcolor_txt);
                    break;
            }
            UiHelper.styleButton(button, eFormButton.label, background, text);
            button.setOnClickListener(this);
            // The plain tag holds the type, while the keyed tag holds the whole button, which
            // onClick reads to decide validation and to report the button id.
            button.setTag(eFormButton.type);
            button.setTag(R.id.eform_button_tag, eFormButton);
            buttonGroup.addView(button);
        }

        return v;
    }

    @Override
    public void onClick(View v) {

        // Logged on every click, before validation, so rejected submits are counted too.
        UiHelper.getLogSink().logEvent(1752);

        // Null for the v1 acknowledge button, which carries no keyed tag.
        EFormButton eFormButton = (EFormButton) v.getTag(R.id.eform_button_tag);
        // A button not flagged requiresValidation submits without the required-answer check. Any other
        // click, including the v1 submit button, which gets no eform_button_tag, needs every
        // required text answer filled.
        if ((eFormButton != null && !eFormButton.requiresValidation) || areRequiredAnswered()) {
            // With no listener nothing is emitted and the dialog stays open, even when every
            // answer is valid.
            if (listener != null) {
                EformDialogManager manager = (EformDialogManager) listener;
                EFormResult.Builder resultBuilder = new EFormResult.Builder();

                // Collect the answers of all visible questions that have a value
                HashMap<String, Serializable> answers = new HashMap<>();
                // Hidden questions and null values are left out, and answers are keyed by question
                // name, so two questions sharing a name keep whichever the set yields last.
                for (String key : answeredFragmentTags) {
                    EformQuestionBase t = (EformQuestionBase) getChildFragmentManager().findFragmentByTag(key);
                    if (t.getEFormQuestion() != null && !t.getEFormQuestion().hidden && t.getValue() != null) {
                        // Each question fragment's value must be Serializable, or this cast
                        // throws.
                        answers.put(t.getEFormQuestion() == null ? null : t.getEFormQuestion().name, (Serializable) t.getValue());
                    }
                }
                resultBuilder.answers = answers;
                resultBuilder.requestCode = getArguments().getInt(originalRequestCodeKeyExtra, Integer.MIN_VALUE);

                // A v2 click without a keyed button emits nothing; v2 results add the button id
                // and a session key, while v1 results carry only the form id besides answers and
                // request code.
                if (eForm.layoutVersion != 1) {
                    if (eFormButton == null) {
                        return;
                    }
                    resultBuilder.formId = eForm.formId;
                    resultBuilder.buttonId = eFormButton.id;
                    String key = sessionKey;
                    // Falls back to the app-wide session path when no session key came with the
                    // arguments.
                    if (key == null) {
                        key = AppState.appData.session.path;
                    }
                    resultBuilder.sessionKey = key;
                } else {
                    resultBuilder.formId = eForm.formId;
                }

                EFormResult result = resultBuilder.build();
                // The result is emitted before any dismiss, so handlers see it while the dialog
                // and its child fragments still exist.
                manager.events.onNext(result);

                // With a positive themeLevel the dialog stays open after emitting; only a level of
                // 0 or below dismisses here.
                if (eForm.themeLevel > 0) {
                    return;
                }
                dismiss();
            }
        } else {
            // The alert's button has no listener, so it only closes the alert; the form stays open
            // with its answers as entered.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(ResourceResolver.instance.getTextValue(
                    R.string.alias_eform_questionanswererror_txt));
            builder.setPositiveButton(ResourceResolver.instance
                    .getTextValue(R.string.alias_global_usermsgbuttonacknowledge_txt), null);
            builder.show();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The activity is told about the cancel only if it implements EformListener, and it
        // receives this fragment.
        if (getActivity() instanceof EformListener) {
            ((EformListener) getActivity()).onEformChanged(this);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // clearAnswers looks up child fragments, so it runs only while an activity is attached.
        if (getActivity() != null) {
            clearAnswers();
        }

        // A Fragment listener gets onResume called directly once the dialog is gone.
        if (listener instanceof Fragment)
            ((Fragment)listener).onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Values are released here only when no activity is attached or it is finishing, so a
        // configuration change that recreates the activity does not release them.
        if (getActivity() == null || getActivity().isFinishing()) {
            clearAnswers();
        }
    }

    public final void addQuestion(EFormQuestion question, ViewGroup container, int version, int questionNumber) {
        // Each case reuses a child fragment already tagged with the questionId or creates one;
        // default shares the edit text branch, so any type not listed becomes an edit text
        // question.
        switch (question.type) {
            case STRINGAREA:
            case STRING:
            case INTEGER:
            case DECIMAL:
            case PASSWORD:
            default:
                EditTextQuestionFragment editTextFragment = (EditTextQuestionFragment) getChildFragmentManager()
                .findFragmentByTag(question.questionId);
                // Recorded before the lookup result is checked, so a fragment restored by the
                // fragment manager is still validated, collected and released.
                answeredFragmentTags.add(question.questionId);

                if (editTextFragment == null) {
                    editTextFragment = new EditTextQuestionFragment();
                    // New fragments get the question and layout version in their arguments;
                    // questionNumber is set as a field, and only on first creation.
                    editTextFragment.getArguments().putSerializable("eform_question", question);
                    editTextFragment.getArguments().putInt("eform_version", version);
                    editTextFragment.questionNumber = questionNumber;

                    getChildFragmentManager().beginTransaction()
                    .add(container.getId(), editTextFragment, question.questionId)
                    .commit();
                    // commit alone is asynchronous; running it now makes the fragment findable by
                    // its tag at once, so a repeated questionId later in the same build reuses it
                    // instead of adding a second one.
                    getChildFragmentManager().executePendingTransactions();
                }

                break;

            case DATE:
                EformDatePickerQuestion dateFragment = (EformDatePickerQuestion) getChildFragmentManager().findFragmentByTag(question.questionId);
                answeredFragmentTags.add(question.questionId);

                if (dateFragment == null) {
                    dateFragment = new EformDatePickerQuestion();
                    // Date questions get the layout version but no question number.
                    dateFragment.getArguments().putSerializable("eform_question", question);
                    dateFragment.getArguments().putInt("eform_version", version);

                    getChildFragmentManager().beginTransaction()
                    .add(container.getId(), dateFragment, question.questionId)
                    .commit();
                    getChildFragmentManager().executePendingTransactions();
                }
                break;

            case DROP:
                SpinnerQuestionFragment spinnerFragment = (SpinnerQuestionFragment) getChildFragmentManager()
                .findFragmentByTag(question.questionId);
                answeredFragmentTags.add(question.questionId);

                if (spinnerFragment == null) {
                    spinnerFragment = new SpinnerQuestionFragment();
                    spinnerFragment.getArguments().putSerializable("eform_question", question);
                    spinnerFragment.getArguments().putInt("eform_version", version);
                    spinnerFragment.questionNumber = questionNumber;

                    getChildFragmentManager().beginTransaction()
                    .add(container.getId(), spinnerFragment, question.questionId)
                    .commit();
                    getChildFragmentManager().executePendingTransactions();
                }

                break;

            case CHECK:
                EformCheckboxQuestion checkQuestionFragment = (EformCheckboxQuestion) getChildFragmentManager()
                .findFragmentByTag(question.questionId);
                answeredFragmentTags.add(question.questionId);

                if (checkQuestionFragment == null) {
                    checkQuestionFragment = new EformCheckboxQuestion();
                    // Checkbox, web, image, PDF and barcode questions get only the question, with
                    // no layout version or number.
                    checkQuestionFragment.getArguments().putSerializable("eform_question", question);

                    getChildFragmentManager().beginTransaction()
                    .add(container.getId(), checkQuestionFragment, question.questionId)
                    .commit();
                    getChildFragmentManager().executePendingTransactions();
                }

                break;

            case HTML:
            case WEB:
                WebViewQuestionFragment webFragment = (WebViewQuestionFragment) getChildFragmentManager()
                .findFragmentByTag(question.questionId);
                answeredFragmentTags.add(question.questionId);

                if (webFragment == null) {
                    webFragment = new WebViewQuestionFragment();
                    webFragment.getArguments().putSerializable("eform_question", question);

                    getChildFragmentManager().beginTransaction()
                    .add(container.getId(), webFragment, question.questionId)
                    .commit();
                    getChildFragmentManager().executePendingTransactions();
                }
                break;

            case IMAGE:
            case IMAGEPREVIEW:
                ImageQuestionFragment imageFragment = (ImageQuestionFragment) getChildFragmentManager().findFragmentByTag(question.questionId);
                answeredFragmentTags.add(question.questionId);

                if (imageFragment == null) {
                    imageFragment = new ImageQuestionFragment();
                    imageFragment.getArguments().putSerializable("eform_question", question);

                    getChildFragmentManager().beginTransaction()
                    .add(container.getId(), imageFragment, question.questionId)
                    .commit();
                    getChildFragmentManager().executePendingTransactions();
                }
                break;
            case PDF:
                EformPdfQuestion pdfFragment = (EformPdfQuestion) getChildFragmentManager()
                        .findFragmentByTag(question.questionId);
                answeredFragmentTags.add(question.questionId);

                if (pdfFragment == null) {
                    pdfFragment = new EformPdfQuestion();
                    pdfFragment.getArguments().putSerializable("eform_question", question);

                    getChildFragmentManager().beginTransaction()
                    .add(container.getId(), pdfFragment, question.questionId)
                    .commit();
                    getChildFragmentManager().executePendingTransactions();
                }
                break;
            case BARCODE:
                EformBarcodeQuestion barcodeQuestionFragment = (EformBarcodeQuestion) getChildFragmentManager()
                .findFragmentByTag(question.questionId);
                answeredFragmentTags.add(question.questionId);

                if (barcodeQuestionFragment == null) {
                    barcodeQuestionFragment = new EformBarcodeQuestion();
                    barcodeQuestionFragment.getArguments().putSerializable("eform_question", question);

                    getChildFragmentManager().beginTransaction()
                    .add(container.getId(), barcodeQuestionFragment, question.questionId)
                    .commit();
                    getChildFragmentManager().executePendingTransactions();
                }
                break;
        }
    }


    /**
     * Only image question fragments hold something to release, and only when their value is
     * non-null; a tag whose fragment is not found fails the instanceof test and is skipped.
     */
    public final void clearAnswers() {
        EformQuestionBase t;

        for (String key : answeredFragmentTags) {

            t = (EformQuestionBase) getChildFragmentManager().findFragmentByTag(key);

            if (t instanceof ImageQuestionFragment) {
                if (t.getValue() != null) {
                    ((ImageQuestionFragment) t).getValue().release();
                }
            }
        }
    }

    /**
     * Returns true if all questions with required fields are answered
     */
    public final boolean areRequiredAnswered() {
        // With no recorded tags the loop never runs and the method returns true.
        boolean answered = true;

        for (String key : answeredFragmentTags) {

            EformQuestionBase t = (EformQuestionBase) getChildFragmentManager()
            .findFragmentByTag(key);

            final EFormQuestion eFormQuestion = t.getEFormQuestion();

            // null check here for potential NPE
            if (eFormQuestion != null && !eFormQuestion.hidden &&
                    !eFormQuestion.readOnly && eFormQuestion.required &&
                    eFormQuestion.choices.size() <= 1 && eFormQuestion.pattern == null &&
                    (eFormQuestion.type.equals(EFormQuestion.QuestionType.STRING) ||
                            eFormQuestion.type.equals(EFormQuestion.QuestionType.INTEGER) ||
                            eFormQuestion.type.equals(EFormQuestion.QuestionType.DECIMAL) ||
                            eFormQuestion.type.equals(EFormQuestion.QuestionType.STRINGAREA))) {

                // Only visible, editable, required free-text questions (string, integer, decimal
                // or string area) with at most one choice and no pattern reach here; a null value
                // or one that trims to empty, such as "  ", counts as unanswered.
                Serializable s = (Serializable) t.getValue();
                if (s == null || !(s.toString().trim().length() > 0)) {
                    answered = false;
                }
            }

            // The first unanswered question ends the scan with false; questions after it are not
            // looked at.
            if (answered) {
                continue;
            }

            return false;
        }
        return true;
    }
}
