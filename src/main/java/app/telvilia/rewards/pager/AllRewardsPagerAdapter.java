/*
 * Builds the pages of a ViewPager, each a pull-to-refresh list of rewards. Page 0 shows
 * allListAdapter, page 1 pendingListAdapter, and every later page redeemedListAdapter. Titles come
 * from ResourceResolver, with an error title for any position past 2. The three list adapters are
 * created once in the constructor and reused each time a page is instantiated. Pulling a page down
 * asks the fragment to load category "ALL" again.
 */
package app.telvilia.rewards.pager;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;

import com.dortevik.firstunited.R;

import java.util.ArrayList;
import java.util.List;

import app.navigation.BaseActivity;
import app.resources.ResourceResolver;
import app.telvilia.rewards.AllRewardsFragment;
import rewards.model.Reward;

/**
 * The three tabs of the reward catalogue: merchant rewards (all), national rewards (pending) and
 * charity rewards (redeemed), in that order. Pulling a page down loads the catalogue again.
 */
public class AllRewardsPagerAdapter extends PagerAdapter {

    public final int pageCount;
    public final AllRewardsFragment fragment;
    public List<Reward> allRewards = new ArrayList<>();
    public List<Reward> pendingRewards = new ArrayList<>();
    public List<Reward> redeemedRewards = new ArrayList<>();
    public final RewardListAdapter allListAdapter;
    public final RewardListAdapter pendingListAdapter;
    public final RewardListAdapter redeemedListAdapter;

    /**
     * Each RewardListAdapter copies the list it is given, so adding to allRewards, pendingRewards
     * or redeemedRewards afterwards does not change the rows shown.
     */
    public AllRewardsPagerAdapter(int count, AllRewardsFragment fragment) {
        this.pageCount = count;
        this.fragment = fragment;
        allListAdapter = new RewardListAdapter(fragment, allRewards);
        pendingListAdapter = new RewardListAdapter(fragment, pendingRewards);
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
                return ResourceResolver.instance.getTextValue(R.string.alias_buzz_points_all_rewards_merchants_title_txt);
            case 1:
                return ResourceResolver.instance.getTextValue(R.string.alias_buzz_points_all_rewards_national_title_txt);
            case 2:
                return ResourceResolver.instance.getTextValue(R.string.alias_buzz_points_all_rewards_charity_title_txt);
            default:
                return ResourceResolver.instance.getTextValue(R.string.alias_global_tab_title_error_txt);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(container.getContext()).inflate(R.layout.buzz_points_rewards_page, container, false);
        // The tag follows the same position rule as the list adapter chosen below: 0 is all, 1 is
        // pending, anything else is redeemed.
        page.setTag(position == 0 ? "allRewardsView" : position == 1 ? "pendingRewardsView" : "redeemedRewardsView");
        container.addView(page);

        SwipeRefreshLayout refresh = page.findViewById(R.id.swiperefresh);
        if (fragment.getActivity() instanceof BaseActivity) {
            ((BaseActivity) fragment.getActivity()).applySwipeColors(refresh);
        }
        refresh.setOnRefreshListener(() -> {
            // The spinner is stopped at once rather than when the load finishes; the fragment then
            // requests the whole catalogue.
            refresh.setRefreshing(false);
            fragment.requestPurchase("ALL");
        });

        ListView list = page.findViewById(R.id.list_buzz_points_rewards);
        list.setDivider(new ColorDrawable(ResourceResolver.instance.getColor2(R.string.alias_global_cellseparatorcolor_txt)));
        // The height is set after the drawable because setDivider takes the drawable's own height.
        list.setDividerHeight(container.getResources().getDimensionPixelSize(R.dimen.divider_height));
        list.setAdapter(position == 0 ? allListAdapter : position == 1 ? pendingListAdapter : redeemedListAdapter);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page view itself is the key object returned by instantiateItem, which
        // isViewFromObject compares by identity.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
