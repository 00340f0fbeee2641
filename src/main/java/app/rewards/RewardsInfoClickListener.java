package app.rewards;

import android.content.Intent;
import android.view.View;

import com.dortevik.app.misc.RewardsActivity;
import com.dortevik.app.web.WebViewActivity;
import com.dortevik.firstunited.R;

import app.resources.ResourceResolver;
import app.ui.util.UiHelper;

/**
 * A {@link android.view.View.OnClickListener} implementation that opens the rewards information page.
 */
public class RewardsInfoClickListener implements View.OnClickListener
{
	/***********************************************************************************************
	 * INSTANCE MEMBERS
	 **********************************************************************************************/

	// Activity that listener is on
	public final RewardsActivity activity;

	/***********************************************************************************************
	 * INSTANTIATION AND SETUP
	 **********************************************************************************************/

	public RewardsInfoClickListener(RewardsActivity activity)
	{
		// Kept so the web page is started from the activity hosting this listener.
		this.activity = activity;
	}

	/***********************************************************************************************
	 * METHOD IMPLEMENTATION
	 **********************************************************************************************/

	/**
	 * Launches a {@link WebViewActivity} with the rewards information URL loaded.
	 */
	@Override
	public void onClick(View v)
	{
		// Logged before the URL check, so the event is recorded even when no page opens.
		UiHelper.getLogSink().logEvent(1207);

		// Retrieve the rewards information URL and create an intent to go to it
        Intent webIntent = WebViewActivity.createUrlIntent(ResourceResolver.instance.getTextValue(R.string.alias_rewardsinfourl));

        // Verify the intent URL is valid
        String webUrl = webIntent.getDataString();
        // If the intent's data string fails UiHelper.isValidUrl, the click ends here and nothing
        // is launched.
        if (!UiHelper.isValidUrl(webUrl)) return;

		// Launch the web view activity
        activity.startActivity(webIntent);
	}
}
