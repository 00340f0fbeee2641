package app.rewards;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dortevik.firstunited.R;

import androidx.fragment.app.DialogFragment;

import app.image.ImageLoader;
import app.net.security.HttpHelper;
import app.resources.ResourceResolver;
import app.core.util.web.BaseWebViewClient;

/**
 * Dialog fragment used to ask a user to accept or decline terms.
 * Allows them to read through the terms in a web view.
 */
public class TermsFragment extends DialogFragment implements View.OnClickListener
{
	/***********************************************************************************************
	 * STATIC PROPERTIES
	 **********************************************************************************************/

	public interface TermsListener
	{
		/**
		 * Receives true for accept or false for reject, together with the targetScreen taken from
		 * the fragment arguments.
		 */
		void onTermsAnswered(boolean acceptedTerms, String targetScreen);
	}

	/***********************************************************************************************
	 * INSTANCE MEMBERS
	 **********************************************************************************************/

    // Interface listener object for the parent activity
    public TermsListener listener;

	// Target screen to launch after answering whether terms were accepted or not
	public String targetScreen;

	// URL of the terms to load in the web view
	public String url;

	// Loads image resources onto views
	public final ImageLoader imageLoader = new ImageLoader();

	/***********************************************************************************************
	 * INSTANTIATION AND SETUP
	 **********************************************************************************************/

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Without arguments, targetScreen and url both stay null.
		Bundle bundle = getArguments();
		if(bundle != null)
		{
			targetScreen = bundle.getString("com.dortevik.extra.TARGET_SCREEN");
			url = bundle.getString("com.dortevik.extra.URL_TO_LOAD");
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.activity_terms, container, false);

		// Style background color
		v.findViewById(R.id.content).setBackgroundColor(
				ResourceResolver.instance.getColor2(R.string.alias_global_termsareabackgroundcolor_txt));

		// Load and set accept button
		final View acceptButton = v.findViewById(R.id.btn_accept);
		imageLoader.loadBackground(acceptButton, R.string.alias_global_termsacceptbutton_img, null);
		acceptButton.setOnClickListener(this);

		// Load and set cancel button
		final View cancelButton = v.findViewById(R.id.btn_reject);
		imageLoader.loadBackground(cancelButton, R.string.alias_global_termsrejectbutton_img, null);
		cancelButton.setOnClickListener(this);

		// Configure web view
		final WebView webView = v.findViewById(R.id.webview);
		webView.setBackgroundColor(
				ResourceResolver.instance.getColor2(R.string.alias_global_termsareabackgroundcolor_txt));
		webView.setWebViewClient(new BaseWebViewClient());
		webView.setWebChromeClient(new WebChromeClient());

		// Behavior
		webView.getSettings().setJavaScriptEnabled(true);
		// Only JavaScript is enabled. File access is off, and passwords and form data are not
		// stored.
		webView.getSettings().setAllowFileAccess(false);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setSaveFormData(false);

		// Dimensions
		webView.getSettings().setLoadWithOverviewMode(true);
		// Wide viewport together with overview mode fits the page to the width of the dialog.
		webView.getSettings().setUseWideViewPort(true);

		// Load the terms URL
		HttpHelper.postSessionToWebView(webView, url);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Portrait gives 95% width by 85% height and landscape the reverse. Any other orientation
		// keeps the default window size.
		switch (getResources().getConfiguration().orientation)
		{
			case Configuration.ORIENTATION_PORTRAIT:
				setDialogSize(95, 85);
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				setDialogSize(85, 95);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// requestFeature must be called before the window content is set, so the title bar is
		// removed as soon as the dialog is created.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		try
		{
			// The host activity must implement TermsListener. Otherwise attaching fails with a
			// ClassCastException that names the activity.
			listener = (TermsListener) activity;
		}
		catch (ClassCastException ex)
		{
			throw new ClassCastException(activity.toString() + " must implement TermsFragmentListener");
		}
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			// The answer is reported to the listener before the dialog is dismissed.
			case R.id.btn_accept:
				listener.onTermsAnswered(true, targetScreen);
				dismiss();
				break;

			case R.id.btn_reject:
				listener.onTermsAnswered(false, targetScreen);
				dismiss();
				break;
		}
	}

	/***********************************************************************************************
	 * ACTIONS
	 **********************************************************************************************/

	/**
	 * Calculates and sets dialog size as a percentage of the display size of the current screen.
	 *
	 * @param widthPercentage  width percentage of screen
	 * @param heightPercentage height percentage of screen
	 */
	public void setDialogSize(int widthPercentage, int heightPercentage)
	{
		// Retrieve the current display size
		Point size = new Point();
		// Uses the size of the whole default display, not the activity's window.
		getActivity().getWindowManager().getDefaultDisplay().getSize(size);

		// Set the dialog according to the passed parameters and the current screen size
		Window window = getDialog().getWindow();
		// Integer division happens before the multiply. A width of 1080 at 95 gives (1080 / 100) *
		// 95 = 950.
		window.setLayout(((size.x / 100) * widthPercentage), (size.y / 100) * heightPercentage);
		window.setGravity(Gravity.CENTER);
	}
}
