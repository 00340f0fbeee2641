/*
 * Shows a drop-down question whose choices are the question's values. getEformVersion() picks one
 * of two layouts, and other versions give no view. Both layouts fill the spinner through
 * DropdownAdapter, lock it when there is at most one choice, and preselect selectedValue by
 * finding its position in the adapter. The value accessors select and read the spinner's item as a
 * String, so the view has to be created first.
 */
package app.eform.question;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortevik.firstunited.R;

import app.dropdown.DropdownAdapter;
import app.eform.model.EFormQuestion;
import app.resources.ResourceResolver;
import app.util.DialogHelper;

import java.io.Serializable;

public class SpinnerQuestionFragment extends EformQuestionBase {

    /**
     * Index appended to the spinner's tag, so 4 gives "DropDown4"; nothing in this class changes
     * it from 0.
     */
    public int questionNumber = 0;
    public Spinner spinner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
        int currentVersion = getEformVersion();

        if (currentVersion == 1) {

            int editTextId = questionNumber;
            EFormQuestion question = getEformQuestion();
            View layout = null;

            if (question != null) {
                layout = inflater.inflate(R.layout.eform_question_spinner, parent, false);

                TextView label = (TextView) layout.findViewById(R.id.question);
                DialogHelper.applyTextColor(ResourceResolver.instance, R.string.alias_global_eformlabeltextcolor_txt, label);
                label.setText(question.questionText);

                DropdownAdapter adapter = new DropdownAdapter(question.values);

                spinner = layout.findViewById(R.id.answer);
                spinner.setTag("DropDown" + editTextId);
                // The spinner's own saved state is not restored, so its selection comes only from
                // the question or from setValue.
                spinner.setSaveEnabled(false);

                spinner.setAdapter(adapter);

                // With zero or one choice there is nothing to pick, so the spinner is disabled and
                // its background is removed.
                if (question.values.size() <= 1) {
                    spinner.setEnabled(false);
                    spinner.setBackground(null);
                }
                if (question.selectedValue != null) {
                    // The position comes from the adapter's indexOf lookup of selectedValue.
                    spinner.setSelection(adapter.indexOf(question.selectedValue));
                }

                applyBackgroundColor(ResourceResolver.instance.getColor2(R.string.alias_global_eformbackgroundcolor_txt));
            }

            return layout;
        } else if (currentVersion == 2) {
            int editTextId = questionNumber;
            // Unlike version 1, the layout is inflated before the question check.
            View layout = inflater.inflate(R.layout.eform_question_spinner_v2, parent, false);
            EFormQuestion question = getEformQuestion();

            if (question == null) {
                return null;
            }

            TextView label = layout.findViewById(R.id.question);
            label.setTextColor(ResourceResolver.instance.getColor2(R.string.alias_global_v2eformlabeltextcolor_txt));
            label.setText(getEformQuestion().questionText);

            DropdownAdapter adapter = new DropdownAdapter(question.values);

            spinner = (Spinner) layout.findViewById(R.id.answer);
            spinner.setTag("DropDown" + editTextId);
            spinner.setSaveEnabled(false);

            spinner.setAdapter(adapter);

            if (question.values.size() <= 1) {
                spinner.setEnabled(false);
                spinner.setBackground(null);
            }
            if (question.selectedValue != null) {
                spinner.setSelection(adapter.indexOf(question.selectedValue));
            }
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
        setValue((String) value);
    }

    @Override
    public Object getValue() {
        return getCurrentValue();
    }

    @Override
    public void setValue(Serializable value) {
        // Treats the value as the text of a choice and turns it into a position through the
        // adapter.
        String indexOfValue = (String) value;
        DropdownAdapter adapter = (DropdownAdapter) spinner.getAdapter();
        spinner.setSelection(adapter.indexOf(indexOfValue));
    }

    @Override
    public Serializable getCurrentValue() {
        // Returns the selected item cast to String, or null when nothing is selected.
        return (String) spinner.getSelectedItem();
    }
}
