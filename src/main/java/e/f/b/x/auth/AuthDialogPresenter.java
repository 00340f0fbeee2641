/*
 * Handles call responses carrying code 209: it parses the body into WeldaZoData, stores it on the
 * shared app config, shows a full-screen WeldaZoDialog under the tag "auth_dialog" and relays that
 * dialog's submissions into resultSubject, which getObservable exposes. attach reconnects to a
 * dialog already present under the same tag. Both paths go through subscribeToDialog, which keeps
 * only one relay alive in the subscription field, so results from just the latest dialog reach the
 * subject.
 */
package e.f.b.x.auth;

import android.os.Bundle;

import com.dortevik.App;

import androidx.fragment.app.FragmentManager;

import app.weldazo.dialog.WeldaZoDialog;
import e.f.b.x.g.WeldaZoData;
import app.sami.calls.CallInterceptor;
import app.core.api.model.response.ApiResponse2;
import app.data.json.JsonMapper;
import app.ui.util.UiHelper;
import app.crash.CrashReporter;

import rx.Observable;
import rx.Subscription;
import rx.subjects.PublishSubject;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

public class AuthDialogPresenter implements CallInterceptor {
    /**
     * Created once and never replaced, so callers of getObservable keep one stream across every
     * dialog; being a PublishSubject, it drops results emitted before they subscribe.
     */
    public final PublishSubject<WeldaZoData> resultSubject = PublishSubject.create();
    /**
     * Relay from the most recently subscribed dialog; null until the first dialog is shown or
     * found.
     */
    public Subscription subscription;

    @Override
    public Observable<WeldaZoData> getObservable() {
        return resultSubject;
    }

    /**
     * Handles a service call response with the code 209 by storing the hard
     * token data, showing the hard token dialog in full screen and relaying
     * the dialog's results to the observable of this presenter.
     *
     * @return true if the response code was 209, false otherwise.
     */
    @Override
    public boolean handles(FragmentManager fragmentManager,
                           ApiResponse2 response,
                           int callType) {
        // Only handle the 209 code that indicates authentication data is required.
        final WeldaZoData hrt;
        // Any other code returns false and changes nothing, neither the config nor the
        // subscription.
        if ((response.code) == 209) {
            UiHelper.getLogSink().logEvent(2261);
            try {
                // A body that is not valid JSON is reported with this class name, then rethrown as
                // a RuntimeException holding the body, so no dialog is shown for it.
                hrt = new WeldaZoData(JsonMapper.parseWeldaZoRules(new JSONObject(response.getBody())),
                        callType);
                hrt.setInitialParams(response.extras.get("initial_params"));
            } catch (JSONException e) {
                CrashReporter.report(
                        e,
                        Collections.singletonMap(
                            "Exception handle ",
                            AuthDialogPresenter.class.getCanonicalName()
                        )
                );

                throw new RuntimeException("Got unexpected data from server " +
                        response.getBody());
            }
            // Stored before the dialog is created and shown.
            App.sharedInstance.appConfig.weldaZoData = hrt;
            WeldaZoDialog dialog = new WeldaZoDialog();
            Bundle args = new Bundle();
            args.putBoolean("com.dortevik.dialog.FULLSCREEN", true);
            dialog.setArguments(args);
            // The tag must match the one attach looks up, or a dialog shown here would not be
            // reconnected.
            dialog.show(fragmentManager, "auth_dialog");
            subscribeToDialog(dialog);
            return true;
        } else {
            return false;
        }
    }

    public final void subscribeToDialog(WeldaZoDialog dialog) {
        // Drops the previous relay first; without this, two dialogs could both feed resultSubject.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        subscription = dialog.submissionSubject
                .subscribe(new SubjectRelay(resultSubject));
    }

    @Override
    public void attach(FragmentManager fragmentManager) {
        WeldaZoDialog dialog =
                (WeldaZoDialog) fragmentManager.findFragmentByTag("auth_dialog");
        // With no dialog under the tag nothing is subscribed and the old subscription is kept.
        if (dialog != null) {
            subscribeToDialog(dialog);

        }
    }
}
