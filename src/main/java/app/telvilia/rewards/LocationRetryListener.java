/*
 * Dialog button handler that retries the location lookup for an AllRewardsFragment after no
 * location was found.
 */
package app.telvilia.rewards;

import android.content.DialogInterface;

public class LocationRetryListener implements DialogInterface.OnClickListener {

	/* Properties */
	public final AllRewardsFragment	fragment;

	/* Constructor */
	public LocationRetryListener( AllRewardsFragment fragment ) {
		this.fragment = fragment;
	}

	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick( DialogInterface dialog, int which ) {
		// Sends code 104 and then starts a new location fetch, in the same order as the fragment's
		// onCreate.
		AllRewardsFragment.dispatchRequest( fragment, 104 );
		fragment.fetchLocation();
	}
}
