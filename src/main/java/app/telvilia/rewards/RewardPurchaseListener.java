/*
 * Dialog button handler that sends a RedeemRewardRequest for the fragment's active reward.
 */
package app.telvilia.rewards;

import android.content.DialogInterface;

import app.requests.RedeemRewardRequest;

public class RewardPurchaseListener implements DialogInterface.OnClickListener {
	/* Properties */
	public final AllRewardsFragment	fragment;

	public RewardPurchaseListener( AllRewardsFragment fragment ) {
		this.fragment = fragment;
	}

	@Override
	public void onClick( DialogInterface dialog, int which ) {
		// activeReward is read when the button is clicked, not when the listener is built.
		fragment.getCallManager().executeCall( false, new RedeemRewardRequest( fragment.activeReward ), false );
	}
}
