package app.sami.calls;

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
	j.e_2<Integer> getBackEvents();
}
