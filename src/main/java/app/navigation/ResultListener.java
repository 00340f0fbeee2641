/*
 * Single-method callback that receives a StatusInfo; SamiResultHandler implements it.
 */
package app.navigation;

import app.shortcut.StatusInfo;

public interface ResultListener {

    void onResult(final StatusInfo statusInfo);
}
