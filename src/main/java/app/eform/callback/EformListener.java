/*
 * Callback through which a form dialog fragment reports that it changed.
 */
package app.eform.callback;

import app.eform.dialog.EFormDialogFragment;

public interface EformListener {

    void onEformChanged(EFormDialogFragment eformFragment);
}
