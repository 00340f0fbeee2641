package app.deposits;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dortevik.App;
import com.dortevik.app.deposits.activity.CreateDepositActivity;
import com.dortevik.app.deposits.activity.ReviewDepositActivity;
import com.dortevik.firstunited.R;

import e.f.f.j.account.AccountFeature;
import app.data.feature.FeatureGroup;
import e.f.b.r.transfer.TransferListAdapter;
import app.history.AbstractHistoryFragment;
import app.history.listener.ItemClickListener;
import app.history.listener.PopupMenuCallback;
import app.history.tab.TabEntry;
import app.image.ImageLoader;
import app.model.transaction.Transaction;
import app.navigation.BaseActivity;
import app.navigation.PermissionType;
import app.permissions.PermissionChecker;
import app.requests.RdcListRequest;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * History screen with a single deposit list tab. The list refreshes through RdcListRequest, and a
 * button starts a new deposit.
 */
public class DepositsFragment extends AbstractHistoryFragment
{

    /**
     * Canonical name of this fragment.
     */
    public static final String CLASS_NAME = DepositsFragment.class.getCanonicalName();

    /**
     * Adapter for the deposit list.
     */
    public TransferListAdapter adapter6;

    @Override
    public final String getScreenName()
    {
        return ResourceResolver.instance.getTextValue(R.string.alias_dashboard_screentitledeposits_txt);
    }

    /**
     * True if a refresh has been requested.
     */
    public boolean refreshRequested;

    @Override
    public void initTabs()
    {
        // The adapter starts empty and is filled in onStart or after a successful call. initData
        // hands adapter6 to the tab, so this must run first.
        adapter6 = new TransferListAdapter(new ArrayList<Transaction>());

        adapter6.itemClickListener = new ItemClickListener<Transaction>()
        {
            @Override
            public void onItemClick(List<Transaction> items, final int position)
            {
                // Metric - open deposit
                UiHelper.getLogSink().logEvent(2187);

                // Show this items details
                Intent intent = new Intent(getActivity(), ReviewDepositActivity.class);
                intent.putExtra("com.dortevik.extra.DEPOSIT", items.get(position));
                // All three launches from this screen use request code 103.
                startActivityForResult(intent, 103);
            }
        };

        adapter6.popupCallback = new PopupMenuCallback<Transaction>()
        {
            @Override
            public void onCreatePopupMenu(PopupMenu menu, final List<Transaction> items, final int position)
            {
                // One menu item
                MenuItem item1 = menu.getMenu().add(ResourceResolver.instance.getTextValue(R.string.alias_history_item_action_details_txt));
                item1.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
                {
                    @Override
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        // Metric - select deposit details action
                        UiHelper.getLogSink().logEvent(2187);

                        // Show this items details
                        Intent intent = new Intent(getActivity(), ReviewDepositActivity.class);
                        intent.putExtra("com.dortevik.extra.DEPOSIT", (Serializable) items.get(position));
                        startActivityForResult(intent, 103);

                        return true;
                    }
                });

                // Show the menu
                menu.show();
            }
        };
    }

    @Override
    public void initData()
    {
        // The only tab on this screen, keyed "activity".
        final TabEntry<Transaction> adhoc =
                new TabEntry<Transaction>("activity", adapter6);

        adhoc.refreshListener = new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Setting the flag before issuing the request keeps onStart from issuing another
                // one while this one is pending. It is cleared when a result arrives or on cancel.
                refreshRequested = true;
                getCallManager().executeCall(false, new RdcListRequest(), false);
            }
        };

        tabs.add(adhoc);
    }

    @Override
    public int getButtonLayoutOption()
    {
        return R.string.alias_background_deposits_button_img;
    }

    /**
     * Loads the image, sets the accessibility text and sets the click handler for the new deposit
     * button.
     */
    @Override
    public final void hideImageButton(ImageButton button)
    {
        // Load the  image for the button
        ImageLoader imageLoader = new ImageLoader();
        imageLoader.loadImage(button, R.string.alias_add_new_deposit_button_img);

        // Set the accessibility content
        button.setContentDescription(ResourceResolver.instance.getTextValue(R.string.alias_deposits_largebuttonone_accessibility_txt));

        // Setup the view click listener
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Metric - send a deposit button click
                UiHelper.getLogSink().logEvent(1080);

                final String errorString;

                // Checks run in order: camera hardware, then accounts with the RDC feature, then
                // the runtime camera permission. Each earlier failure shows its own snackbar
                // message.
                if (getActivity().getPackageManager()
                        .hasSystemFeature(PackageManager.FEATURE_CAMERA))
                {
                    if (!App.sharedInstance.appConfig.getByTypeForAll(AccountFeature.RDC).isEmpty())
                    {
                        UiHelper.getLogSink().logEvent(2118);

                        // Ensure we have the right permission to access the camera
                        if (PermissionChecker.checkPermission((BaseActivity) getActivity(), PermissionType.CAMERA, R.id.btn_deposits_new_deposit))
                        {
                            Intent intent = new Intent(getActivity(), CreateDepositActivity.class);
                            startActivityForResult(intent, 103);
                        }
                        // Returns whether or not permission was granted, so the snackbar below is
                        // skipped. errorString is assigned exactly once on each remaining path.
                        return;
                    }

                    errorString = ResourceResolver.instance.getTextValue(R.string.alias_deposit_erroraccounteligibility_txt);
                }
                else
                {
                    errorString = ResourceResolver.instance.getTextValue(R.string.alias_camera_usermsgerrorcameranotfound_txt);
                }

                DepositsFragment.this.showSnackbar(errorString);
            }
        });
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Skipped while a refresh is pending, so coming back to the screen does not stack
        // requests.
        if (!refreshRequested)
        {
            // When the cached deposits are stale, a fresh request is issued. Otherwise the cached transactions
            // are shown only if the list is still empty.
            if (App.sharedInstance.appConfig.accounts.stale)
            {
                // Refresh the deposit list
                refreshRequested = true;
                getCallManager().executeCall(false, new RdcListRequest(), false);
            }
            else if (adapter6.isEmpty() && !App.sharedInstance.appConfig.accounts.stale)
            {
                // Cached deposits should still be current
                adapter6.setItems(App.sharedInstance.appConfig.accounts.value);
            }
        }
    }

    @Override
    public void onCallStartedExtras(final int callId, final int resultCode, Bundle extras)
    {
        super.onCallStartedExtras(callId, resultCode, extras);

        // Stop all refreshing indicators
        stopRefreshing();

        // Only call id 1 is handled. Other ids just stop the refresh indicators.
        switch (callId)
        {
            case 1:

                // Any result ends the pending refresh, so a later onStart may refresh again.
                refreshRequested = false;

                switch (resultCode)
                {
                    // Clearing the flag lets the next onStart refresh again. The list is refilled
                    // from app state only while the cached deposits are not stale.
                    case 200:
                    {
                        // Clear old data and repopulate lists
                        refreshRequested = false;

                        // On first access, list appears empty. Populate it with data from app state
                        if (!App.sharedInstance.appConfig.accounts.stale)
                        {
                            adapter6.setItems(App.sharedInstance.appConfig.accounts.value);
                        }

                        // Forward to the RDC activity
                        forwardToActivity(FeatureGroup.DepositChannel.RDC);

                    }
                    break;

                    // The error text arrives as Intent.EXTRA_TEXT, so extras must be non-null for
                    // this result.
                    case 201:
                    {
                        final String msg = extras.getString(Intent.EXTRA_TEXT);
                        showFatalError(msg);
                    }
                    break;
                }
                break;
        }
    }

    @Override
    public void onCancelled(final int callId)
    {
        switch (callId)
        {
            case 1:
                // Clearing the flag lets a later onStart retry. Without this, no further automatic
                // refresh happens.
                refreshRequested = false;
                break;
        }
    }
}
