/*
 * Shows an offer or reward detail as HTML in a WebView dialog, with a send, save or purchase
 * button picked by buttonSelector and a title picked by titleSelector. It keeps a reference to the
 * owning TelviLiaOffersFragment or AllRewardsFragment. Because the instance is retained and its
 * settings saved, a restore without that reference finds the owner again by tag, using
 * baseFragmentClass. Offer clicks send SaveOfferRequest calls through the owner's call manager. A
 * purchase click checks the point balance, then asks for confirmation and hands the purchase to
 * RewardPurchaseListener.
 */
package app.telvilia.detail;

import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.dortevik.firstunited.R;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import telvilia.offers.TelviLiaOffersFragment;
import app.telvilia.rewards.AllRewardsFragment;
import app.telvilia.rewards.RewardPurchaseListener;
import app.data.telvilia.TelviLiaStatus;
import app.util.DialogHelper;
import app.navigation.BaseFragment;
import app.requests.SaveOfferRequest;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;

public class DetailDialogFragment
  extends DialogFragment
  implements View.OnClickListener
{
  /**
   * The constructor sets at most one of these two; which one is set decides which click paths work
   * and the value of baseFragmentClass.
   */
  public AllRewardsFragment rewardFragment;
  public TelviLiaOffersFragment offerFragment;
  public MaterialButton purchaseButton;
  public MaterialButton saveButton;
  public MaterialButton sendButton;
  public String webContent;
  public View detailView;
  public WebView webView;
  public int titleSelector;
  public int buttonSelector;
  /**
   * Substituted for "||" in the purchase label and parsed as an integer when purchase is clicked.
   */
  public String rewardCost = "XX";
  /**
   * Holds either "TelviliaOffersFragment" or "TelviliaRewardsAllRewardsFragment" and chooses which
   * tag onActivityCreated looks up after a restore.
   */
  public String baseFragmentClass;
  
  /**
   * The framework recreates fragments through this no-argument constructor, which leaves both
   * owner references null.
   */
  public DetailDialogFragment() {}
  
  /**
   * Any other fragment type leaves both owner references null; the two ints become the title and
   * button modes read in onCreateView.
   */
  public DetailDialogFragment(BaseFragment paramBaseFragment, String paramString, int paramInt1, int paramInt2)
  {
    if ((paramBaseFragment instanceof TelviLiaOffersFragment)) {
      this.offerFragment = ((TelviLiaOffersFragment)paramBaseFragment);
    }
    if ((paramBaseFragment instanceof AllRewardsFragment)) {
      this.rewardFragment = ((AllRewardsFragment)paramBaseFragment);
    }
    this.webContent = paramString;
    this.titleSelector = paramInt1;
    this.buttonSelector = paramInt2;
  }
  
  @Override
  public void onActivityCreated(Bundle paramBundle)
  {
    super.onActivityCreated(paramBundle);
    Window localWindow = getDialog().getWindow();
    DisplayMetrics localDisplayMetrics = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
    // Sizes are in inches, pixels over dots per inch: 2.5 by 5.5 inches gives a diagonal of about
    // 6.04, so that screen gets the centered layout.
    float heightInches = localDisplayMetrics.heightPixels / localDisplayMetrics.ydpi;
    float widthInches = localDisplayMetrics.widthPixels / localDisplayMetrics.xdpi;
    // screens with a diagonal of at least six inches get a centered dialog sized to 80% of the display
    if (Math.sqrt(heightInches * heightInches + widthInches * widthInches) >= 6)
    {
      Point localPoint = DialogHelper.getDisplaySize(getActivity().getWindowManager().getDefaultDisplay());
      // Point holds ints, so x / 100 drops the remainder before scaling: a 1080 pixel width gives
      // 10, then 800; the height is computed the same way.
      double d = localPoint.x / 100;
      localWindow.setLayout((int)(d * 80.0D), (int)(localPoint.y / 100 * 80.0D));
      localWindow.setGravity(Gravity.CENTER);
    }
    else
    {
      localWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
    // after a restore the owning fragment is looked up again by its tag
    if ((this.offerFragment == null) && (this.rewardFragment == null))
    {
      // baseFragmentClass was restored in onCreateView, which runs before this method, so the
      // saved value decides the lookup here.
      if (this.baseFragmentClass.equals("TelviliaRewardsAllRewardsFragment")) {
        this.rewardFragment = ((AllRewardsFragment)getFragmentManager().findFragmentByTag(AllRewardsFragment.TAG));
      } else if (this.baseFragmentClass.equals("TelviliaOffersFragment")) {
        this.offerFragment = ((TelviLiaOffersFragment)getFragmentManager().findFragmentByTag(TelviLiaOffersFragment.TAG));
      }
    }
  }
  
  @Override
  public void onClick(View paramView)
  {
    switch (paramView.getId())
    {
    case R.id.button_offer_save: 
      {
        // An offer already marked saved is not requested again.
        if (this.offerFragment.activeOffer.saved) {
          break;
        }
        // Registers this dialog on the owner before the call starts, so the owner's field points
        // at the open dialog while the call runs.
        this.offerFragment.detailDialog = this;
        this.offerFragment.getCallManager().executeCall(false, new SaveOfferRequest(this.offerFragment.activeOffer.offerId), false);
        break;
      }
    case R.id.button_offer_send: 
      {
        this.offerFragment.detailDialog = this;
        // Same request type as save, built with an extra leading argument and the same offer id.
        this.offerFragment.getCallManager().executeCall(false, new SaveOfferRequest(11, this.offerFragment.activeOffer.offerId), false);
        break;
      }
    case R.id.button_reward_purchase: 
      {
        // The first balance check uses the cost string: a cost of 500 against 320 points gives a
        // shortfall of 180, which replaces "||" in the message.
        if (Integer.valueOf(this.rewardCost).intValue() > TelviLiaStatus.getInstance().points)
        {
          int shortfall = Integer.valueOf(this.rewardCost).intValue() - TelviLiaStatus.getInstance().points;
          String str = ResourceResolver.instance.getTextValue(R.string.alias_buzz_points_detail_not_enough_points).replace("||", String.valueOf(shortfall));
          Snackbar localSnackbar = Snackbar.make(this.detailView, str, Snackbar.LENGTH_LONG);
          // setDuration overrides LENGTH_LONG with a fixed 7000 milliseconds.
          localSnackbar.setDuration(7000);
          localSnackbar.show();
          break;
        }
        AllRewardsFragment localRewardsFragment = this.rewardFragment;
        // The second check uses the owner's active reward value and shows the message through the
        // owner instead of on this dialog.
        if (localRewardsFragment.activeReward.pointsValue > TelviLiaStatus.getInstance().points)
        {
          int shortfall = localRewardsFragment.activeReward.pointsValue - TelviLiaStatus.getInstance().points;
          localRewardsFragment.showSnackbar(ResourceResolver.instance.getTextValue(R.string.alias_buzz_points_detail_not_enough_points).replace("||", String.valueOf(shortfall)));
          break;
        }
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(localRewardsFragment.getActivity());
        localBuilder.setMessage(ResourceResolver.instance.getTextValue(R.string.alias_buzz_points_purchase_reward_confirmation_dialog_message_txt));
        localBuilder.setTitle(ResourceResolver.instance.getTextValue(R.string.alias_buzz_points_purchase_reward_confirmation_dialog_title_txt));
        // Confirming hands the purchase to RewardPurchaseListener with the owner; cancel has no
        // listener and only closes the alert.
        localBuilder.setPositiveButton(ResourceResolver.instance.getTextValue(R.string.alias_global_usermsgbuttonconfirm_txt), new RewardPurchaseListener(localRewardsFragment));
        localBuilder.setNegativeButton(ResourceResolver.instance.getTextValue(R.string.alias_alert_dialog_cancel_txt), null);
        localBuilder.create().show();
        // Assigned once the confirmation is showing, so the owner refers to this dialog from then
        // on.
        localRewardsFragment.progressDialog = this;
        break;
      }
    default: 
      break;
    }
  }
  
  @Override
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    // A non-null bundle means a restore; these keys match onSaveInstanceState and override
    // whatever the constructor or onCreate set.
    if (paramBundle != null)
    {
      this.webContent = paramBundle.getString("com.dortevik.intent.extra.EXTRA_WEB_CONTENT");
      this.titleSelector = paramBundle.getInt("com.dortevik.intent.extra.EXTRA_TITLE_SELECTOR");
      this.buttonSelector = paramBundle.getInt("com.dortevik.intent.extra.EXTRA_BUTTON_SELECTOR");
      this.rewardCost = paramBundle.getString("com.dortevik.intent.extra.EXTRA_REWARD_COST");
      this.baseFragmentClass = paramBundle.getString("com.dortevik.intent.extra.EXTRA_BASE_FRAGMENT_CLASS");
    }
    this.detailView = paramLayoutInflater.inflate(R.layout.buzz_points_detail_dialog_fragment, paramViewGroup);
    this.webView = ((WebView)this.detailView.findViewById(R.id.detail_webview));
    this.sendButton = ((MaterialButton)this.detailView.findViewById(R.id.button_offer_send));
    this.saveButton = ((MaterialButton)this.detailView.findViewById(R.id.button_offer_save));
    this.purchaseButton = ((MaterialButton)this.detailView.findViewById(R.id.button_reward_purchase));
    String localLabel = ResourceResolver.instance.getTextValue(R.string.alias_buzz_points_detail_button_label_offer_send_txt);
    Integer localBackground = Integer.valueOf(ResourceResolver.instance.getColor2(R.string.alias_buzz_points_fullwidthbuttonbackgroundcolor2_txt));
    Integer localTextColor = Integer.valueOf(ResourceResolver.instance.getColor2(R.string.alias_telvilia_fullwidthbuttonlabelcolor2_txt));
    // All three buttons are styled and wired here; setButtonsForMode later decides which ones are
    // visible.
    UiHelper.styleButton(this.sendButton, localLabel, localBackground, localTextColor);
    this.sendButton.setOnClickListener(this);
    localLabel = ResourceResolver.instance.getTextValue(R.string.alias_buzz_points_detail_button_label_offer_save_txt);
    localBackground = Integer.valueOf(ResourceResolver.instance.getColor2(R.string.alias_buzz_points_fullwidthbuttonbackgroundcolor1_txt));
    localTextColor = Integer.valueOf(ResourceResolver.instance.getColor2(R.string.alias_telvilia_fullwidthbuttonlabelcolor1_txt));
    UiHelper.styleButton(this.saveButton, localLabel, localBackground, localTextColor);
    this.saveButton.setOnClickListener(this);
    // The purchase label shows the cost in place of "||".
    localLabel = ResourceResolver.instance.getTextValue(R.string.alias_buzz_points_detail_button_label_reward_purchase_txt).replace("||", this.rewardCost);
    localBackground = Integer.valueOf(ResourceResolver.instance.getColor2(R.string.alias_buzz_points_fullwidthbuttonbackgroundcolor1_txt));
    localTextColor = Integer.valueOf(ResourceResolver.instance.getColor2(R.string.alias_telvilia_fullwidthbuttonlabelcolor1_txt));
    UiHelper.styleButton(this.purchaseButton, localLabel, localBackground, localTextColor);
    this.purchaseButton.setOnClickListener(this);
    // Values other than 0, 1 and 2 leave the window title unchanged.
    switch (this.titleSelector)
    {
    case 0: 
      getDialog().getWindow().setTitle(ResourceResolver.instance.getTextValue(R.string.alias_buzz_points_detail_title_offer_detail_txt));
      break;
    case 1: 
      getDialog().getWindow().setTitle(ResourceResolver.instance.getTextValue(R.string.alias_buzz_points_detail_title_reward_detail_txt));
      break;
    case 2: 
      getDialog().getWindow().setTitle(ResourceResolver.instance.getTextValue(R.string.alias_buzz_points_detail_title_reward_purchased_txt));
      break;
    default: 
      break;
    }
    // Loads the stored HTML string directly as page content, encoded as UTF-8.
    this.webView.loadData(this.webContent, "text/html", "UTF-8");
    setButtonsForMode(this.buttonSelector);
    return this.detailView;
  }
  
  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    // Retaining keeps the owner references and strings across configuration changes.
    setRetainInstance(true);
    // Runs before onCreateView. When there is no offers owner it defaults to the rewards name, and
    // a restored bundle value later replaces it.
    this.baseFragmentClass = this.offerFragment != null ? "TelviliaOffersFragment" : "TelviliaRewardsAllRewardsFragment";
  }
  
  @Override
  public void onDestroyView()
  {
    // Clearing the dismiss message stops the retained dialog's view teardown from dismissing the
    // fragment during a configuration change.
    if ((getDialog() != null) && (getRetainInstance())) {
      getDialog().setDismissMessage(null);
    }
    super.onDestroyView();
  }
  
  @Override
  public void onSaveInstanceState(Bundle paramBundle)
  {
    super.onSaveInstanceState(paramBundle);
    // Every field that onCreateView restores is written here, under the same keys.
    paramBundle.putString("com.dortevik.intent.extra.EXTRA_WEB_CONTENT", this.webContent);
    paramBundle.putString("com.dortevik.intent.extra.EXTRA_REWARD_COST", this.rewardCost);
    paramBundle.putString("com.dortevik.intent.extra.EXTRA_BASE_FRAGMENT_CLASS", this.baseFragmentClass);
    paramBundle.putInt("com.dortevik.intent.extra.EXTRA_TITLE_SELECTOR", this.titleSelector);
    paramBundle.putInt("com.dortevik.intent.extra.EXTRA_BUTTON_SELECTOR", this.buttonSelector);
  }
  
  public void setButtonsForMode(int paramInt)
  {
    // Modes 0 to 2 show exactly one of send, save and purchase, mode 3 hides all three, and any
    // other value leaves the visibility as inflated.
    switch (paramInt)
    {
    case 0: 
      this.sendButton.setVisibility(View.VISIBLE);
      this.saveButton.setVisibility(View.GONE);
      this.purchaseButton.setVisibility(View.GONE);
      return;
    case 1: 
      this.sendButton.setVisibility(View.GONE);
      this.saveButton.setVisibility(View.VISIBLE);
      this.purchaseButton.setVisibility(View.GONE);
      return;
    case 2: 
      this.sendButton.setVisibility(View.GONE);
      this.saveButton.setVisibility(View.GONE);
      this.purchaseButton.setVisibility(View.VISIBLE);
      return;
    case 3: 
      this.sendButton.setVisibility(View.GONE);
      this.saveButton.setVisibility(View.GONE);
      this.purchaseButton.setVisibility(View.GONE);
      return;
    default: 
      return;
    }
  }
}
