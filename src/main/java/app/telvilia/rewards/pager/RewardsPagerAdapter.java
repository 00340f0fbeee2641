/*
 * Builds the pages of a ViewPager for the user's rewards: page 0 lists purchased rewards and any
 * other page lists redeemed ones. The constructor reads both lists from
 * App.sharedInstance.appConfig and wraps each in a RewardListAdapter, which every instantiated
 * page reuses. Titles come from ResourceResolver, with an error title for any position past 1.
 * Pulling a page down sends a LoyaltyDataRequest through the fragment's call manager.
 */
package app.telvilia.rewards.pager;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import java.util.ArrayList;
import java.util.List;

import app.navigation.BaseActivity;
import app.requests.LoyaltyDataRequest;
import app.resources.ResourceResolver;
import app.telvilia.rewards.RewardsFragment;
import rewards.model.RedeemedReward;
import rewards.model.RedemptionReward;

/**
 * The two tabs of the user's rewards: purchased and redeemed. The pages are tagged
 * "purchasedRewardsView" and "redeemedRewardsView"; pulling a page down reloads the loyalty data.
 */
public class RewardsPagerAdapter extends PagerAdapter {

    public final int pageCount;
    public final RewardsFragment fragment;
    public List<RedemptionReward> purchasedRewards;
    public List<RedeemedReward> redeemedRewards;
    public final RewardListAdapter purchasedListAdapter;
    public final RewardListAdapter redeemedListAdapter;

    public RewardsPagerAdapter(int count, RewardsFragment fragment) {
        this.pageCount = count;
        this.fragment = fragment;
        // A null holder leaves null here, and the lines below turn that into an empty list.
        Object purchased = App.sharedInstance.appConfig.reviews == null ? null : App.sharedInstance.appConfig.reviews.value;
        Object redeemed = App.sharedInstance.appConfig.drafts == null ? null : App.sharedInstance.appConfig.drafts.value;
        // Any value that is not a List also yields an empty list. The cast is unchecked, so the
        // element types are not verified here.
        purchasedRewards = purchased instanceof List ? (List<RedemptionReward>) purchased : new ArrayList<>();
        redeemedRewards = redeemed instanceof List ? (List<RedeemedReward>) redeemed : new ArrayList<>();
        // The list adapters copy these lists, so later changes to purchasedRewards or
        // redeemedRewards are not shown.
        purchasedListAdapter = new RewardListAdapter(fragment, purchasedRewards);
        redeemedListAdapter = new RewardListAdapter(fragment, redeemedRewards);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return ResourceResolver.instance.getTextValue(R.string.alias_buzz_points_rewards_purchased_title_txt);
            case 1:
                return ResourceResolver.instance.getTextValue(R.string.alias_buzz_points_rewards_redeemed_title_txt);
            default:
                return ResourceResolver.instance.getTextValue(R.string.alias_global_tab_title_error_txt);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(container.getContext()).inflate(R.layout.buzz_points_rewards_page, container, false);
        // The tag and the adapter chosen below follow the same rule: 0 is purchased, anything else
        // is redeemed.
        page.setTag(position == 0 ? "purchasedRewardsView" : "redeemedRewardsView");
        container.addView(page);

        SwipeRefreshLayout refresh = page.findViewById(R.id.swiperefresh);
        if (fragment.getActivity() instanceof BaseActivity) {
            ((BaseActivity) fragment.getActivity()).applySwipeColors(refresh);
        }
        // The listener only sends the request; unlike the catalogue pager, it does not call
        // setRefreshing itself.
        refresh.setOnRefreshListener(() -> fragment.getCallManager().executeCall(false, new LoyaltyDataRequest(), false));

        ListView list = page.findViewById(R.id.list_buzz_points_rewards);
        list.setDivider(new ColorDrawable(ResourceResolver.instance.getColor2(R.string.alias_global_cellseparatorcolor_txt)));
        // The height is set after the drawable because setDivider takes the drawable's own height.
        list.setDividerHeight(container.getResources().getDimensionPixelSize(R.dimen.divider_height));
        list.setAdapter(position == 0 ? purchasedListAdapter : redeemedListAdapter);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page returned by instantiateItem, which is also the key that
        // isViewFromObject compares by identity.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
