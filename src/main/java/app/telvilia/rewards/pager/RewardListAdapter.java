/*
 * Binds a list of rewards to rows showing title, point value and an optional image. A row tap
 * becomes a details request through the fragment's call manager. The adapter keeps its own copy of
 * the items, so it shows the list as it was at construction unless items is replaced.
 */
package app.telvilia.rewards.pager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dortevik.firstunited.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import app.navigation.BaseFragment;
import app.requests.LoyaltyRedemptionDetailsRequest;
import app.requests.LoyaltyRewardDetailsRequest;
import app.resources.ResourceResolver;
import app.telvilia.rewards.AllRewardsFragment;
import rewards.model.Reward;

/**
 * The rows of one rewards tab: image, title and point value. A tap asks for the reward's details:
 * on the catalogue (AllRewardsFragment) the reward details (#4, after making it the active
 * reward), on the user's own rewards the redemption details (#5).
 */
public class RewardListAdapter extends BaseAdapter {

    public final BaseFragment fragment;
    public List<Reward> items;

    public RewardListAdapter(BaseFragment fragment, List<? extends Reward> items) {
        this.fragment = fragment;
        // A null list becomes an empty one, so getCount and getItem never see null.
        this.items = items == null ? new ArrayList<>() : new ArrayList<>(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Reward getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) {
            row = LayoutInflater.from(parent.getContext()).inflate(R.layout.buzz_points_reward_list_item, parent, false);
            // Only freshly inflated rows get the background colour; recycled rows keep the one
            // they already have.
            row.setBackgroundColor(ResourceResolver.instance.getColor2(R.string.alias_global_primarycellbackgroundcolor_txt));
        }
        // Points are grouped by DecimalFormat "#,###", so 12500 becomes "12,500", followed by a
        // space and the unit text.
        final Reward reward = getItem(position);
        ((TextView) row.findViewById(R.id.reward_title)).setText(reward.title);
        ((TextView) row.findViewById(R.id.reward_points)).setText(new DecimalFormat("#,###").format(reward.pointsValue)
                + " " + ResourceResolver.instance.getTextValue(R.string.alias_telvilia_activitypointbalanceunits_txt));
        ImageView image = row.findViewById(R.id.reward_image);
        // Visibility is set in both branches because a recycled row may still carry another
        // reward's state.
        if (reward.imageUri != null && !reward.imageUri.isEmpty()) {
            image.setVisibility(View.VISIBLE);
            Glide.with(parent.getContext()).load(reward.imageUri).into(image);
        } else {
            image.setVisibility(View.GONE);
        }
        // The listener is replaced on each bind so it captures this row's reward. On the
        // catalogue, the reward is stored as activeReward before the details request; on other
        // screens only its rewardId is sent.
        row.setOnClickListener(v -> {
            if (fragment instanceof AllRewardsFragment) {
                ((AllRewardsFragment) fragment).activeReward = reward;
                fragment.getCallManager().executeCall(false, new LoyaltyRewardDetailsRequest(reward), false);
            } else {
                fragment.getCallManager().executeCall(false, new LoyaltyRedemptionDetailsRequest(reward.rewardId), false);
            }
        });
        return row;
    }
}
