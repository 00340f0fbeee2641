package com.dortevik.app.marketingmessage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.button.MaterialButton;
import com.dortevik.App;
import com.dortevik.firstunited.R;
import com.viewpagerindicator.CirclePageIndicator;

import app.data.feature.FeatureGroup;
import app.ui.util.UiHelper;
import app.sami.calls.CallManagerFragment;
import app.requests.CloseCampaignMessageRequest;
import app.requests.UpdateCampaignMessageViewRequest;
import app.resources.MarketingManager;
import app.resources.ResourceResolver;
import app.navigation.BaseActivity;
import core.mobile.ui.marketing.adapter.MarketingPagerAdapter;
import core.mobile.ui.marketing.animation.PageTransformer;

import java.util.List;

/**
 * Activity that presents the full screen interface for marketing messages
 */
public class MarketingMessagesActivity extends BaseActivity {

    /**
     * Pager for the marketing messages
     */
    public ViewPager pager;

    /**
     * Don't show again checkbox
     */
    public CheckBox hideCheckBox;

    /**
     * Adapter for rendering our list of marketing messages
     */
    public MarketingPagerAdapter adapter;

    /**
     * Marketing messages to show
     */
    public List<FeatureGroup> messages;

    /**
     * Close button
     */
    public MaterialButton closeButton;

    /**
     * Finished button
     */
    public MaterialButton finishedButton;

    /**
     * Creates an intent for this activity
     *
     * @param readableIntent <code>FeatureGroup.DepositChannel</code> this messages will be shows in
     * @param checkReadable  check if messages is viewed
     *
     * @return an intent that launches this activity, or null when there are no messages to show
     */
    public static Intent createIntent(MarketingManager marketingManager, FeatureGroup.DepositChannel readableIntent, boolean checkReadable) {

        // Returns null when the channel has no messages, so callers must check the result before
        // starting the activity.
        if (marketingManager.messageStore.getMessages(readableIntent, checkReadable).isEmpty()) {
            return null;
        }
        else {
            // SINGLE_TOP reuses an instance already on top instead of stacking another. Both
            // extras are read back in onAfterCreate under the same keys.
            return new Intent(App.instance.getApplicationContext(), MarketingMessagesActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("com.dortevik.intent.extra.FEATURE",
                                                                                                                                                  readableIntent).putExtra("com.dortevik.intent.extra.CHECK_READABILITY",
                                                                                                                                                                           checkReadable);

        }

    }

    @Override
    public void onAfterCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_show_marketing_messages);
        pager = findViewById(R.id.pager);
        hideCheckBox = findViewById(R.id.hide);
        finishedButton = findViewById(R.id.btn_finished);
        closeButton = findViewById(R.id.btn_close);
        ResourceResolver resolver = ResourceResolver.instance;
        FeatureGroup.DepositChannel readableFeature = (FeatureGroup.DepositChannel) this.getIntent().getSerializableExtra("com.dortevik.intent.extra.FEATURE");
        // A missing extra defaults to checking readability.
        boolean checkReadable = this.getIntent().getBooleanExtra("com.dortevik.intent.extra.CHECK_READABILITY", true);

        // The store is checked again at launch because messages.get(0) below needs at least one
        // message. Without resources or messages the activity closes itself instead.
        if (resolver.resources != null && !resolver.resources.messageStore.getMessages(readableFeature, checkReadable).isEmpty()) {
            UiHelper.setWindowBackground(this, R.string.alias_whatsnew_background_img);

            messages = resolver.resources.messageStore.getMessages(readableFeature, checkReadable);

            //Create our pager adapter
            adapter = new MarketingPagerAdapter(getSupportFragmentManager(), messages);
            pager.setAdapter(adapter);
            pager.setPageTransformer(false, new PageTransformer());

            ViewGroup indicatorContainer = (ViewGroup) findViewById(R.id.viewPagerIndicator);

            hideCheckBox.setText(resolver.getTextValue(R.string.alias_global_labeldontshowagain_txt));
            hideCheckBox.setTextColor(resolver.getColor2(R.string.alias_whatsnew_labeltextcolor_txt));
            hideCheckBox.setChecked(false);

            FeatureGroup firstReadableMarketingMessage = messages.get(0);

            // Only the first message's closable flag decides whether the checkbox shows, yet checking
            // it marks every closable message on close. showFinishedButton and showCloseButton read this
            // visibility, so it must be set before they are called below.
            if (firstReadableMarketingMessage.closable) {
                hideCheckBox.setVisibility(View.VISIBLE);
            }
            else {
                hideCheckBox.setVisibility(View.GONE);
            }

            // With a single message there is no indicator, and Finished shows straight away
            // because the first page is also the last.
            if (adapter.getCount() > 1) {
                //We have two + messages put an indicator
                CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
                indicator.setViewPager(pager);
                indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        //Increment the view counter of the selected message
                        messages.get(position).viewCount += 1;
                        //Show the relevant button when we change positions
                        if (position == messages.size() - 1) {
                            // Finished appears only on the last page, e.g. position 2 of 3
                            // messages. Swiping back to an earlier page brings Close back.
                            showFinishedButton();
                        }
                        else {
                            showCloseButton();
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        //Purposefully empty
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        //Purposefully empty
                    }
                });
                //Initial close button state
                showCloseButton();
            }
            else {
                indicatorContainer.setVisibility(View.GONE);
                showFinishedButton();
            }

            //Increment the view counter of the first message
            firstReadableMarketingMessage.viewCount += 1;

            //Setup our close button actions
            closeButton.setText(resolver.getTextValue(R.string.alias_marketing_messages_button_close_txt));
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both buttons go through onBackPressed, so the hide and counter requests run
                    // however the screen is closed.
                    MarketingMessagesActivity.this.onBackPressed();
                }
            });

            finishedButton.setText(resolver.getTextValue(R.string.alias_marketing_messages_button_got_it_txt));
            finishedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MarketingMessagesActivity.this.onBackPressed();
                }
            });

        }
        else {
            this.finish();
        }

    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed() finishes the activity but does not return from this method, so the
        // service calls and the resets below still run after it.
        super.onBackPressed();

        //Update our no view service call (Was hide marketing message checked?)
        if (this.hideCheckBox.isChecked()) {
            for (FeatureGroup message : messages) {
                if (!message.closable) {
                    continue;
                }
                message.doNotShowAgain = true;
                message.action = FeatureGroup.MessageAction.DO_NOT_SHOW_AGAIN;
            }
            // The DO_NOT_SHOW_AGAIN action is overwritten with UPDATE_COUNTERS in the next loop,
            // so this request has to be built here, while every closable message still carries it.
            new CallManagerFragment().executeCall(false, new CloseCampaignMessageRequest(messages.toString()), false);
        }

        //Update our view counters
        for (FeatureGroup message : messages) {
            message.action = FeatureGroup.MessageAction.UPDATE_COUNTERS;
        }
        // The counters sent here were built up in memory. For example, the first message's
        // viewCount gets +1 on each create. They are zeroed just after, so the same views are not
        // sent again.
        new CallManagerFragment().executeCall(false, new UpdateCampaignMessageViewRequest(messages.toString()), false);
        //Clean up
        for (FeatureGroup message : messages) {
            // Both requests are built by now, so the action goes back to DEFAULT.
            message.action = FeatureGroup.MessageAction.DEFAULT;
        }
        for (FeatureGroup message : messages) {
            message.viewCount = 0;
            message.clickCount = 0;
        }
        for (FeatureGroup message : messages) {
            // Marked viewed only after the counters have been sent.
            message.viewed = true;
        }

    }

    /**
     * Shows the got it button and hides close button
     */
    public final void showFinishedButton() {
        //If we can hide show it else don't
        if (hideCheckBox.getVisibility() == View.VISIBLE) {
            // While the checkbox is shown, the right spacer stays visible beside Finished;
            // otherwise both spacers are hidden.
            findViewById(R.id.spacer_center_left).setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);

            findViewById(R.id.spacer_center_right).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.spacer_center_left).setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
            findViewById(R.id.spacer_center_right).setVisibility(View.GONE);

        }

        finishedButton.setVisibility(View.VISIBLE);

    }

    /**
     * Shows the close button and hides got it button
     */
    public final void showCloseButton() {
        //If we can hide show it else don't
        if (hideCheckBox.getVisibility() == View.VISIBLE) {
            // Mirror of showFinishedButton: the left spacer goes with Close only while the
            // checkbox is shown.
            findViewById(R.id.spacer_center_right).setVisibility(View.GONE);
            finishedButton.setVisibility(View.GONE);
            findViewById(R.id.spacer_center_left).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.spacer_center_right).setVisibility(View.GONE);
            finishedButton.setVisibility(View.GONE);
            findViewById(R.id.spacer_center_left).setVisibility(View.GONE);
        }
        closeButton.setVisibility(View.VISIBLE);

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
        // The key must match the one written in onSaveInstanceState, so the user returns to the
        // same page after recreation.
        pager.setCurrentItem(savedInstanceState.getInt("com.dortevik.intent.extra.ITEM_ID"));

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        outState.putInt("com.dortevik.intent.extra.ITEM_ID", pager.getCurrentItem());

    }

}
