package app.eform.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An e-form the server asks the user to fill in (response code 203), as JsonMapper.parseForm
 * reads it: the title, an optional subtitle and title image, the questions and the buttons.
 */
public class EForm implements Serializable {

    /** The form's template id; sent back as the form id of the answers. */
    public int formId;
    public String title;
    public String subtitle;
    /** The image shown above the title; null for none. */
    public String imageUrl;
    /** The form layout: 1 is the simple one-button form, any other value the full form. */
    public int layoutVersion = 1;
    /** Above 0 the dialog stays open after its answers are sent. */
    public int themeLevel;
    /** How the answers are sent, as the service names it. */
    public String typeToSend;
    /** False when the user may not dismiss the form. */
    public boolean cancelable = true;
    public List<EFormQuestion> questions = new ArrayList<>();
    public List<EFormButton> buttons = new ArrayList<>();
}
