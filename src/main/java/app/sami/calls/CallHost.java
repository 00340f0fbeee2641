package app.sami.calls;

import rx.Observable;

/**
 * Supplied to CallManagerFragment through setHost, which holds it only weakly.
 */
public interface CallHost {

	/**
	 * Hides the loading state of the host.
	 */
	void dismissLoading();

	/**
	 * @return The back events of the host.
	 */
	Observable<Integer> getBackEvents();

	/**
	 * Shows the login dialog without a pending action (the session has ended).
	 */
	void showLoginDialog();
}
