/*
 * Reacts to a StatusInfo by starting calls. A selected status starts an AccountListRequest, and a
 * visible status with a non-null title starts a TransactionsRequest for that title. Both flags can
 * be set, so one result may start both calls.
 */
package app.navigation;

import app.requests.AccountListRequest;
import app.requests.TransactionsRequest;
import app.sami.calls.CallManagerFragment;
import app.shortcut.StatusInfo;

public class SamiResultHandler implements ResultListener {

    @Override
    public void onResult(final StatusInfo statusInfo) {

        if(statusInfo.selected) {

            // Each call gets its own new CallManagerFragment, which is not added to any fragment
            // manager here.
            CallManagerFragment callManagerFragment = new CallManagerFragment();
            callManagerFragment.executeCall(false, new AccountListRequest(), true);
        }

        if(statusInfo.visible) {

            if(statusInfo.title != null) {

                final TransactionsRequest transactionsRequest = new TransactionsRequest(statusInfo.title, 20, 0, null, null, null, null, null, false);
                final CallManagerFragment callManagerFragment = new CallManagerFragment();
                callManagerFragment.executeCall(false, transactionsRequest, true);
            }
        }
    }
}
