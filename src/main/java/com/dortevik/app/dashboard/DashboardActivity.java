/*
 * Hosts the dashboard screen: an accounts fragment in the content frame plus a left navigation
 * drawer with a ranked menu, a last-login header and a swipeable marketing carousel. onAfterCreate
 * sets the layout, registers this activity as a weak listener on the shared app-config mutex, and
 * on a fresh start adds the accounts fragment and forwards to any activity or fragment named in
 * the launching intent. onPostCreate then finds the drawer views, wires the toggle and locks the
 * drawer closed unless the intent marks this as the initial activity. setupSidebar fills the
 * drawer only when it is not locked closed, value changes from the mutex refresh the menu adapter,
 * and four account and history fields survive recreation through the saved-state bundle.
 */
package com.dortevik.app.dashboard;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.App;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.CustomDrawerLayout;

import androidx.recyclerview.widget.PagerSnapHelper;

import app.data.feature.FeatureGroup;
import app.data.telvilia.TelviLiaStatus;
import app.ui.util.UiHelper;
import app.shortcut.RankedItem;
import app.image.ImageLoader;
import app.requests.LoyaltyLogin;
import app.resources.ResourceResolver;
import app.accounts.details.AccountDetailsFragment;
import app.navigation.BaseActivity;
import app.navigation.SpringboardClickListener;
import app.memory.MemoryUtils;
import app.core.ui.marketing.adapter.MarketingAdapter;
import app.core.ui.sidebar.menu.SidebarItems;
import app.sidebar.menu.SidebarMenuAdapter;
import app.value.ValueListener;
import app.crash.CrashReporter;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public class DashboardActivity extends BaseActivity implements ValueListener {

    /**
     * The nav drawer.
     */
    public CustomDrawerLayout drawerLayout;


    /**
     * The drawer toggle
     **/
    public ActionBarDrawerToggle drawerToggle;


    /**
     * The left side.
     */
    public ViewGroup leftDrawer;

    /**
     * The container for the dashboard menu area
     */
    public ViewGroup menuContainer;

    /**
     * The view binder
     */
    public final ImageLoader viewBinder = new ImageLoader();

    /**
     * The header image view
     */
    public ImageView headerImage;

    /**
     * The last login view
     */
    public TextView lastLoginText;

    /**
     * The menu list adapter.
     */
    public SidebarMenuAdapter adapter;
    
    /**
     * The menu list.
     */
    public ListView menuList;
    
    /**
     * Customer Number currently in use by Accounts
     */
    public String accountCustNumber;

    /**
     * SAMI account call is pending, restored on orientation change
     */
    public boolean samiAccountCallPending;

    /**
     * Sami account number for history
     */
    public String historyAcctNumber;

    /**
     * SAMI history call is pending, restored on orientation change
     */
    public boolean samiHistoryCallPending;

    /**
     * Fills the sidebar header and menu unless the drawer is locked closed.
     */
    @Override
    public void setupSidebar() {
        // The null check covers layouts without a drawer, where onPostCreate returns early and
        // leaves leftDrawer, headerImage, lastLoginText, menuList and menuContainer unset; a
        // drawer locked closed by onPostCreate is also skipped, so none of those views are
        // touched.
        if (drawerLayout != null && drawerLayout.getDrawerLockMode(leftDrawer) != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
            ResourceResolver resources = ResourceResolver.instance;
            viewBinder.load(leftDrawer, R.string.alias_sidebar_background_img, null);
            // Clears any click listener on the header image, so tapping the header does nothing.
            headerImage.setOnClickListener(null);
            viewBinder.load(headerImage, R.string.alias_sidebar_menusectionheaderbackground_img, null);

            // Header text and its content description
            String lastLogin = resources.getString(R.string.alias_sidebar_lastlogin_txt) + " " + resources.config.lastLoginDate;
            // Screen readers hear the organization name before the last-login text when one is
            // set, e.g. "Acme. Last login 3/4"; otherwise only the last-login text.
            String description = resources.profile.organizationName != null ? resources.profile.organizationName + ". " + lastLogin : lastLogin;
            headerImage.setContentDescription(description);
            lastLoginText.setText(lastLogin);
            lastLoginText.setTextColor(resources.getColor(R.string.alias_sidebar_last_login_color_txt));

            // Align the last login text
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lastLoginText.getLayoutParams();
            // The configured value picks the horizontal placement: 0 aligns left, 1 centres in the
            // parent, 2 aligns right; any other value throws, so a bad configuration fails while
            // the sidebar is being built.
            int alignment = resources.getInt(R.string.alias_sidebar_lastloginalignment_txt);
            int rule;
            switch (alignment) {
                case 0:
                    rule = RelativeLayout.ALIGN_PARENT_LEFT;
                    break;
                case 1:
                    rule = RelativeLayout.CENTER_IN_PARENT;
                    break;
                case 2:
                    rule = RelativeLayout.ALIGN_PARENT_RIGHT;
                    break;
                default:
                    throw new RuntimeException("Invalid value for last login alignment!");
            }
            // addRule only adds to the rules already on these layout params.
            layoutParams.addRule(rule, RelativeLayout.TRUE);
            lastLoginText.setLayoutParams(layoutParams);

            // Fill the menu
            List<RankedItem> items = RankedItem.merge(SidebarItems.items, SidebarItems.order);
            adapter = new SidebarMenuAdapter(this, items, App.sharedInstance.appConfig.mutex);
            menuList.setAdapter(adapter);
            Integer separatorColor = ResourceResolver.instance.getColor(R.string.alias_sidebar_cellseparatorcolor_txt);
            // The divider is changed only when a separator color is configured; otherwise the
            // ListView keeps its default divider.
            if (separatorColor != null) {
                menuList.setDivider(new ColorDrawable(separatorColor));
                menuList.setDividerHeight(1);
            }
            // Rows whose view has no id are ignored; every other row is handed to a
            // SpringboardClickListener, which handles the navigation for that view.
            menuList.setOnItemClickListener((parent, view, position, id) -> {
                if (view.getId() != View.NO_ID) {
                    new SpringboardClickListener(this).onClick(view);
                }
            });
            // Hides the whole menu area when the merged list is empty, leaving only the header and
            // carousel.
            menuContainer.setVisibility(adapter.getCount() > 0 ? View.VISIBLE : View.GONE);
            refresh(null);
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void onAfterCreate(final Bundle savedInstance) {
        // Set the UI
        setContentView(R.layout.dashboard);

        // Held weakly so the shared config object does not keep a destroyed activity alive;
        // onDestroy clears it again.
        App.sharedInstance.appConfig.mutex.listener = new WeakReference<>(this);

        // Stores the display size with the shorter side in MemoryUtils.memoryUsed and the longer
        // in memoryMax, whatever the current orientation; e.g. a 1080x1920 portrait or 1920x1080
        // landscape screen both give 1080 and 1920. The density goes into memoryRatio.
        if (ResourceResolver.instance.getBoolean(R.string.alias_is_alvetec_enabled, false)) {
            // Store the screen size with the shorter side first
            WindowManager windowManager = (WindowManager) App.instance.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            MemoryUtils.memoryUsed = size.x;
            MemoryUtils.memoryMax = size.y;
            // Swaps the two values when the width is the longer side, as in landscape.
            if (MemoryUtils.memoryUsed > MemoryUtils.memoryMax) {
                MemoryUtils.memoryUsed = MemoryUtils.memoryMax;
                MemoryUtils.memoryMax = size.x;
            }
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            MemoryUtils.memoryRatio = metrics.density;
        }

        // If there's state to restore, stop here
        if (savedInstance != null) return;

        // Init the fragment
        final AccountDetailsFragment accountsFragment = new AccountDetailsFragment();

        // Request the user's buzz points information
        if (ResourceResolver.instance.getBoolean(R.string.alias_is_buzz_points_enabled, false)) {
            // The loyalty request is issued only when the buzz-points feature flag is on, before
            // the accounts fragment is added.
            callManager.call(false, new LoyaltyLogin(), true);
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.content_frame, accountsFragment, AccountDetailsFragment.TAG);
        ft.commit();
        // A shortcut activity extra takes precedence; only when it is absent are the fragment
        // extras consulted.
        if (getIntent().getStringExtra(
                "com.dortevik.intent.extra.ACTIVITY_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN") != null) {
            Class<?> activityToStart = DashboardActivity.class;
            // If the named class cannot be loaded, the error is reported and activityToStart keeps
            // its default, so a new DashboardActivity is started instead.
            try {
                activityToStart = Class.forName(getIntent().getStringExtra(
                        "com.dortevik.intent.extra.ACTIVITY_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN"));
            } catch (ClassNotFoundException e) {
                CrashReporter.log(e, Collections.singletonMap("Exception onCreateComplete ",
                        DashboardActivity.class.getCanonicalName()));
                e.printStackTrace();
            }
            Intent intent = new Intent(this,
                    activityToStart);
            // The screen title is copied over only when the launching intent carries one.
            if (getIntent().hasExtra("com.dortevik.extra.SCREEN_TITLE")) {
                intent.putExtra(
                        "com.dortevik.extra.SCREEN_TITLE",
                        getIntent().getStringExtra("com.dortevik.extra.SCREEN_TITLE"));
            }
            super.startActivity(intent);
        }
        else {
            // The regular after-login fragment extra is preferred; the shortcut fragment extra is
            // used only as a fallback.
            String startAfterLogin = getIntent().getStringExtra(
                    "com.dortevik.intent.extra.FRAGMENT_TO_LAUNCH_AFTER_LOGIN");
            if(startAfterLogin == null) {
                startAfterLogin = getIntent().getStringExtra(
                        "com.dortevik.intent.extra.FRAGMENT_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN");
            }
            if (startAfterLogin != null) {
                navigateToFragment(startAfterLogin, null, false);
            }
        }

        UiHelper.setupActionBar(this, null, false);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Reads back the four values written in onSaveInstanceState under the same keys; a missing
        // key yields null for the strings and false for the flags.
        accountCustNumber = savedInstanceState.getString("com.dortevik.extra.ACCOUNT_CUST_NUMBER");
        historyAcctNumber = savedInstanceState.getString("com.dortevik.extra.HISTORY_ACCT_NUMBER");
        samiAccountCallPending = savedInstanceState.getBoolean("com.dortevik.extra.SAMI_ACCOUNT_CALL_PENDING");
        samiHistoryCallPending = savedInstanceState.getBoolean("com.dortevik.extra.SAMI_HISTORY_CALL_PENDING");

    }

    /**
     * Overriding super back button method.
     */
    @Override
    public void onBackPressed() {
        // Close the drawer if it's open. Otherwise, exit
        if(drawerLayout != null && drawerLayout.isDrawerOpen(leftDrawer)) {
            drawerLayout.closeDrawer(leftDrawer, true);
            return;
        }

        super.onBackPressed();
        return;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        WeakReference<ValueListener> listener = App.sharedInstance.appConfig.mutex.listener;
        if (listener != null && listener.get() == this) {
            listener.clear();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Ctrl+M opens or closes the drawer; the M key is consumed even without Ctrl, so it
            // never reaches the default key handling.
            case KeyEvent.KEYCODE_M: {
                // Ctrl+M toggles the drawer
                if (event.isCtrlPressed()) {
                    if (drawerLayout != null && drawerLayout.isDrawerOpen(leftDrawer)) {
                        drawerLayout.closeDrawer(leftDrawer, true);
                    }
                    else if(drawerLayout != null && !drawerLayout.isDrawerOpen(leftDrawer)){
                        drawerLayout.openDrawer(leftDrawer, true);
                    }
                }
                return true;
            }
            default:{
                return super.onKeyUp(keyCode, event);
            }
        }
    }

    /**
     * Listen for Options Item Selection
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the toggle handle the home/drawer icon first; other items fall through to the
        // default handling.
        if(drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Set up the drawer
        drawerLayout = (CustomDrawerLayout) findViewById(R.id.drawer_layout);

        // A layout without a drawer stops here, leaving drawerToggle and every drawer view null;
        // the other drawer methods check drawerLayout for null before using them.
        if (drawerLayout == null) return;

        // Set up the ActionBarDrawerToggle, which handles events related to
        // keeping the drawer in-sync with the ActionBar
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.global_drawer_open_label_txt, R.string.global_drawerclose_label_txt) {

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View view) {
                // Clears focus from the accounts fragment's search field when the drawer opens, if
                // the fragment and its search view exist.
                AccountDetailsFragment fragment = (AccountDetailsFragment)getSupportFragmentManager().findFragmentByTag(AccountDetailsFragment.TAG);

                if (fragment != null ){
                    if(fragment.searchView != null){
                        fragment.searchView.clearFocus();
                    }
                }

                // Opening and closing the drawer both rebuild the options menu through
                // onPrepareOptionsMenu.
                invalidateOptionsMenu();
            }

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                invalidateOptionsMenu();
            }
        };

        // The toggle must be registered as a drawer listener for its open and close callbacks to
        // run.
        drawerLayout.addDrawerListener(drawerToggle);

        // Sync the toggle indicator with the drawer state
        drawerToggle.syncState();

        //Set drawer toggle content description labels
        View view = new View(this);
        view.setVisibility(View.INVISIBLE);
        view.setContentDescription(ResourceResolver.instance.getString(R.string.alias_global_drawer_open));
        view.setContentDescription(ResourceResolver.instance.getString(R.string.alias_global_drawer_close));

        // Passes the marketing carousel's view id to the custom drawer layout.
        drawerLayout.setInterceptTouchEventChildId(R.id.marketing_message_container);
        // Get the left drawer
        leftDrawer = (ViewGroup) drawerLayout.findViewById(R.id.left_drawer);

        headerImage = (ImageView) leftDrawer.findViewById(R.id.dashboardmenu_header_image);

        lastLoginText = (TextView) leftDrawer.findViewById(R.id.dashboardmenu_last_login);

        menuContainer = (ViewGroup) leftDrawer.findViewById(R.id.dashboardmenu_container);

        menuList = (ListView) menuContainer.findViewById(R.id.dashboardmenu);

        RecyclerView mRecyclerView = (RecyclerView) leftDrawer.findViewById(R.id.marketing_message_container);

        // The carousel is filled with the profile's marketing messages for the sidebar channel.
        MarketingAdapter mAdapter = new MarketingAdapter(ResourceResolver.instance.profile.marketing.getMessages(FeatureGroup.DepositChannel.SIDEBAR,false));

        mRecyclerView.setAdapter(mAdapter);
        // PagerSnapHelper makes the RecyclerView settle on one message at a time, like a pager.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(mRecyclerView);

        // The carousel is shown only when there is at least one message and the screen is not in
        // landscape; otherwise it is removed from layout.
        if(mRecyclerView.getAdapter().getItemCount() > 0 && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            mRecyclerView.setVisibility(View.VISIBLE);
        }else{
            mRecyclerView.setVisibility(View.GONE);
        }
        // Lock the drawer closed unless this is the initial activity
        if (! getIntent().getBooleanExtra("com.dortevik.global.extra.INITIAL_ACTIVITY", false)) {

            // setupSidebar reads this lock mode and leaves the drawer unfilled while it is locked
            // closed.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        // Marks only the drawer layout itself as not important for accessibility; its children
        // keep their own settings.
        drawerLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void onResume() {

        super.onResume();

        // The flag is reset on the intent right after it is read, so the dialog appears once per
        // launch and not on every later resume.
        if (getIntent().getBooleanExtra("com.dortevik.extra.STARTSCREEN_TELVILIA_WARNING", false)) {
            String pilotTagName = TelviLiaStatus.getInstance().pilotTagName;
            getIntent().putExtra("com.dortevik.extra.STARTSCREEN_TELVILIA_WARNING", false);

            // The success message is followed directly by the pilot tag name from TelviLiaStatus,
            // with no separator added.
            showMessageDialog(ResourceResolver.instance.getString(R.string.alias_sidebar_buzz_points_txt), ResourceResolver.instance.getString(R.string.alias_buzz_points_sign_up_success_message_txt) + pilotTagName);
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {

        super.onSaveInstanceState(outState);

        // These keys must match the ones read in onRestoreInstanceState.
        outState.putString("com.dortevik.extra.ACCOUNT_CUST_NUMBER", this.accountCustNumber);
        outState.putString("com.dortevik.extra.HISTORY_ACCT_NUMBER", this.historyAcctNumber);
        outState.putBoolean("com.dortevik.extra.SAMI_ACCOUNT_CALL_PENDING", this.samiAccountCallPending);
        outState.putBoolean("com.dortevik.extra.SAMI_HISTORY_CALL_PENDING", this.samiHistoryCallPending);

    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {

        // Be sure to call the super class
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void onValueChanged(final int valueKey, final int clientId) {

        // Update the menu
        if (adapter != null) {
            // Called through the mutex listener registered in onAfterCreate; before setupSidebar
            // creates the adapter there is nothing to refresh.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Closes the sidebar if open.
     */
    public void closeDrawerIfOpen() {
        // Same close step used by back and Ctrl+M, for callers outside this activity.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(leftDrawer)) {
            drawerLayout.closeDrawer(leftDrawer, true);
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void onCallStartedExtras(final int serviceId, int serviceTag, final Bundle extras) {

        // The base class handles the call first; the switch below only records extra status for
        // one service.
        super.onCallStartedExtras(serviceId, serviceTag, extras);

        // Switch the service identifier
        switch (serviceId) {

            // Only this service id updates TelviLiaStatus; tags other than 200 and 201 leave it
            // unchanged.
            case 8807:

                // Switch the service tag
                switch (serviceTag) {

                    case 200:
                        // Tag 200 records the status code alone and leaves any earlier statusText
                        // in place.
                        TelviLiaStatus.getInstance().statusCode = "200";
                        break;
                    case 201:

                        // For tag 201 the extras bundle must be non-null; its EXTRA_TEXT string,
                        // which may be null, becomes the status text.
                        String code = extras.getString(Intent.EXTRA_TEXT);
                        TelviLiaStatus.getInstance().statusCode = "201";
                        TelviLiaStatus.getInstance().statusText = code;
                        break;
                }
        }
    }
}
