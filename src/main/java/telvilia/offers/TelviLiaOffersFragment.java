/*
 * Shows saved and available offers in a two-page pager and keeps the pages in step with location
 * lookups and call results. onCreate retains the instance, starts a LocationTask and builds the
 * OffersPagerAdapter, which onViewCreated then binds to the pager and tab strip. When the task
 * ends, onLocationResult either sends a LoyaltyOffersRequest for the found location or stops both
 * spinners and shows a dialog whose button retries. onCallStartedExtras branches on request and
 * result codes to fill or edit the two lists. It relies on activeOffer and offerTabIndex, which a
 * row tap sets just before it sends a request.
 */
package telvilia.offers;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.telvilia.detail.DetailDialogFragment;
import app.navigation.BaseFragment;
import app.requests.LoyaltyOffersRequest;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;
import telvilia.offers.adapter.OffersPagerAdapter;

import com.dortevik.App;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.SlidingTabLayout;

import app.core.common.platform.loyalty.model.AllOffers;
import app.core.common.platform.loyalty.model.Offer;
import app.location.CurrentLocationTask;

import java.util.List;

public class TelviLiaOffersFragment extends BaseFragment implements LocationReadyListener {

   public static final String TAG = TelviLiaOffersFragment.class.getCanonicalName();
   public SlidingTabLayout tabLayout;
   public ViewPager viewPager;
   public OffersPagerAdapter pagerAdapter;
   public DetailDialogFragment detailDialog;
   /**
    * Set by a row tap to 0 for a saved offer and 1 otherwise, which matches the pager's page
    * order, then passed to the detail dialog when offer details arrive.
    */
   public int offerTabIndex;
   /**
    * onCreateView resets this to 0 each time the view is built, and the value is handed to the
    * detail dialog with the offer details.
    */
   public int detailOfferPosition;
   /**
    * The offer that the last row or save-icon tap targeted; the save and unsave branches of
    * onCallStartedExtras match list entries against its id.
    */
   public Offer activeOffer;
   public AllOffers allOffers;
   /**
    * The task most recently started by loadLocation; onLocationResult reads its location field and
    * onDestroy cancels it if it is still running.
    */
   public CurrentLocationTask locationTask;

   /**
    * Scans the list in order and returns the first index whose offer id equals the given id, or -1
    * when none matches or the list is empty. For ids [a, b, c] and id b it returns 1. Matching by
    * id rather than by reference finds the list's own entry even when activeOffer is a different
    * object.
    */
   public int indexOfOffer(List<Offer> offers, String id) {

      for (int i = 0; i < offers.size(); i++) {

         if (offers.get(i).id.equals(id)) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Static, so it holds no hidden reference to the fragment, only the listener it is given.
    * onPostExecute runs on the main thread under the AsyncTask contract, so the callback may touch
    * views.
    */
   public static class LocationTask extends CurrentLocationTask<Location> {

      public LocationReadyListener listener;

      @Override
      public void onPreExecute() {
         super.onPreExecute();
      }

      @Override
      public void onPostExecute(Location result) {
         // The listener runs only after handleLocation has processed the result, because
         // onLocationResult reads locationTask.location rather than this parameter.
         super.handleLocation(result);
         listener.onLocationResult();
      }

      public LocationTask(Activity activity,
                          LocationReadyListener callback) {
         super(activity);
         listener = callback;
      }
   }

   @Override
   public void onLocationResult() {

      /* Check if locations is accessible */
      if (locationTask.location != null) {
         // With a location, offers near it are requested. The answer reaches onCallStartedExtras,
         // which also stops the spinners.
         getCallManager().executeCall(false, new LoyaltyOffersRequest(locationTask.location), false);
      } else {

         /* Stop spinners */
         if (viewPager != null) {
            ((SwipeRefreshLayout) viewPager.findViewWithTag("myOffersView")
                    .findViewById(R.id.swiperefresh)).setRefreshing(false);

            ((SwipeRefreshLayout) viewPager.findViewWithTag("allOffersView")
                    .findViewById(R.id.swiperefresh)).setRefreshing(false);
         }

         /* Build alert dialog */
         final String title = ResourceResolver.instance.getTextValue(
                 R.string.alias_buzz_points_no_location_message_title_txt     );

         // No request is sent on this path, so nothing else would stop the spinners. That is why
         // both are stopped here. The viewPager check covers a result that arrives before
         // onViewCreated has run.
         final String message = ResourceResolver.instance.getTextValue(
                 R.string.alias_buzz_points_no_location_message_txt);

         AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
         dialog.setTitle(title);
         dialog.setMessage(message);
         // Acknowledging repeats the same forwardErrorCode and loadLocation pair that onCreate
         // runs, so the lookup starts again; another failure brings this dialog back.
         dialog.setPositiveButton(ResourceResolver.instance.getTextValue(
                 R.string.alias_global_usermsgbuttonacknowledge_txt), (dialogInterface, which) -> {
            forwardErrorCode(104);
            loadLocation();
         });

         dialog.create().show();
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

      /* Restore active offer */
      if (savedInstanceState != null) {

         // Replaces the field only when a saved Bundle exists; with a null Bundle any retained
         // value stays. The restored offer is a deserialized copy, not an entry of either list.
         activeOffer = (Offer) savedInstanceState.getSerializable("com.dortevik.intent.extra.EXTRA_ACTIVE_OFFER");
      }

      View view = inflater.inflate(R.layout.buzz_points_offers, container,
              false);
      UiHelper.setupActionBar(getActivity(), ResourceResolver.instance.getTextValue(
              R.string.alias_dashboard_screen_title_buzz_point_offers_txt), true);
      detailOfferPosition = 0;

      return view;
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {

      /* Setup Tab Layout */
      viewPager = (ViewPager) view.findViewById(R.id.viewpager);
      // pagerAdapter is created in onCreate, which runs before this method, so it is not null
      // here. Binding it makes the pager instantiate the pages that the code below and the call
      // handlers look up by tag.
      viewPager.setAdapter(pagerAdapter);

      /* Set Tab Structure for Mode */
      tabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
      tabLayout.setSelectedIndicatorColors(ResourceResolver.instance
              .getColor2(R.string.alias_telvilia_tabbartintcolorselected_txt));
      tabLayout.setBackgroundColor(ResourceResolver.instance
              .getColor2(R.string.alias_global_tabbarbackgroundcolor_txt));
      tabLayout.setDividerColors(ResourceResolver.instance
              .getColor2(R.string.alias_telvilia_tabbartintcolor_txt));
      // Linking the tab strip to the pager takes the tab titles from the adapter's getPageTitle.
      tabLayout.setViewPager(viewPager);
   }

   /**
    * Every call result first stops both spinners, whatever its codes are. The lookups by tag need
    * both pages attached to the pager; with only two pages, the pager's default offscreen limit of
    * one keeps both attached.
    */
   @Override
   public void onCallStartedExtras(int requestCode, int resultCode, Bundle extras) {

      ((SwipeRefreshLayout) viewPager.findViewWithTag("myOffersView")
              .findViewById(R.id.swiperefresh)).setRefreshing(false);

      ((SwipeRefreshLayout) viewPager.findViewWithTag("allOffersView")
              .findViewById(R.id.swiperefresh)).setRefreshing(false);

      checkSessionTimeout();

      super.onCallStartedExtras(requestCode, resultCode, extras);

      switch (requestCode) {

         case 2:

            switch (resultCode) {

               // Reloads My Offers from the same cached bookings value that the pager reads when
               // it first builds that page.
               case 200:
                  ((OffersPagerAdapter) viewPager.getAdapter()).setMyOffers(App.sharedInstance.appConfig.bookings.value);
                  break;

               case 201:
                  // Each 201 branch handles failure the same way, showing the text under
                  // Intent.EXTRA_TEXT in a fatal error.
                  String errorMessage = extras.getString(Intent.EXTRA_TEXT);
                  showFatalError(errorMessage);
                  break;
            }

            break;

         case 9:

            switch (resultCode) {

               case 200:

                  // The field keeps the whole response, and after setAllOffers the adapter's
                  // allOffers is the same list object as allOffers.offers, not a copy.
                  allOffers = (AllOffers) extras.getSerializable("com.dortevik.intent.extra.BUZZ_POINTS_ALL_OFFERS");
                  ((OffersPagerAdapter) viewPager.getAdapter()).setAllOffers(allOffers.offers);

                  break;

               case 201:

                  String errorMessage = extras.getString(Intent.EXTRA_TEXT);
                  showFatalError(errorMessage);

                  break;
            }

            break;

         case 8:

            switch (resultCode) {

               case 200:

                  String offerJSON = extras.getString("com.dortevik.intent.extra.BUZZ_POINTS_OFFER_DETAILS");
                  // The detail dialog gets the raw offer JSON along with the tab index and
                  // position set before the details request was sent.
                  new DetailDialogFragment(TelviLiaOffersFragment.this, offerJSON, detailOfferPosition, offerTabIndex)
                          .show(getActivity().getSupportFragmentManager(),
                                    "buzz_points_offers_detail_dialog");

                  break;

               case 201:

                  String errorMessage = extras.getString(Intent.EXTRA_TEXT);
                  showFatalError(errorMessage);

                  break;
            }

            break;

         case 10:

            switch(resultCode) {

               case 200:

                  // Tapping a row's save icon sets detailDialog to null before its request, so
                  // this branch must also handle a save sent from the list.
                  if (detailDialog != null) {
                     detailDialog.setButtonsForMode(0);
                  }
                  // Re-setting the all-offers list redraws its row with the saved icon. After
                  // restore activeOffer is a deserialized copy, so the matching list entry is used.
                  List<Offer> shownOffers = ((OffersPagerAdapter) viewPager.getAdapter()).allOffers;
                  int shownIndex = indexOfOffer(shownOffers, activeOffer.id);
                  if (shownIndex >= 0) {
                     activeOffer = shownOffers.get(shownIndex);
                  }
                  // The flag is set on the list's own entry when one matches, so passing the same
                  // list back to setAllOffers rebuilds the adapter and redraws that row with the
                  // saved icon.
                  activeOffer.saved = true;
                  ((OffersPagerAdapter) viewPager.getAdapter()).setAllOffers(
                                                ((OffersPagerAdapter) viewPager.getAdapter())
                                                .allOffers);
                  List<Offer> savedOffers = ((OffersPagerAdapter) viewPager.getAdapter()).myOffers;
                  // The same Offer object is now held by both lists. If no all-offers entry
                  // matched, the restored copy is added instead.
                  savedOffers.add(activeOffer);
                  ((OffersPagerAdapter) viewPager.getAdapter()).setMyOffers(savedOffers);

                  break;

               case 201:

                  String errorMessage = extras.getString(Intent.EXTRA_TEXT);
                  showFatalError(errorMessage);

                  break;
            }

            break;

         case 11:

            switch (resultCode) {

               case 200:

                  // This branch expects the detail dialog to be open and closes it before showing
                  // the confirmation alert.
                  detailDialog.getDialog().dismiss();
                  showAlert(ResourceResolver.instance.getTextValue(
                          R.string.alias_buzz_points_detail_offer_sent_title_txt),
                          ResourceResolver.instance.getTextValue(
                                  R.string.alias_buzz_points_detail_offer_sent_message_txt));

                  List<Offer> shownOffers = ((OffersPagerAdapter) viewPager.getAdapter()).allOffers;
                  int shownIndex = indexOfOffer(shownOffers, activeOffer.id);

                  if (shownIndex >= 0) {

                     // Clears the flag on the matching All Offers entry and rebuilds that page so
                     // its row shows the unsaved icon.
                     shownOffers.get(shownIndex).saved = false;
                     ((OffersPagerAdapter) viewPager.getAdapter()).setAllOffers(shownOffers);
                  }

                  List<Offer> savedOffers = ((OffersPagerAdapter) viewPager.getAdapter()).myOffers;
                  int savedIndex = indexOfOffer(savedOffers, activeOffer.id);

                  if (savedIndex >= 0) {

                     // The flag is cleared before removal because this object may be the same one
                     // shown in All Offers. With all = [A, B], my = [B] and an active id of B, All
                     // Offers keeps [A, B] with B unsaved and My Offers becomes empty.
                     savedOffers.get(savedIndex).saved = false;
                     savedOffers.remove(savedIndex);
                     ((OffersPagerAdapter) viewPager.getAdapter()).setMyOffers(savedOffers);
                  }

                  break;

               case 201:

                  String errorMessage = extras.getString(Intent.EXTRA_TEXT);
                  showFatalError(errorMessage);

                  break;
            }

            break;

         // The offers adapter passes 212 to SaveOfferRequest when the icon of an already saved
         // offer is tapped. The handling matches the branch above without dismissing a dialog or
         // showing an alert.
         case 212:

            switch (resultCode) {

               case 200:

                  List<Offer> shownOffers = ((OffersPagerAdapter)viewPager.getAdapter()).allOffers;
                  int shownIndex = indexOfOffer(shownOffers, activeOffer.id);

                  if (shownIndex >= 0) {

                     shownOffers.get(shownIndex).saved = false;
                     ((OffersPagerAdapter) viewPager.getAdapter()).setAllOffers(shownOffers);
                  }

                  List<Offer> savedOffers = ((OffersPagerAdapter) viewPager.getAdapter()).myOffers;
                  int savedIndex = indexOfOffer(savedOffers, activeOffer.id);

                  if (savedIndex >= 0) {

                     savedOffers.get(savedIndex).saved = false;
                     savedOffers.remove(savedIndex);
                     ((OffersPagerAdapter) viewPager.getAdapter()).setMyOffers(savedOffers);
                  }

                  break;

               case 201:

                  String errorMessage = extras.getString(Intent.EXTRA_TEXT);
                  showFatalError(errorMessage);

                  break;
            }

            break;
      }
   }


   /**
    * The default handling runs only when neither list shows its pull-to-refresh spinner. Both
    * pages must be attached, since each lookup uses the result of findViewWithTag directly.
    */
   @Override
   public void onCallStarted(int requestCode, int resultCode) {

      /* Skip the default handling while either list is refreshing */
      if (!((SwipeRefreshLayout) viewPager.findViewWithTag("myOffersView")
              .findViewById(R.id.swiperefresh)).isRefreshing()

              && !((SwipeRefreshLayout) viewPager.findViewWithTag("allOffersView")
              .findViewById(R.id.swiperefresh)).isRefreshing()
              ) {

         super.onCallStarted(requestCode, resultCode);
      }
   }

   /*
    * Attempt to get location for loyalty offers request
    */
   public void loadLocation() {

      // Each call starts a new task and replaces the field without cancelling an earlier one. The
      // timeout comes from resources and is passed as the execute parameter, and the cast is
      // needed because execute returns the AsyncTask type. It is called from onCreate, the
      // no-location dialog and the All Offers pull-to-refresh.
      locationTask =
              (LocationTask) new LocationTask(getActivity(), this)
                      .execute(getResources().getInteger(R.integer.location_timeout_millis));
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {

      super.onCreate(savedInstanceState);
      // A retained fragment is not created again on a configuration change, so the lookup and the
      // adapter below survive rotation. The view methods still run again and bind the existing
      // adapter to the new pager.
      setRetainInstance(true);
      forwardErrorCode(104);
      loadLocation();

      // Two pages, matching the positions 0 and 1 that the pager adapter builds and titles.
      pagerAdapter = new OffersPagerAdapter(2, this);
   }

   @Override
   public void onDestroy() {

      super.onDestroy();

      // Only a running task is cancelled, with interruption. Under the AsyncTask contract a
      // cancelled task calls onCancelled instead of onPostExecute, so the listener is not notified
      // after destruction.
      if (locationTask != null && locationTask.getStatus().equals(
              AsyncTask.Status.RUNNING)) {

         locationTask.cancel(true);
      }
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {

      // putSerializable takes a Serializable, so Offer must implement it. onCreateView reads the
      // value back under the same key.
      super.onSaveInstanceState(outState);

      /* Save active offer */
      outState.putSerializable("com.dortevik.intent.extra.EXTRA_ACTIVE_OFFER", activeOffer);
   }
}
