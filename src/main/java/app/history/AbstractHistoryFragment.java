/*
 * Builds a tabbed history screen. In onCreate, subclasses fill the tabs list through initTabs and
 * initData, and the list is handed to a HistoryPagerAdapter. onCreateView then binds that adapter
 * to a ViewPager and a sliding tab strip, and sets up a header of optional controls and a bottom
 * row of action buttons. Each header control goes through an overridable hook that hides it by
 * default, so a subclass shows a control by overriding its hook. The fragment shares state with
 * the adapter: refreshLayouts reaches every created page's spinner, and the current tab's
 * pagingState lets the call callbacks suppress error forwarding and clear the loading flag.
 */
package app.history;

import android.content.res.ColorStateList;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dortevik.firstunited.R;
import com.dortevik.widgets.SlidingTabLayout;

import app.history.tab.TabEntry;
import app.login.entry.LoginDialogFragment;
import app.navigation.BaseActivity;
import app.navigation.BaseFragment;
import app.image.ImageLoader;
import app.resources.ResourceResolver;
import app.ui.util.UiHelper;

import app.util.DialogHelper;

import rx.Observable;

import java.util.ArrayList;

/**
 * Abstract fragment that implements basic tabbed layout
 */
public abstract class AbstractHistoryFragment extends BaseFragment implements LoginDialogFragment.DialogResultTarget {
    /**
     * Loads the sort and filter icons and the floating button's image; its context also supplies
     * the floating button's icon file name.
     */
    public final ImageLoader iconLoader = new ImageLoader();
    public ViewPager pager;
    public HistoryPagerAdapter adapter;
    /**
     * Position i in the ViewPager shows tabs.get(i). The adapter keeps this same list, and
     * getCurrentTab indexes it by the pager's current item.
     */
    public ArrayList<TabEntry> tabs;

    /**
     * Assigned in onCreateView. It is shown only when the smart dashboard flag is on; otherwise it
     * is set to GONE.
     */
    public FloatingActionButton actionButton;

    /**
     * Only pages the adapter has instantiated and not yet destroyed are in refreshLayouts, so
     * pages off screen beyond the pager's kept range are not touched. Called when a call finishes
     * and when a login dialog returns.
     */
    public final void stopRefreshing() {
        for (SwipeRefreshLayout refreshLayout : adapter.refreshLayouts) refreshLayout.setRefreshing(false);
    }

    /**
     * Returns true as soon as one created page's layout is refreshing; with no pages created
     * yet it returns false.
     */
    public final boolean isAnyRefreshing() {
        for (SwipeRefreshLayout refreshLayout : adapter.refreshLayouts) if (refreshLayout.isRefreshing()) return true;
        return false;
    }

    /**
     * Before onCreateView assigns pager, getCurrentTab returns null, so the null check lets this
     * run that early and still forward the error code.
     */
    @Override
    public void onCallStarted(int callType, int flags) {
        // Skip while a refresh or a page load is in progress
        if (!isAnyRefreshing() && !((getCurrentTab() != null) && getCurrentTab().pagingState!= null && getCurrentTab().pagingState.loading && getCurrentTab().adapter.loadingMore))
            forwardErrorCode(flags);

    }

    /**
     * Scrolls to the page with animation; the tab strip follows because it was bound to the same
     * pager.
     */
    public final void selectTab(int index) {
        pager.setCurrentItem(index, true);
    }

    /**
     * Runs first in onCreate and must add the TabEntry objects, since the adapter's page count is
     * the size of this list.
     */
    public abstract void initTabs();
    /**
     * Runs after initTabs and before the adapter is built.
     */
    public abstract void initData();

    /**
     * Clears the current tab's loading flag so the pager's scroll and layout listeners may request
     * its next page again. Other tabs keep their flags.
     */
    @Override
    public void onCallFinished() {
        super.onCallFinished();
        stopRefreshing();
        if (getCurrentTab() != null && getCurrentTab().pagingState != null)
            getCurrentTab().pagingState.loading = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        tabs = new ArrayList<>();
        initTabs();
        initData();
        // Built only after both init hooks so getCount reflects the finished tab list;
        // onCreateView depends on this object existing.
        adapter = new HistoryPagerAdapter(tabs);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View contentView = inflater.inflate(R.layout.history_fragment_viewpager, container, false);

        UiHelper.applyGlobalBackground(contentView);

        UiHelper.setupActionBar(getActivity(), getScreenName(), true);
        // On the first creation this runs before pager is assigned, so getCurrentTab returns null
        // inside an override of setupViews.
        setupViews();

        // obtain reference to viewpager
        pager = (ViewPager) contentView.findViewById(R.id.viewpager);
        pager.setAdapter(adapter);

        // We are able to obtain the desired tab from this fragment's ARGUMENT_BUNDLE.
        // Use this as the index for the default tab and set the ViewPager's current item accordingly.
        if (savedInstanceState == null) {
            // Skipped on a restore, so the selection is not forced back to the argument's tab.
            pager.setCurrentItem(getSelectedTabIndex(), true);
        }

        // Grab a handle to the SlidingTabLayout, grab elements
        // from theme/resource file, and set properties.
        ResourceResolver resolver = ResourceResolver.instance;
        SlidingTabLayout sl = (SlidingTabLayout) contentView.findViewById(R.id.sliding_tabs);

        sl.setSelectedIndicatorColors(resolver.getColor2(R.string.alias_global_tabbartintcolorselected_txt));
        sl.setDividerColors(resolver.getColor2(R.string.alias_global_tabbartintcolor_txt));
        sl.setBackgroundColor(resolver.getColor2(R.string.alias_global_tabbarbackgroundcolor_txt));
        sl.setViewPager(pager);

        // Hide the tabs if only one is present
        if(adapter.getCount() == 1) {
            // With a single tab the strip is hidden; the floating button's page listener is
            // likewise registered only for more than one tab.
            sl.setVisibility(View.GONE);
        }

        // Either the button-bar image requested by the subclass, or the themed background color
        ImageView backgroundImage = (ImageView) contentView.findViewById(R.id.action_buttons_background);

        int backgroundImageId = getButtonLayoutOption();

        if (backgroundImageId >= 0)
        {
            new ImageLoader().loadImage(backgroundImage, backgroundImageId);
        }
        else
        {
            DialogHelper.applyBackgroundColor(resolver, R.string.alias_history_toolbar_background_col, contentView.findViewById(R.id.toolbar_group));
        }

        LinearLayout actionButtonsLayout = (LinearLayout) contentView.findViewById(R.id.parallax_buttons);

	    // First quick action button
        ImageButton actionButton1 = (ImageButton) actionButtonsLayout.findViewById(R.id.parallax_button_1);
        hideImageButton(actionButton1);

	    // Second quick action button
        ImageButton actionButton2 = (ImageButton) actionButtonsLayout.findViewById(R.id.parallax_button_2);
        hideSecondaryButton(actionButton2);

        // Size and orient the action buttons by the number of visible ones
        int numberOfVisibleButtons;
        final PercentRelativeLayout.LayoutParams params = (PercentRelativeLayout.LayoutParams) actionButtonsLayout.getLayoutParams();
        // The aspect ratio is stored as text; a non-numeric value throws NumberFormatException
        // here.
        double aspectRatio = Double.parseDouble(resolver.getTextValue(R.string.alias_history_action_button_aspect_ratio_dec));

        // Runs after both button hooks, so the count sees the visibility they chose; INVISIBLE
        // children still count and only GONE ones are excluded.
        Observable<View> visibleButtons = Observable.range(0, actionButtonsLayout.getChildCount()).map(
                childIdx -> actionButtonsLayout.getChildAt(childIdx)).filter(
                c -> c.getVisibility() != View.GONE);
        // Count the visible buttons
        numberOfVisibleButtons = visibleButtons.count().toBlocking().single();


        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int layoutOption;
        int screenWidth = size.x;
        int screenHeight = size.y;
        // Landscape always forces the horizontal layout. A square or portrait screen takes the
        // template id, and any id other than 1 or 2 makes the switch throw.
        if (screenWidth > screenHeight)
        {
            layoutOption = 1;
        }
        else
        {
            layoutOption = resolver.getInteger2(R.string.alias_actionbuttonstemplateid);
        }

        int orientation;
        float pctWidth;
        switch (layoutOption)
        {
            case 1:
                orientation = LinearLayout.HORIZONTAL;
                // Example with aspect ratio 0.3: two visible buttons give 0.6 as a horizontal row
                // here, or 0.15 stacked vertically in case 2. With no visible buttons, both
                // layouts give 0.
                pctWidth = (float) (numberOfVisibleButtons > 0 ? numberOfVisibleButtons * aspectRatio : 0);
                break;
            case 2:
                orientation = LinearLayout.VERTICAL;
                pctWidth = (float) (numberOfVisibleButtons > 0 ? aspectRatio / numberOfVisibleButtons : 0);
                break;
            default:
                throw new IllegalArgumentException("unknown layout option for action buttons - " + layoutOption);
        }
        actionButtonsLayout.setOrientation(orientation);
        // Writes the width percent directly into the button row's PercentRelativeLayout params.
        params.getPercentLayoutInfo().widthPercent = pctWidth;

        // Set image into the SORT-button
        ImageButton sortImageButton = (ImageButton) contentView.findViewById(R.id.sort_button);
        iconLoader.loadImage(sortImageButton, R.string.alias_history_sort_button_img);
        sortImageButton.setContentDescription(resolver.getTextValue(R.string.alias_history_sort_button_description_txt));

        PopupMenu sortMenu = new PopupMenu(getActivity(), sortImageButton);
        // The menu is empty here; hideMenuButton receives it, so an override that shows the button
        // can fill it with sort items.
        sortImageButton.setOnClickListener(v -> sortMenu.show());
        hideMenuButton(sortImageButton, sortMenu);

        ViewGroup searchAndFilterGroup = (ViewGroup) contentView.findViewById(R.id.search_and_filter_group);
        searchAndFilterGroup.setBackgroundColor(
                ResourceResolver.instance.getColor2(R.string.alias_accountdetails_transactions_search_and_filter_view_background_color));
        SearchView searchView = (SearchView) contentView.findViewById(R.id.search_view);
        // Keeps the search field expanded rather than collapsed to an icon, so the hint is visible
        // whenever a subclass shows the view.
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint( resolver.getTextValue(R.string.alias_account_details_search_hint_txt));
        hideSearchView(searchView);

        // Set image into the FILTER-button
        ImageButton filterImageButton = (ImageButton) contentView.findViewById(R.id.filter_button);
        iconLoader.loadImage(filterImageButton, R.string.alias_history_filter_button_img);
        filterImageButton.setContentDescription(resolver.getTextValue(R.string.alias_history_filter_button_description_txt));
        hideFilterButton(filterImageButton);

        TextView toolbarSummary = (TextView) contentView.findViewById(R.id.toolbar_summary);
        toolbarSummary.setTextColor(
                resolver.getColor2(R.string.alias_history_toolbar_summary_col));
        hideTextView(toolbarSummary);

        actionButton = (FloatingActionButton) contentView.findViewById(R.id.floating_action_button);

        if (ResourceResolver.instance.getBooleanOr(R.string.alias_is_smart_dashboard_enabled, false)){
            actionButton.setBackgroundTintList(ColorStateList.valueOf(ResourceResolver.instance.getColor2(R.string.alias_history_floating_action_button_col)));
            String imageFileName = iconLoader.context.getString(R.string.alias_smart_dashboard_floating_action_icon_img);
            iconLoader.loadImageFile(actionButton, imageFileName);
            actionButton.setOnClickListener(l -> ((BaseActivity) getActivity()).openSmartDashboard("right-sidebar"));
            actionButton.setContentDescription(ResourceResolver.instance.getTextValue(R.string.alias_smart_dashboard_icon_accessibility_txt));
            actionButton.show();
            // The adapter attaches the hide-on-drag listener only to pages it instantiates while
            // fab is non-null.
            adapter.fab = actionButton;
            if (adapter.getCount() > 1) {
                pager.addOnPageChangeListener(new FabPageListener(this, actionButton));
            }
        } else {
            actionButton.setVisibility(View.GONE);
        }

        return contentView;
    }

    /**
     * Resource id of the image shown behind the action buttons at the bottom of the page.
     * A negative value applies the themed background color instead.
     */
    public int getButtonLayoutOption(){
        return -1;
    }

    public void setupViews(){

    } // End setupviews method.

    public String getScreenName() {
        return "";
    }

    /**
     * Without the argument this falls back to pager, so pager must already be assigned;
     * onCreateView calls it only after setAdapter.
     */
    public final int getSelectedTabIndex() {
        // Prefer the tab requested in the arguments, else keep the ViewPager's current item
        int tabIndex;
        Bundle args = getArguments();
        if(args != null && args.containsKey("com.dortevik.extra.SELECTED_TAB")) {
            tabIndex = args.getInt("com.dortevik.extra.SELECTED_TAB");
        }
        else {
            tabIndex = pager.getCurrentItem();
        }
        return tabIndex;
    }

    // ----
    // Hooks for the header controls; by default each control is hidden
    // ----
    public void hideImageButton(ImageButton imageButton){
        imageButton.setVisibility(View.GONE);
    }

    /**
     * The menu argument is unused by default; an override that shows the button can use it.
     */
    public void hideMenuButton(ImageButton sortImageButton, final PopupMenu sortMenu){
        sortImageButton.setVisibility(View.GONE);
    }

    public void hideSearchView(SearchView searchView){
        searchView.setVisibility(View.GONE);
    }

    public void hideFilterButton(ImageButton filterImageButton){
        filterImageButton.setVisibility(View.GONE);
    }

    public void hideTextView(TextView toolbarSummary){
        toolbarSummary.setVisibility(View.GONE);
    }

    public void hideSecondaryButton(ImageButton imageButton){
        imageButton.setVisibility(View.GONE);
    }


    /**
     * Returns null until onCreateView has set pager, which is why the callbacks above check for
     * null.
     */
    public final TabEntry getCurrentTab() {
        return pager == null ? null : tabs.get(pager.getCurrentItem());
    }

    /**
     * Spinners are stopped first. The result is then passed on only if the hosting activity is
     * itself a DialogResultTarget; otherwise it stops here.
     */
    @Override
    public void onDialogResult(Bundle data, int destinationCode, Bundle adviceBundle) {
        stopRefreshing();
        if (getActivity() instanceof LoginDialogFragment.DialogResultTarget){
            ((LoginDialogFragment.DialogResultTarget) getActivity()).onDialogResult(data, destinationCode, adviceBundle);
        }
    }
}
