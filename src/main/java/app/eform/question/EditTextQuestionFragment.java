/*
 * Builds one text-entry question view from the EFormQuestion that the base class supplies.
 * getEformVersion() picks one of two layouts, and any other version yields no view. Both layouts
 * set the label colour and text, choose the keyboard from the display type, and copy the enabled,
 * masked, hidden and hint settings and the first stored value onto the answer field. The version 2
 * layout adds a disabled checkbox that is ticked while the field holds text. The value accessors
 * read and write the answer field directly, so onCreateView has to run before them.
 */
package app.eform.question;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dortevik.firstunited.R;

import app.eform.model.EFormQuestion;
import app.image.ImageLoader;
import app.resources.ResourceResolver;
import app.util.DialogHelper;

import java.io.Serializable;
import java.util.Arrays;

public class EditTextQuestionFragment extends EformQuestionBase {


    /**
     * Loads the checked and unchecked images for the indicator checkbox in the version 2 layout.
     */
    public final ImageLoader drawableHelper = new ImageLoader();

    /**
     * Index appended to the answer field's tag, so 3 gives "EditText3"; nothing in this class
     * changes it from 0.
     */
    public int questionNumber = 0;
    /**
     * Assigned in onCreateView and null until then; both value accessors read it.
     */
    public EditText editText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
        int currentVersion = getEformVersion();

        // Version 1 returns null when there is no question, without inflating anything.
        if (currentVersion == 1) {
            int editTextId = questionNumber;
            EFormQuestion question = getEformQuestion();
            View layout = null;

            if (question != null) {
                layout = inflater.inflate(R.layout.eform_question_edittext, parent, false);

                TextView label = (TextView) layout.findViewById(R.id.question);
                editText = layout.findViewById(R.id.answer);
                // The tag lets the field be found by question number, so questionNumber 2 gives
                // "EditText2".
                editText.setTag("EditText" + editTextId);
                // The field's own saved state is not restored, so its text comes only from the
                // question or from setValue.
                editText.setSaveEnabled(false);

                // Error questions get the error label colour, and every other display type gets
                // the normal label colour.
                if (question.displayType != EFormQuestion.DisplayType.ERROR) {
                    DialogHelper.applyTextColor(ResourceResolver.instance, R.string.alias_global_eformlabeltextcolor_txt, label);
                } else {
                    DialogHelper.applyTextColor(ResourceResolver.instance, R.string.alias_global_eformerrortextcolor_txt, label);
                }
                label.setText(question.questionText);
                // Only the two numeric types change the keyboard; TEXT_ENTRY, ERROR and any
                // unlisted type keep the layout's input type.
                switch (question.displayType) {
                    case TEXT_ENTRY:
                        break;

                    case NUMERIC_ENTRY:
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                        break;

                    case DECIMAL_NUMBER_ENTRY:
                        // The flags are OR-ed so the keyboard accepts digits plus a decimal point.
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        break;
                    case ERROR:
                        break;


                }
                editText.setEnabled(question.enabled);

                if (question.masked) {
                    editText.setTransformationMethod(new PasswordTransformationMethod());
                }

                // Only the first stored value is shown; an empty list or a null first entry leaves
                // the field blank.
                if (!question.values.isEmpty() && question.values.get(0) != null) {
                    editText.setText(question.values.get(0).toString());
                }

                if (question.hidden) {
                    // Only the answer field is removed, and the label stays visible.
                    editText.setVisibility(View.GONE);
                }

                if (question.hint != null) {
                    editText.setHint(question.hint);
                }

                applyBackgroundColor(ResourceResolver.instance.getColor2(R.string.alias_global_eformbackgroundcolor_txt));
            }

            return layout;
        } else if (currentVersion == 2) {
            int editTextId = questionNumber;
            View layout = inflater.inflate(R.layout.eform_question_edittext_v2, parent, false);
            EFormQuestion question = getEformQuestion();

            // Unlike version 1, this branch has already inflated the layout, but it discards it
            // when there is no question.
            if (question == null) {
                return null;
            }

            TextView label = (TextView) layout.findViewById(R.id.question);
            editText = layout.findViewById(R.id.answer);
            editText.setSaveEnabled(false);
            editText.setTag("EditText" + editTextId);

            final CheckBox checkBox = layout.findViewById(R.id.indicator);
            checkBox.setSaveEnabled(false);


            if (question.displayType != EFormQuestion.DisplayType.ERROR) {
                label.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_global_v2eformlabeltextcolor_txt));
            } else {
                label.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_global_v2eformerrortextcolor_txt));
            }
            label.setText(question.questionText);
            switch (question.displayType) {
                case TEXT_ENTRY:
                    break;

                case NUMERIC_ENTRY:
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    break;

                case DECIMAL_NUMBER_ENTRY:
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    break;
                // Only version 2 handles paragraph entry, and it lets the text wrap onto several
                // lines.
                case TEXT_PARAGRAPH_ENTRY:
                    editText.setSingleLine(false);
                    break;
                case ERROR:
                    break;


            }
            editText.setEnabled(question.enabled);

            if (question.masked) {
                editText.setTransformationMethod(new PasswordTransformationMethod());
            }

            if (!question.values.isEmpty() && question.values.get(0) != null) {
                editText.setText(question.values.get(0).toString());
            }

            if (question.hidden) {
                editText.setVisibility(View.GONE);
            }

            if (question.hint != null) {
                editText.setHint(question.hint);
            }

            // The answer text uses the same colour as the version 2 label.
            editText.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_global_v2eformlabeltextcolor_txt));

            // The state arrays line up by position with the two images: state_checked goes with
            // checkedImage, and WILD_CARD, which matches any state, goes with uncheckedImage.
            drawableHelper.loadStateList(checkBox, (drawable, targetView) -> {
                checkBox.setButtonDrawable(drawable);

                // With no drawable, the indicator's parent container is hidden, and the label and
                // the field both get a medium left margin.
                if (drawable == null) {
                    ((ViewGroup) targetView.getParent()).setVisibility(View.GONE);

                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) label.getLayoutParams();
                    layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.margin_medium);
                    label.setLayoutParams(layoutParams);

                    layoutParams = (ViewGroup.MarginLayoutParams) editText.getLayoutParams();
                    layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.margin_medium);
                    editText.setLayoutParams(layoutParams);

                }
            }, new int[][]{{android.R.attr.state_checked}, StateSet.WILD_CARD}, Arrays.asList(question.checkedImage, question.uncheckedImage));


            // The first tick reflects the text set from the question's value. The checkbox is
            // disabled so the user cannot toggle it, and after this only the watcher changes it.
            checkBox.setChecked(editText.getText().length() > 0);
            checkBox.setEnabled(false);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Ticks the indicator whenever the field holds at least one character,
                    // including when setValue replaces the text.
                    checkBox.setChecked(s.length() > 0);
                }
            });

            // Tags the layout with its question so that code holding the view can get the question
            // back.
            layout.setTag(question);

            applyBackgroundColor(ResourceResolver.instance.getColor2(R.string.alias_global_eformbackgroundcolor_txt));
            return layout;
        }
        // Any version other than 1 or 2 gives no view.
        return null;
    }

    @Override
    public void setValue(Object value) {
        // The String cast routes the call to the Serializable overload, and a value that is not a
        // String throws ClassCastException.
        this.setValue((String) value);
    }

    @Override
    public Object getValue() {
        return getCurrentValue();
    }

    @Override
    public void setValue(Serializable value) {
        // Replaces the field's text, which in version 2 also updates the indicator through the
        // watcher.
        editText.setText((String) value);
    }

    @Override
    public Serializable getCurrentValue() {
        // Returns the current text, which is an empty string when nothing has been typed.
        return editText.getText().toString();
    }
}
