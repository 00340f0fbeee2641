/*
 * Backs a pager of marketing messages, one MessagePage per FeatureGroup in the list. getItem gives
 * each page only the message id in its arguments. The page looks the message up again among
 * MarketingManager.current's loaded messages when it builds its view, so a recreated fragment
 * needs no more than that id. If no message matches, the page shows an empty image that does
 * nothing when tapped.
 */
package core.mobile.ui.marketing.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bumptech.glide.Glide;

import app.core.ui.marketing.adapter.MarketingAdapter;
import app.data.feature.FeatureGroup;
import app.resources.MarketingManager;

import java.util.List;

/**
 * The pages of the "what's new" screen: one {@link MessagePage} per marketing message, showing its
 * image; a tap opens the message's link.
 */
public class MarketingPagerAdapter extends FragmentStatePagerAdapter {

    public final List<FeatureGroup> messages;

    public MarketingPagerAdapter(FragmentManager fm, List<FeatureGroup> messages) {
        // Only the visible page's fragment reaches the resumed state; the others stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.messages = messages;
    }

    @Override
    public int getCount() {
        // messages must not be null; this list and getItem read it on every call.
        return messages.size();
    }

    @Override
    public Fragment getItem(int position) {
        return MessagePage.newInstance(messages.get(position).messageId);
    }

    /** One message page; it finds its message by id among the loaded campaigns. */
    public static class MessagePage extends Fragment {

        public static MessagePage newInstance(int messageId) {
            final MessagePage page = new MessagePage();
            final Bundle args = new Bundle();
            // The same key is read back in findMessage; the two must match.
            args.putInt("com.dortevik.extra.MESSAGE_ID", messageId);
            page.setArguments(args);
            return page;
        }

        /**
         * Linear scan that returns the first message with the id, or null when none has it.
         */
        public FeatureGroup findMessage() {
            final int id = requireArguments().getInt("com.dortevik.extra.MESSAGE_ID");
            for (FeatureGroup message : MarketingManager.current.resourceManager.allMessages()) {
                if (message.messageId == id) return message;
            }
            return null;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final ImageView image = new ImageView(inflater.getContext());
            image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            final FeatureGroup message = findMessage();
            // With no message the image has no picture, no description and no click action.
            if (message != null) {
                image.setContentDescription(message.screenReaderText);
                // Glide.with(this) ties the image load to this fragment's lifecycle.
                Glide.with(this).load(MarketingAdapter.imageUri(message)).into(image);
                image.setOnClickListener(v -> MarketingAdapter.open(v.getContext(), message));
            }
            return image;
        }
    }
}
