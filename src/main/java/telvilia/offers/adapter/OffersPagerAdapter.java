/*
 * Builds the pager's two pages, My Offers at 0 and All Offers at 1. Each page is a pull-to-refresh
 * list tagged so the fragment can find it with findViewWithTag. Both offer lists start empty, and
 * setAllOffers and setMyOffers replace a list and give it a fresh OffersAdapter instead of
 * updating the old one. Pulling My Offers sends a LoyaltyDataRequest, while pulling All Offers
 * restarts the fragment's location lookup.
 */
package telvilia.offers.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import app.navigation.BaseActivity;
import app.requests.LoyaltyDataRequest;
import app.resources.ResourceResolver;
import telvilia.offers.TelviLiaOffersFragment;
import app.core.common.platform.loyalty.model.Offer;

import java.util.ArrayList;
import java.util.List;

public class OffersPagerAdapter extends PagerAdapter
{

    public final int pageCount;
    public SwipeRefreshLayout refreshLayout;
    public List<Offer> allOffers;
    public List<Offer> myOffers;
    public ListView allOffersList;
    public ListView myOffersList;
    public OffersAdapter allOffersAdapter;
    public OffersAdapter myOffersAdapter;
    public final TelviLiaOffersFragment fragment;
    /**
     * Holds the page built by the latest instantiateItem call; only positions 0 and 1 assign it.
     */
    public View currentPage = null;

    public OffersPagerAdapter(int count, final TelviLiaOffersFragment frag)
    {

        super();

        pageCount = count;
        fragment = frag;

        /* Init offers lists */
        allOffers = new ArrayList<Offer>();
        // Both lists start empty, so either adapter reports zero rows until the fragment supplies
        // data.
        myOffers = new ArrayList<Offer>();

        allOffersAdapter = new OffersAdapter(fragment, allOffers);
        myOffersAdapter = new OffersAdapter(fragment, myOffers);
    }

    @Override
    public int getCount()
    {

        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {

        switch (position)
        {

            case 0:
                return ResourceResolver.instance
                        .getTextValue(R.string.alias_buzz_points_offers_my_offers_title);

            case 1:
                return ResourceResolver.instance
                        .getTextValue(R.string.alias_buzz_points_offers_all_offers_title);

            // Positions other than 0 and 1 get the generic error title.
            default:
                return ResourceResolver.instance.getTextValue(R.string.alias_global_tab_title_error_txt);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {

        /* Inflate the correct layout */
        LayoutInflater inflater = (LayoutInflater) container
                .getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        /* Set tag for subviews based on position */
        switch (position)
        {

            case 0:
                currentPage = inflater
                        .inflate(R.layout.buzz_points_my_offers, container, false);
                currentPage.setTag("myOffersView");

                break;

            case 1:
                currentPage = inflater
                        .inflate(R.layout.buzz_points_all_offers, container, false);
                currentPage.setTag("allOffersView");

                break;

            default:
                break;
        }

        if (currentPage != null)
        {
            container.addView(currentPage);
        }

        // Reassigned for each page, so this field holds only the latest layout. Both pages use the
        // same swiperefresh id, which is why the fragment finds the page by tag first.
        refreshLayout = (SwipeRefreshLayout) currentPage.findViewById(R.id.swiperefresh);

        ((BaseActivity) fragment.getActivity()).applySwipeColors(refreshLayout);

        /* Setup Each Sub View for Differences */
        if (position == 0)
        {
            // Pulling My Offers sends a LoyaltyDataRequest through the fragment's call manager.
            refreshLayout.setOnRefreshListener(() -> fragment.getCallManager().executeCall(false,
                    new LoyaltyDataRequest(), false));

            myOffersList =
                    (ListView) currentPage.findViewById(R.id.list_buzz_points_my_offers);

            myOffersList.setDivider(new ColorDrawable(ResourceResolver.instance
                    .getColor2(R.string.alias_global_cellseparatorcolor_txt)));

            myOffersList.setDividerHeight(container.getResources()
                    .getDimensionPixelSize(R.dimen.divider_height));

            myOffersList.setAdapter(myOffersAdapter);
            /* Get My Offers List */
            // Reads the cached saved offers when the page is created. setMyOffers needs
            // myOffersList, which is assigned just above.
            setMyOffers(App.sharedInstance.appConfig.bookings.value);

        }
        else if (position == 1)
        {

            /* Setup the 'All Offers' Tab */
            refreshLayout.setOnRefreshListener(() -> fragment.loadLocation());

            // No data is loaded here; the list stays empty until an offers result reaches
            // setAllOffers. Pulling this page calls loadLocation, which can lead to a new offers
            // request.
            allOffersList =
                    (ListView) currentPage.findViewById(R.id.list_buzz_points_all_offers);

            allOffersList.setDivider(new ColorDrawable(ResourceResolver.instance
                    .getColor2(R.string.alias_global_cellseparatorcolor_txt)));

            allOffersList.setDividerHeight(container.getResources()
                    .getDimensionPixelSize(R.dimen.divider_height));

            allOffersList.setAdapter(allOffersAdapter);
        }

        return currentPage;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {

        // The list and adapter fields still point at the removed page's views until the page is
        // built again.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {

        // instantiateItem returns the page view itself as its key, so a reference check is enough.
        return object == view;
    }

    /**
     * Stores the given list reference without copying it and binds a new adapter, so the list
     * redraws from scratch. This needs allOffersList, which exists only after page 1 is built. The
     * fragment also passes the current list back just to redraw it.
     */
    public void setAllOffers(List<Offer> offers)
    {

        allOffers = offers;
        allOffersAdapter = new OffersAdapter(fragment, allOffers);
        allOffersList.setAdapter(allOffersAdapter);
    }

    /**
     * Same replacement as setAllOffers for page 0; it needs myOffersList, which exists only after
     * page 0 is built.
     */
    public void setMyOffers(List<Offer> offers)
    {

        myOffers = offers;
        myOffersAdapter = new OffersAdapter(fragment, myOffers);
        myOffersList.setAdapter(myOffersAdapter);
    }

}
