package app.weldazo.dialog;

import e.f.b.x.form.HrtFormPage;

/**
 * Implemented by the host that subscribes to each form page's submit results.
 */
public interface WeldaZoFormListener {
    /**
     * Set up the next screen in the navigation to be displayed to the user.
     */
    void showFormPage(HrtFormPage page);
}
