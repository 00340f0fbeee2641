/*
 * Runs the accounts screen. A header lists every account, and below it is a searchable,
 * filterable, paged list of deposit records for the selected account, plus a bar for saving
 * attended flags and a flow for attaching an image to a record. Account and record data live in
 * App.sharedInstance.appConfig, looked up by account number through findByCode, while the fragment
 * keeps the current choice in selectedAccount. Requests go out through
 * getCallManager().executeCall and come back in onCallStartedExtras as a call id with code 200 or
 * 201. Camera, gallery, viewers and the filter dialog report back through onActivityResult using
 * the REQUEST_ codes. onCreateView must run before onResume, onViewStateRestored and the call
 * callbacks, because they all use the views and adapter it creates.
 */
package app.accounts.details;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dortevik.App;
import com.dortevik.app.accountdetails.activity.AccountDetails;
import com.dortevik.app.accountdetails.activity.AttachedImageActivity;
import com.dortevik.app.depositimages.DepositImagesViewerActivity;
import com.dortevik.app.misc.RewardsActivity;
import com.dortevik.firstunited.R;

import app.account.adapters.TransactionAdapter;
import app.account.filters.TransactionFilter;
import app.callbacks.ResultCallback;
import app.crash.CrashReporter;
import app.filter.FilterDialog;
import app.idling.DialogAnimator;
import app.idling.attachment.AttachmentReader;
import app.image.ImageLoader;
import app.core.data.model.BillPayState;
import e.f.f.j.account.AccountDetails2;
import e.f.f.j.account.AccountFeature;
import app.model.deposit.DepositItem;
import app.data.feature.FeatureGroup;
import app.model.filter.FilterCriteria;
import app.model.transaction.DepositRecord;
import app.model.transactions.FilterOption;
import app.model.transactions.TransactionImage;
import app.navigation.BaseActivity;
import app.navigation.BaseFragment;
import app.navigation.PermissionType;
import app.navigation.ResultListener;
import app.navigation.FragmentHost;
import app.requests.AccountListRequest;
import app.requests.SetTransactionImageRequest;
import app.requests.TransactionsRequest;
import app.requests.UpdateTransactionsRequest;
import app.resources.ResourceResolver;
import app.shortcut.StatusInfo;
import app.ui.util.UiHelper;
import app.util.DialogHelper;
import app.permissions.PermissionChecker;
import app.dialog.ConfirmDialogBuilder;
import app.ui.dialog.DialogLauncher;
import app.ui.dialog.DialogRouter;
import app.ui.dialog.SheetContent;
import app.widget.list.BaseListAdapter;
import app.widget.list.ItemsUpdateRunnable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Fragment for the account details screen.
 */
public class AccountDetailsFragment extends BaseFragment implements SearchView.OnQueryTextListener, FragmentHost
{
    /**
     * Used as the value in the single-entry maps passed to CrashReporter.report, so reports can be
     * traced to this screen.
     */
    public static final String TAG = AccountDetailsFragment.class.getCanonicalName();

    /**
     * Absolute path of the file the camera app writes into. startCameraCapture sets it before
     * launching, and the REQUEST_PHOTO_CAPTURE branch reads it. It is saved under the FILE key and
     * read back in onCreate, so it survives the fragment being recreated while the camera is open.
     */
    public String pendingImagePath = null;

    /**
     * Single-constant dialog type whose config tells the dialog router how to present the
     * attach-image sheet. The content it names is AttachImageSheet.ATTACH_IMAGE.
     */
    public enum AttachImageSheetConfig implements DialogRouter.DialogType
    {
        ATTACH_IMAGE;

        @Override
        public ConfirmDialogBuilder getConfig()
        {
            // A new builder is made on every call, so callers can change it freely. The sheet can
            // be dismissed by back or by touching outside, and customLayout makes the content's
            // createView supply the whole layout.
            ConfirmDialogBuilder result = new ConfirmDialogBuilder();
            result.cancelable = true;
            result.dismissOnTouchOutside = true;
            result.customLayout = true;
            result.content = AttachImageSheet.ATTACH_IMAGE;
            return result;
        }
    }

    /**
     * Content of the attach-image sheet: three buttons and no input fields. That is why readValue
     * returns null; the only outcome the caller sees is which button was pressed.
     */
    public enum AttachImageSheet implements SheetContent
    {
        ATTACH_IMAGE;

        @Override
        public View createView(LayoutInflater inflater, Serializable parameter)
        {
            // Inflated without a parent, so the dialog host attaches it. The button labels come
            // from ResourceResolver aliases rather than from the layout, which keeps them
            // configurable per build.
            LinearLayout dialog = (LinearLayout) inflater.inflate(R.layout.attach_image, null);
            MaterialButton takePhoto = dialog.findViewById(R.id.choose_camera);
            takePhoto.setText(ResourceResolver.instance.getTextValue(R.string.alias_accountdetails_take_photo_from_camera_button_txt));
            MaterialButton choosePhoto = dialog.findViewById(R.id.choose_from_gallery);
            choosePhoto.setText(ResourceResolver.instance.getTextValue(R.string.alias_accountdetails_choose_photo_from_gallery_button_txt));
            MaterialButton cancel = dialog.findViewById(R.id.cancel);
            cancel.setText(ResourceResolver.instance.getTextValue(R.string.alias_accountdetails_dismiss_attach_image_dialog_button_txt));
            return dialog;
        }

        @Override
        public Serializable readValue(Dialog dialog)
        {
            return null;
        }

        @Override
        public List<View> getButtons(View root)
        {
            // The ids listed here are the same three ids AttachImageAction.onResult switches on,
            // so adding a button means adding a case there as well.
            return Arrays.asList(
                    root.findViewById(R.id.choose_camera),
                    root.findViewById(R.id.choose_from_gallery),
                    root.findViewById(R.id.cancel));
        }
    }

    /**
     * Runs when a sheet button is pressed. The parameter must be a Pair whose first element is
     * matched against the three button ids, and the context must be this fragment; any other types
     * fail with ClassCastException at the casts below.
     */
    public static final class AttachImageAction implements ResultCallback
    {
        @Override
        public void onResult(Object parameter, Object context)
        {
            Pair<Integer, Serializable> result = (Pair<Integer, Serializable>) parameter;
            AccountDetailsFragment fragment = (AccountDetailsFragment) context;
            BaseActivity activity = (BaseActivity) fragment.getActivity();
            // An id that matches no case falls through without doing anything. Each matching case
            // logs its own event number before acting.
            switch(result.first)
            {
                case R.id.cancel:
                    UiHelper.getLogSink().logEvent(2120);
                    break;
                case R.id.choose_camera:
                    UiHelper.getLogSink().logEvent(2118);
                    // The camera flow needs both camera and storage permission. If hasPermission
                    // returns false, nothing further happens in this branch and no capture is
                    // started.
                    if(PermissionChecker.hasPermission(Objects.requireNonNull(activity), PermissionType.CAMERA_AND_STORAGE, R.id.btn_attach_image_from_camera))
                    {
                        try
                        {
                            // This can throw while building the capture intent and its target
                            // file. The exception is reported to CrashReporter and the user is
                            // shown no message.
                            fragment.startCameraCapture();
                        }
                        catch(IOException failedToOpenCamera)
                        {
                            String closedAttachDialog = "failed to open camera activity: " + failedToOpenCamera;
                            CrashReporter.report(failedToOpenCamera,
                                                 Collections.singletonMap("Exception " + "AttachImageAction ", AccountDetailsFragment.TAG));
                        }
                    }
                    break;
                case R.id.choose_from_gallery:
                    UiHelper.getLogSink().logEvent(2119);
                    // Picking from the gallery needs only storage permission. When it is granted,
                    // the system picker opens and its result returns as REQUEST_PHOTO_LOAD.
                    if(PermissionChecker.hasPermission(Objects.requireNonNull(activity), PermissionType.STORAGE, R.id.btn_attach_image_from_gallery))
                    {
                        fragment.openImagePicker();
                    }
                    break;
            }
        }
    }

    /**
     * Request codes that route results in onActivityResult. REQUEST_FILTER is also the target
     * request code given to the filter dialog, so its result arrives through the same switch.
     */
    private static final int REQUEST_PHOTO_CAPTURE = 0;
    private static final int REQUEST_PHOTO_LOAD = 1;
    private static final int REQUEST_ATTACHED_IMAGE_VIEW = 2;
    private static final int REQUEST_FILTER = 4;
    private static final int REQUEST_ACCOUNT_DETAILS = 5;

    /**
     * The filter dialog currently shown, or null. showFilterDialog sets it, and the REQUEST_FILTER
     * result clears it. onSaveInstanceState writes its visibility so the dialog can be reopened
     * after recreation.
     */
    public FilterDialog filterDialog;
    /**
     * Page loader of the selected account, created in selectAccount. clearTransactions, the filter
     * result and the 7602 success path reattach it to the adapter, and onCallStarted checks its
     * exhausted flag.
     */
    public BaseListAdapter.Loader activeLoader;
    public View contentView;
    /**
     * Bar with cancel and save buttons that takes the search view's place while records are
     * checked as attended.
     */
    public LinearLayout markAttendedLayout;
    public ImageButton filterButton;
    /**
     * Reads image bytes either from the captured file path or from the gallery result intent, for
     * upload through SetTransactionImageRequest.
     */
    public AttachmentReader imageLoader;
    public ViewGroup emptyLayout;
    /**
     * One holder per header row, in the same order as the account list. populateAccountList
     * rebuilds it, and selectAccount walks it twice to recolor rows and mark the selected one.
     */
    public List<AccountRowHolder> accountRows;

    public TransactionAdapter transactionsAdapter;
    public TextView titleView;
    public SearchView searchView;
    public ListView transactionsList;

    public DialogAnimator viewAnimator;

    public SwipeRefreshLayout refreshLayout;
    public ViewGroup accountsHeader;
    /**
     * Most methods read selectedAccount.accountNumber without a null check. They therefore assume
     * an account has been chosen, which onCreate, onViewStateRestored and the 7601 handler arrange
     * whenever at least one account exists.
     */
    public AccountDetails2 selectedAccount;
    /**
     * The record whose image is being viewed or replaced. Its id goes into
     * SetTransactionImageRequest and into the AttachedImageActivity intent, so it must be set
     * before those image results arrive.
     */
    public DepositRecord selectedTransaction;

    /**
     * Number of records known for the account. It is reset to 0 whenever the list is emptied or
     * reloaded, and set from the list size after each 7602 success or non-default filter result.
     */
    public int transactionCount;
    /**
     * True until the first successful 7602 result with data. That result seeds the filter from the
     * account once and then clears this flag.
     */
    public boolean initialLoadPending;
    /**
     * Current filter criteria. It is usually replaced rather than changed in place, and
     * updateFilterIcon picks the button image depending on whether it is default.
     */
    public FilterCriteria filter;

    /**
     * Created in onActivityCreated, after the fragment is attached to its activity.
     */
    public DialogLauncher<AttachImageSheetConfig, AccountDetailsFragment> bridge;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        imageLoader = new AttachmentReader(getActivity());
        if(savedInstanceState != null)
        {
            pendingImagePath = savedInstanceState.getString("com.dortevik.extra.FILE");
        }
        // A retained instance keeps this object and its fields, such as selectedAccount and
        // activeLoader, across configuration changes, and onCreate does not run again when that
        // happens.
        setRetainInstance(true);
        transactionCount = 0;
        initialLoadPending = true;
        // Defaults the selection to the first account. With no accounts, selectedAccount stays
        // null and onResume shows the empty layout instead of the list.
        if(App.sharedInstance.appConfig.getByTypeForAll(AccountFeature.ALL).size() > 0)
        {
            selectedAccount = App.sharedInstance.appConfig.<AccountDetails2>getByTypeForAll(AccountFeature.ALL).get(0);
        }
        forwardToActivity(FeatureGroup.DepositChannel.ACCOUNTS);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        bridge = DialogLauncher.forContext(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflated with attachToRoot false, because the fragment manager adds the returned view
        // itself.
        final View view = inflater.inflate(R.layout.account_details_fragment, container, false);
        // Registers this fragment as the activity's host. onPause undoes this and onResume repeats
        // it, so the registration follows the fragment's visible lifetime.
        if(getActivity() instanceof BaseActivity)
        {
            ((BaseActivity) getActivity()).setFragmentHost(this);
        }

        ResourceResolver resources = ResourceResolver.instance;
        emptyLayout = (ViewGroup) view.findViewById(R.id.emptyLayout);
        // Colors are looked up through string aliases with getColor2, not read from color
        // resources directly.
        emptyLayout.setBackgroundColor(resources.getColor2(R.string.alias_account_details_empty_screen_background_color_txt));

        // Text of the screen shown when there are no accounts
        TextView emptyText = (TextView) view.findViewById(R.id.txt_empty);
        int textColor = resources.getColor2(R.string.alias_account_details_empty_screen_text_color_txt);
        emptyText.setTextColor(textColor);
        String emptyString = resources.getTextValue(R.string.alias_account_details_empty_screen_txt);
        emptyText.setText(emptyString);

        RelativeLayout searchAndSort = (RelativeLayout) view.findViewById(R.id.search_and_filter_group);
        searchAndSort.setBackgroundColor(resources.getColor2(R.string.
                alias_accountdetails_transactions_search_and_filter_view_background_color));
        searchView = searchAndSort.findViewById(R.id.search_view);
        searchView.setIconifiedByDefault(false);
        // This listener is replaced further down by an anonymous one that filters through the
        // adapter, once the adapter and its filter exist.
        searchView.setOnQueryTextListener(this);
        Integer valueColor = resources.getColor2(R.string.alias_io_form_value_text_color_txt);
        Integer valueHintColor = resources.getColor2(R.string.alias_io_form_value_hint_text_color_txt);
        String hint = resources.getTextValue(R.string.alias_account_details_search_hint_txt);
        // requireNonNull makes the view setup fail here if any of the hint or color lookups return
        // null, rather than passing null to labelSearchView.
        UiHelper.labelSearchView(searchView, Objects.requireNonNull(hint), Objects.requireNonNull(valueColor), Objects.requireNonNull(valueHintColor));
        searchView.setSubmitButtonEnabled(false);

        // default filter
        filter = new FilterCriteria();
        filterButton = (ImageButton) searchAndSort.findViewById(R.id.filter_button);
        filterButton.setContentDescription(resources.getTextValue(R.string.alias_history_filter_button_description_txt));

        // When filtering is turned off, the button is hidden and no click listener is set, so the
        // filter dialog cannot be reached from this screen.
        if(resources.getBoolean2(R.string.alias_is_filtering_enabled))
        {
            updateFilterIcon();
            filterButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The dialog opens only after secondaryOptions have been loaded for the
                    // account; these are the type options that initFilterFromAccount also copies
                    // into the filter. Until then, the user sees the loading-error snackbar
                    // instead.
                    if(App.sharedInstance.appConfig
                            .findByCode(selectedAccount.accountNumber).secondaryOptions != null)
                    {
                        showFilterDialog();
                    }
                    else
                    {
                        showSnackbar(resources.getTextValue(R.string.alias_filter_loading_error_message_txt));
                    }
                }
            });
        }
        else
        {
            filterButton.setVisibility(View.GONE);
        }

        String title = resources.getTextValue(R.string.alias_dashboard_screentitleaccounts_txt);
        // Sets the action bar title to the accounts screen title; the final argument is passed as
        // true.
        UiHelper.setupActionBar(getActivity(), title, true);

        UiHelper.applyGlobalBackground(view);
        contentView = view.findViewById(R.id.content);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        ((BaseActivity) getActivity()).applySwipeColors(refreshLayout);

        // Pull-to-refresh shows the blocker frame, replaces the account's cached records with an
        // empty state, and reloads the account list. The blocker is hidden again when the 7601
        // result arrives, whatever its code.
        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener()
                {
                    @Override
                    public void onRefresh()
                    {
                        view.findViewById(R.id.blockerFrame).setVisibility(View.VISIBLE);
                        App.sharedInstance.appConfig.findByCode(selectedAccount.accountNumber).depositState = new BillPayState(new ArrayList<DepositRecord>());
                        reloadAccounts();
                    }
                });
        // The cancel and save buttons are both styled through UiHelper.styleButton using label,
        // background and text color aliases.
        markAttendedLayout = (LinearLayout) view.findViewById(R.id.mark_attended_layout);
        MaterialButton button = view.findViewById(R.id.mark_attended_cancel_button);
        String markAttendedButtonCancelLabel = resources.getTextValue(R.string.alias_mark_attended_button_label_cancel_txt);
        int markAttendedButtonCancelBackgroundColor = resources.getColor2(R.string.alias_mark_attended_button_background_color_cancel);
        int markAttendedButtonCancelTextColor = resources.getColor2(R.string.alias_mark_attended_button_text_color_cancel);
        UiHelper.styleButton(button, markAttendedButtonCancelLabel, markAttendedButtonCancelBackgroundColor, markAttendedButtonCancelTextColor);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Cancel throws away every pending check, and the adapter redraws so the
                // checkboxes clear.
                hideMarkAttendedBar();
                transactionsAdapter.checkedStates.clear();
                transactionsAdapter.notifyDataSetChanged();
            }
        });

        button = view.findViewById(R.id.mark_attended_save_button);
        String markAttendedButtonSaveLabel = resources.getTextValue(R.string.alias_mark_attended_button_label_save_txt);
        int markAttendedButtonSaveBackgroundColor = resources.getColor2(R.string.alias_mark_attended_button_background_color_save);
        int markAttendedButtonSaveTextColor = resources.getColor2(R.string.alias_mark_attended_button_text_color_save);
        UiHelper.styleButton(button, markAttendedButtonSaveLabel, markAttendedButtonSaveBackgroundColor, markAttendedButtonSaveTextColor);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Save sends the whole checkedStates map of record id to attended flag. The bar is
                // closed and the saved entries are removed only in the 7603 handler, so a failed
                // save leaves the checks in place.
                HashMap<String, Boolean> updates = transactionsAdapter.checkedStates;
                UpdateTransactionsRequest request = new UpdateTransactionsRequest(updates);
                getCallManager().executeCall(false, request, false);
            }
        });

        // Animator used by showMarkAttendedBar and hideMarkAttendedBar to swap the search view and
        // the mark-attended bar.
        viewAnimator = new DialogAnimator(getActivity());

        // Configure the list view
        transactionsList = contentView.findViewById(R.id.transactions);
        // The list's built-in text filter is turned off here. Typing in the search box filters
        // through the adapter's TransactionFilter instead.
        transactionsList.setTextFilterEnabled(false);
        // This view is handed to the adapter to show when there are no records. Its 40 pixel top
        // and bottom padding is in raw pixels, not dp.
        TextView emptyView = new TextView(getActivity());
        emptyView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                                                               AbsListView.LayoutParams.MATCH_PARENT));
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setPadding(0, 40, 0, 40);
        emptyView.setText(resources.getTextValue(R.string.alias_global_no_items_available_txt));
        emptyView.setTextColor(resources.getColor2(R.string.alias_accounts_errortextcolor_col));

        // The adapter keeps a back reference to this fragment.
        transactionsAdapter = new TransactionAdapter();
        transactionsAdapter.fragment = this;
        transactionsAdapter.emptyView = emptyView;

        accountsHeader = (ViewGroup) inflater.inflate(R.layout.account_details_list_of_accounts, null);

        // The header is added before setAdapter, so ListView wraps the adapter in a
        // HeaderViewListAdapter and the header takes position 0. Record rows therefore start at
        // position 1, which is why the scroll targets elsewhere in this class count from the
        // header.
        transactionsList.addHeaderView(accountsHeader);
        transactionsList.setAdapter(transactionsAdapter);
        final TransactionFilter transactionFilter = transactionsAdapter.getFilter();

        // Every keystroke runs the adapter's filter. Submitting only clears focus, which closes
        // the keyboard without starting any new request.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String s)
            {
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s)
            {
                transactionFilter.filter(s);
                return true;
            }
        });

        //Load the background image
        ImageView background = (ImageView) view.findViewById(R.id.accounts_background_view);
        // This local ImageLoader hides the imageLoader field (the AttachmentReader) for the rest
        // of this method.
        ImageLoader imageLoader = new ImageLoader();
        imageLoader.loadImage(background, R.string.alias_account_details_account_list_background_img);

        // Configure the action bar
        if(App.sharedInstance.appConfig.findDefaultSlot() != null && resources.getBooleanOr(R.string.alias_is_rewards_enabled, false))
        {
            ImageButton rewardsButton;
            switch(App.sharedInstance.appConfig.findDefaultSlot().level)
            {
                case 1:
                    rewardsButton = UiHelper.showActionButton(getActivity(),
                                                                         R.string.alias_dashboard_rewardlevel1_img,
                                                                         ResourceResolver.instance
                                                                                         .getTextValue(R.string.alias_toolbar_account_reward_level_one_accessibility_txt));
                    break;
                case 2:
                    rewardsButton = UiHelper.showActionButton(getActivity(),
                                                                         R.string.alias_dashboard_rewardlevel2_img,
                                                                         ResourceResolver.instance
                                                                                         .getTextValue(R.string.alias_toolbar_account_reward_level_two_accessibility_txt));
                    break;
                case 3:
                    rewardsButton = UiHelper.showActionButton(getActivity(),
                                                                         R.string.alias_dashboard_rewardlevel3_img,
                                                                         ResourceResolver.instance
                                                                                         .getTextValue(R.string.alias_toolbar_account_reward_level_three_accessibility_txt));
                    break;
                default:
                    // Any other level calls showActionButton with -1 and null, and the returned
                    // button still receives the rewards click listener below.
                    rewardsButton = UiHelper.showActionButton(getActivity(), -1, null);
            }
            rewardsButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    UiHelper.getLogSink().logEvent(1491);
                    Intent rewardsIntent = new Intent(getActivity(), RewardsActivity.class);
                    startActivity(rewardsIntent);
                }
            });
        }
        else
        {
            // With rewards off or no default slot, the same -1 and null call is made and no click
            // listener is attached.
            UiHelper.showActionButton(getActivity(), -1, null);
        }

        final FloatingActionButton smartDashboardButton = (FloatingActionButton) view.findViewById(R.id.floating_action_button);

        if(resources.getBooleanOr(R.string.alias_is_smart_dashboard_enabled, false))
        {
            smartDashboardButton.setBackgroundTintList(ColorStateList.valueOf(resources.getColor2(R.string.alias_history_floating_action_button_col)));
            // The local loader is replaced, and the icon name is read through that loader's
            // context before loading it into the floating button.
            imageLoader = new ImageLoader();
            imageLoader.loadImage(smartDashboardButton, imageLoader.context.getString(R.string.alias_smart_dashboard_floating_action_icon_img));
            smartDashboardButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ((BaseActivity) getActivity()).openSmartDashboard("right-sidebar");
                }
            });
            smartDashboardButton.setContentDescription(ResourceResolver.instance.getTextValue(R.string.alias_smart_dashboard_icon_accessibility_txt));

            // The floating button hides while the list scrolls and shows again once scrolling is
            // idle. The listener is set only when the smart dashboard is enabled.
            transactionsList.setOnScrollListener(new AbsListView.OnScrollListener()
            {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int i)
                {
                    if(i == SCROLL_STATE_IDLE)
                    {
                        smartDashboardButton.show();
                    }
                    else
                    {
                        smartDashboardButton.hide();
                    }
                }

                @Override
                public void onScroll(AbsListView absListView, int i, int i1, int i2)
                {
                }
            });
        }
        else
        {
            smartDashboardButton.hide();
        }

        return view;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // This undoes the setFragmentHost(this) done in onCreateView and onResume.
        if(getActivity() instanceof BaseActivity)
        {
            ((BaseActivity) getActivity()).setFragmentHost(null);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registers again as host, matching the removal in onPause.
        if(getActivity() instanceof BaseActivity)
        {
            ((BaseActivity) getActivity()).setFragmentHost(this);
        }
        // With no accounts, only the empty layout is shown. Otherwise the header rows are rebuilt
        // on every resume, and the current account is selected again with changed set to true.
        // That resets the filter and search and restarts the loader at page 0.
        if(App.sharedInstance.appConfig.getByTypeForAll(AccountFeature.ALL) == null ||
                App.sharedInstance.appConfig.getByTypeForAll(AccountFeature.ALL).size() == 0)
        {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            emptyLayout.setVisibility(View.GONE);

            populateAccountList(accountsHeader, Objects.requireNonNull(getActivity()).getLayoutInflater());

            if(selectedAccount != null)
            {
                selectAccount(selectedAccount.accountNumber, true, true);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Only the account number is stored. onViewStateRestored maps it back to an account object
        // through findAccountById.
        outState.putString("com.dortevik.extra.SELECTED_ACCOUNT_ID", selectedAccount != null ? selectedAccount.accountNumber : null);
        outState.putSerializable("com.dortevik.extra.FILTER", filter);
        // The pending attended checks are saved as the adapter's HashMap, so unsaved checks
        // survive recreation.
        outState.putSerializable("com.dortevik.extra.TRANSACTION_UPDATES", transactionsAdapter.checkedStates);
        outState.putSerializable("com.dortevik.extra.TEXT_SEARCH_QUERY", searchView.getQuery().toString());

        if(pendingImagePath != null)
        {
            outState.putSerializable("com.dortevik.extra.FILE", pendingImagePath);
        }

        if(filterDialog != null)
        {
            // This key is written only when a dialog exists. On restore, a missing key reads as
            // false and no dialog is reopened.
            outState.putBoolean("com.dortevik.extra.IS_FILTER_SHOWING", filterDialog.isVisible());
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);
        if(savedInstanceState != null)
        {
            // findAccountById falls back to the first account when the saved id is null or
            // unknown, so this is null only when there are no accounts. In that case the rest of
            // the state is not restored.
            selectedAccount = findAccountById(savedInstanceState.getString("com.dortevik.extra.SELECTED_ACCOUNT_ID"));
            if(selectedAccount != null)
            {
                filter = (FilterCriteria) savedInstanceState.getSerializable("com.dortevik.extra.FILTER");
                HashMap<String, Boolean> transactionUpdates = (HashMap<String, Boolean>) savedInstanceState.getSerializable("com.dortevik.extra.TRANSACTION_UPDATES");
                transactionsAdapter.checkedStates = transactionUpdates;
                transactionsAdapter.notifyDataSetChanged();
                // requireNonNull fails if the bundle has no saved checks map. The bar is shown
                // again only when at least one check was pending.
                if(Objects.requireNonNull(transactionUpdates).size() > 0)
                {
                    showMarkAttendedBar();
                }
                searchView.setQuery(savedInstanceState.getString("com.dortevik.extra.TEXT_SEARCH_QUERY"), false);

                boolean isFilterShowing = savedInstanceState.getBoolean("com.dortevik.extra.IS_FILTER_SHOWING", false);
                if(isFilterShowing)
                {
                    // showFilterDialog first looks for an existing fragment with the filter tag,
                    // so reopening here does not stack a second dialog on one the fragment manager
                    // already restored.
                    showFilterDialog();
                }
            }
        }
    }

    /**
     * Rebuilds the header from the current account list. It clears the old rows, styles the
     * active-account title bar, then inflates one row per account and stores a Pair of its 1-based
     * position and account as the row tag. selectAccount matches rows through that tag. Rows
     * alternate between odd and even unselected states: three accounts get positions 1, 2 and 3
     * and the states ODD, EVEN, ODD.
     */
    public void populateAccountList(final ViewGroup layout, LayoutInflater inflater)
    {
        // populate list of account
        int x = 0;
        // A new list is made to match removeAllViews below, so stale holders from an earlier build
        // are never recolored.
        accountRows = new ArrayList<>();
        ViewGroup accountsLayout = (ViewGroup) layout.findViewById(R.id.list_of_accounts_layout);
        accountsLayout.removeAllViews();

        ViewGroup transactionHeaderLayout = (ViewGroup)layout.findViewById(R.id.active_account);
        titleView = transactionHeaderLayout.findViewById(R.id.title);
        int headerTitleTextColor = ResourceResolver.instance.getColor2(R.string.alias_account_details_transactions_header_title_text_color_txt);
        titleView.setTextColor(headerTitleTextColor);

        LinearLayout transactionHeaderTitleLayout = transactionHeaderLayout.findViewById(R.id.main_view_frame);
        int headerTitleBackgroundColor = ResourceResolver.instance.getColor2(R.string.alias_account_details_transactions_header_title_background_color_txt);
        transactionHeaderTitleLayout.setBackgroundColor(headerTitleBackgroundColor);
        ImageLoader imageLoader = new ImageLoader();
        imageLoader.loadBackground(transactionHeaderTitleLayout, R.string.alias_transactionslist_transactionsubheaderbackground_img, null);

        for(final AccountDetails2 account : App.sharedInstance.appConfig.<AccountDetails2>getByTypeForAll(AccountFeature.ALL))
        {
            ViewGroup v = (ViewGroup) inflater.inflate(R.layout.history_account_item,
                                                       accountsLayout, false);

            // set item content in view
            x++;
            AccountRowHolder holder = new AccountRowHolder(v);
            // x is incremented before the parity test, so the first row is odd.
            AccountRowHolder.RowState initialState = ((x & 1) == 0 ? AccountRowHolder.RowState.UNSELECTED_EVEN : AccountRowHolder.RowState.UNSELECTED_ODD);
            holder.setState(initialState);
            holder.bind(account);


            // The row menu is disabled only when both details flags are off; either one enables
            // it.
            if(!ResourceResolver.instance.getBoolean2(R.string.alias_is_account_details_enabled) &&
                    !ResourceResolver.instance.getBoolean2(R.string.alias_is_account_details_better_mobile_enabled))
            {
                holder.setMenuEnabled(false);
            }
            else
            {
                holder.setMenuEnabled(true);
                holder.menuButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(final View view)
                    {
                        // The popup has a single see-details item. It selects the account with
                        // changed set to false, which resets the title, filter and search but
                        // leaves the selection and loader alone. It then opens AccountDetails,
                        // whose OK result clears the records and reloads the account list.
                        PopupMenu popup = new PopupMenu(holder.itemView.getContext(), holder.menuAnchor);
                        MenuItem item = popup.getMenu().add(ResourceResolver.instance.getTextValue(R.string.alias_accountpane_see_details_txt));
                        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
                        {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem)
                            {
                                selectAccount(account.accountNumber, true, false);
                                Intent accountDetailsIntent = new Intent( getActivity(), AccountDetails.class );
                                accountDetailsIntent.putExtra( "com.dortevik.extra.ACCOUNT", account );
                                startActivityForResult(accountDetailsIntent, REQUEST_ACCOUNT_DETAILS );
                                return true;
                            }
                        });
                        popup.show();
                    }
                });
            }
            v.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // changed is true when the current selection has an empty number or a
                    // different one, compared ignoring case. Tapping the row that is already
                    // selected passes false, so only the filter, search and title are reset.
                    // hasDetails comes from the tapped account.
                    selectAccount(account.accountNumber,
                            account.hasDetails,
                            TextUtils.isEmpty(selectedAccount.accountNumber) ||
                                    !selectedAccount.accountNumber.equalsIgnoreCase(account.accountNumber));
                }
            });
            // The Pair tag is what selectAccount casts back to find this row, so its type must
            // stay Pair<Integer, AccountDetails2>.
            v.setTag(new Pair<>(x, account));

            accountRows.add(holder);

            accountsLayout.addView(v);
        }
    }

    /**
     * Opens the deposit image viewer for one record. The list holds a single DepositItem built
     * with the selected account's internalId, and the position is 0.
     */
    public void openDepositImageViewer(DepositRecord record)
    {
        Intent intent = new Intent(getActivity(), DepositImagesViewerActivity.class);
        Bundle bundle = new Bundle();
        ArrayList<DepositItem> items = new ArrayList<>(1);
        items.add(new DepositItem(record, selectedAccount.internalId));
        bundle.putSerializable("deposit_image_view_list", items);
        bundle.putInt("deposit_image_view_position", 0);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Every call callback turns the filter button back on, undoing the disable at the start of
     * loadTransactions. The outer switch routes on call id and the inner one on code 200 or 201.
     */
    @Override
    public void onCallStartedExtras(int callId, int code, Bundle extras)
    {
        super.onCallStartedExtras(callId, code, extras);
        filterButton.setEnabled(true);
        switch(callId)
        {
            // transactions of the selected account
            case 7602:
                switch(code)
                {
                    case 200:

                        if(transactionsAdapter != null)
                        {
                            // pendingDepositState holds the latest loaded page. While it is null,
                            // nothing on screen is updated.
                            if(App.sharedInstance.appConfig.findByCode(selectedAccount.accountNumber).pendingDepositState != null)
                            {
                                // Only the first successful load seeds the filter's dates and
                                // types from the account; later loads keep whatever the user
                                // chose.
                                if(initialLoadPending)
                                {
                                    initialLoadPending = false;
                                    initFilterFromAccount();
                                }
                                contentView.setVisibility(View.VISIBLE);
                                //update the transactions in adapter
                                List<DepositRecord> transactions = new ArrayList<>((Collection<DepositRecord>) App.sharedInstance.appConfig.findByCode(selectedAccount.accountNumber).pendingDepositState.value);
                                // A loader removed earlier by setLoader(null) after a reset or an
                                // error is reattached here. It is wired the same way selectAccount
                                // does it: mode 2, linked in both directions, page 0 requested.
                                if (transactionsAdapter.loader == null)
                                {
                                    activeLoader.mode = 2;
                                    transactionsAdapter.loader = activeLoader;
                                    activeLoader.adapter = transactionsAdapter;
                                    activeLoader.loadPage(0);
                                    transactionsAdapter.notifyDataSetChanged();
                                }
                                // The item update is posted to the UI thread through the loader's
                                // activity.
                                transactionsAdapter.loader.activity.runOnUiThread(
                                        new ItemsUpdateRunnable(transactionsAdapter.loader, transactions));

                                transactionCount = transactions.size();

                                // scrollPending is one-shot. If the list has not reached position
                                // 3 (the header is 0), it scrolls there and clears the flag, so
                                // later pages do not scroll again.
                                if(App.sharedInstance.appConfig.findByCode(selectedAccount.accountNumber).scrollPending
                                        && transactionsList.getLastVisiblePosition() < 3)
                                {
                                    transactionsList.smoothScrollToPosition( 3 );
                                    App.sharedInstance.appConfig.findByCode(selectedAccount.accountNumber).scrollPending = false;
                                }
                            }
                        }

                        // When the account is marked resetPending, the loader is detached after
                        // the update, so no more pages are requested. clearTransactions or a
                        // filter result reattach it and clear the flag.
                        if(App.sharedInstance.appConfig.findByCode(selectedAccount.accountNumber).resetPending)
                        {
                            transactionsAdapter.setLoader(null);
                        }
                        break;
                    case 201:
                        // On failure the loader is detached to stop paging, and the message from
                        // EXTRA_TEXT is shown.
                        transactionsAdapter.setLoader(null);
                        showError(extras.getString(Intent.EXTRA_TEXT));
                        break;
                }
                break;
            // mark attended update
            case 7603:
                switch (code)
                {
                    case 200:
                        showAlert(ResourceResolver.instance.getTextValue(R.string.alias_mark_attended_update_success_message_title_txt),
                                ResourceResolver.instance.getTextValue(R.string.alias_mark_attended_update_success_message_txt));
                        // After a successful save, the saved flags are applied by id to the cached
                        // depositState records, so the cache matches what was sent.
                        HashMap<String, Boolean> updates = transactionsAdapter.checkedStates;
                        for(DepositRecord record: App.sharedInstance.appConfig.findByCode(selectedAccount.accountNumber).depositState.value)
                        {
                            if (updates.containsKey(record.id))
                            {
                                record.attended = updates.get(record.id);
                            }
                        }
                        // apply the saved states to the listed records and drop them from the pending updates
                        for(Object item : transactionsAdapter.items)
                        {
                            // Items that are not DepositRecord objects, and records without an id,
                            // are skipped. Checks for ids not present in items stay in
                            // checkedStates.
                            if(item instanceof DepositRecord)
                            {
                                DepositRecord record = (DepositRecord) item;
                                String id = record.id;
                                if(id != null && transactionsAdapter.checkedStates.containsKey(id))
                                {
                                    record.attended = transactionsAdapter.checkedStates.get(id);
                                    transactionsAdapter.checkedStates.remove(id);
                                }
                            }
                        }
                        transactionsAdapter.notifyDataSetChanged();
                        hideMarkAttendedBar();
                        break;
                    case 201:
                        // On failure the bar is hidden, but checkedStates is kept, so the checks
                        // stay visible in the list.
                        hideMarkAttendedBar();
                        showError(extras.getString(Intent.EXTRA_TEXT));
                        break;
                }
                break;
            // image of one transaction
            case 7605:
                switch(code)
                {
                    case 200:
                        // The image arrives as Base64 text. It is decoded into a bitmap, written
                        // to an app-private file, and passed by file name to
                        // AttachedImageActivity.
                        TransactionImage transactionImage = (TransactionImage) extras
                                .getSerializable("com.dortevik.intent.extra.IMAGE_FOR_TRANSACTION");

                        byte[] data = Base64.decode(Objects.requireNonNull(transactionImage).image, Base64.DEFAULT);
                        // decodeByteArray returns null when the bytes are not an image. The
                        // compress call below then throws, and the catch shows the cannot-load
                        // snackbar.
                        Bitmap img = BitmapFactory.decodeByteArray(data, 0, data.length);
                        // The name is "bitmap_" plus the current time in milliseconds, so each
                        // load writes a new file. The content is written as JPEG at quality 80.
                        String filename = DialogHelper.startBuilder("bitmap_").append(new Date().getTime()).append(".png").toString();
                        try
                        {
                            FileOutputStream fo = Objects.requireNonNull(getActivity()).openFileOutput(filename, Context.MODE_PRIVATE);
                            try
                            {
                                img.compress(Bitmap.CompressFormat.JPEG, 80, fo);
                            }
                            finally
                            {
                                // The stream is closed in finally, so a failing compress does not
                                // leave it open.
                                fo.close();
                            }
                            img.recycle();
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                            CrashReporter.report(e,
                                                 Collections.singletonMap("Exception " + "onReceiveResult ", TAG));
                            showSnackbar(ResourceResolver.instance.getTextValue(R.string.alias_global_cannot_load_image_txt));
                            // This break leaves the 200 case, so the viewer is not opened when the
                            // file could not be written.
                            break;
                        }

                        Intent intent = new Intent(getActivity(), AttachedImageActivity.class);
                        intent.putExtra("com.dortevik.extra.TRANSACTION_ID", selectedTransaction.id);
                        intent.putExtra("com.dortevik.extra.IMAGE_FILE_NAME", filename);
                        // Whatever the viewer returns is handled in the
                        // REQUEST_ATTACHED_IMAGE_VIEW branch.
                        startActivityForResult(intent, REQUEST_ATTACHED_IMAGE_VIEW);
                        break;
                    case 201:
                        showError(extras.getString(Intent.EXTRA_TEXT));
                        break;
                }
                break;
            // image attached to one transaction
            case 7606:
                switch(code)
                {
                    case 200:
                        // On a successful attach, the returned message is shown and the cached
                        // records are cleared without reloading the account list.
                        String successMessage = extras.getString("com.dortevik.intent.extra.MESSAGE_FROM_SAMI");
                        showSnackbar(successMessage);
                        clearTransactions(false);
                        checkSessionTimeout();
                        break;
                    case 201:
                        showError(extras.getString(Intent.EXTRA_TEXT));
                        break;
                }
                break;
            // account list
            case 7601:
                // The blocker frame from pull-to-refresh is hidden for both codes. getView can be
                // null if the view is already gone.
                View rootView = getView();
                if(rootView != null)
                {
                    rootView.findViewById(R.id.blockerFrame).setVisibility(View.GONE);
                }
                switch(code)
                {
                    case 200:
                        // Removes every row from the parent of the first row, which is the
                        // accounts layout, before rebuilding it.
                        if( accountRows != null && !accountRows.isEmpty() && accountRows.get(0) != null )
                        {
                            ((ViewGroup) accountRows.get( 0 ).itemView.getParent()).removeAllViews();
                        }
                        transactionCount = 0;
                        // The count and list are emptied before reselecting, so records of the
                        // previous list are not shown with the new selection.
                        transactionsAdapter.setItems(new ArrayList());
                        // The selected account is looked up again by id in the reloaded list.
                        // If the id is gone, or none was selected before the first load,
                        // findAccountById falls back to the first account.
                        selectedAccount = findAccountById(selectedAccount == null ? null : selectedAccount.accountNumber);
                        // If the reloaded list is empty, selectedAccount becomes null and the
                        // header is not rebuilt.
                        if(selectedAccount != null)
                        {
                            emptyLayout.setVisibility(View.GONE);
                            // Uses the system inflater service here, while onResume passes the
                            // activity's inflater; both inflate the same row layouts.
                            populateAccountList(accountsHeader, (LayoutInflater) Objects.requireNonNull(getActivity()).getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                            selectAccount(selectedAccount.accountNumber, true, true);
                        }
                        break;
                    case 201:
                        showError(extras.getString(Intent.EXTRA_TEXT));
                        break;
                }
                break;
        }
    }


    @Override
    public void onCallStarted(int callId, int code)
    {
        // The base handling runs only when no swipe refresh is in progress and the loader is
        // absent or not exhausted.
        if(!refreshLayout.isRefreshing())
        {
            if(activeLoader == null || !activeLoader.exhausted)
            {
                super.onCallStarted(callId, code);
            }
        }
    }


    @Override
    public void onResult(StatusInfo result)
    {
        // A selected status reloads the account list. A visible status with a title uses that
        // title as the account number and loads 20 records from 0, unfiltered, which also empties
        // the adapter first.
        if(result.selected)
        {
            // refresh accounts list
            reloadAccounts();
        }
        else if(result.visible && result.title != null)
        {
            forwardErrorCode(105);
            transactionCount = 0;
            loadTransactions(result.title, false, 20, 0);
        }
    }

    public void reloadAccounts()
    {
        // The result comes back as call id 7601.
        AccountListRequest request = new AccountListRequest();
        getCallManager().executeCall(false, request, false);
    }

    /**
     * Empties the selected account's cached records and primary options and clears the adapter. It
     * then reattaches activeLoader and clears resetPending so paging can start again. When
     * reloadAccounts is true, the account list is requested as well.
     */
    public final void clearTransactions(boolean reloadAccounts)
    {
        App.sharedInstance.appConfig.findByCode(selectedAccount.accountNumber).depositState = new BillPayState(new ArrayList<DepositRecord>());
        App.sharedInstance.appConfig.setPrimaryOptionsFor(new ArrayList<>(), selectedAccount.accountNumber);
        transactionCount = 0;
        transactionsAdapter.setItems((List) null);
        transactionsAdapter.setLoader(activeLoader);
        App.sharedInstance.appConfig.findByCode(selectedAccount.accountNumber).resetPending = false;
        transactionsAdapter.notifyDataSetInvalidated();
        if(reloadAccounts)
        {
            reloadAccounts();
        }
    }

    /**
     * @param activeAccount id of the account to show
     */
    public void selectAccount(String activeAccount, boolean hasDetails, boolean changed)
    {
        // findAccountById falls back to the first account, so this is non-null whenever any
        // account exists, even for an unknown id.
        final AccountDetails2 account = findAccountById(activeAccount);
        //reset filter
        filter.typeEnabled = false;
        filter.amountEnabled = false;
        filter.dateEnabled = false;
        // The enabled flags are cleared on the previous object before it is replaced by a fresh
        // default one, and the icon is then updated to match.
        filter = new FilterCriteria();
        updateFilterIcon();
        // Clearing the query with submit true also runs the adapter filter with empty text, so the
        // full list is shown.
        searchView.setQuery("", true);

        // This reads the records of the account selected before this call, because selectedAccount
        // is reassigned only inside the changed branch below. The copy made on the next line is
        // therefore stored under the previous account's id.
        List<DepositRecord> oldList = App.sharedInstance
                                                               .appConfig
                                                               .findByCode(selectedAccount.accountNumber).depositState.value;


        App.sharedInstance.appConfig.setPrimaryOptionsFor(new ArrayList<>(oldList), selectedAccount.accountNumber);

        String title = ResourceResolver.instance.getTextValue(R.string.alias_account_details_transactions_header_title_prefix_txt);
        // Example: a prefix "Transactions", display name "Checking" and internalId 12 give
        // "Transactions Checking 12"; with an empty prefix the title is "Checking 12".
        String suffix = " " + account.internalId;
        String displayName = account.displayName + suffix;
        if( !TextUtils.isEmpty( title ) )
        {
            title = DialogHelper.concat(title, " ", displayName );
        }
        else
        {
            title = displayName;
        }
        // titleView is null until populateAccountList has run, so it is fetched from the header
        // here if needed.
        if(titleView == null && accountsHeader != null)
        {
            ViewGroup mainContent = accountsHeader.findViewById( R.id.active_account );
            titleView = mainContent.findViewById( R.id.title );
        }
        if( titleView != null )
        {
            titleView.setText( title );
        }

        // Only a changed selection updates selectedAccount, seeds the filter, recolors the rows
        // and replaces the loader.
        if(changed)
        {
            selectedAccount = account;
            initFilterFromAccount();
            //set all account rows to the unselected color
            int index = 0;
            // Uses the same 1-based parity as populateAccountList, so rows get back their original
            // alternating colors.
            for(AccountRowHolder row : accountRows)
            {
                index++;
                AccountRowHolder.RowState state_row = ((index & 1) == 0) ? AccountRowHolder.RowState.UNSELECTED_EVEN : AccountRowHolder.RowState.UNSELECTED_ODD;
                row.setState(state_row);
            }

            //now find the row corresponding to this account and set it to selected
            boolean rowFound = false;
            for(AccountRowHolder row : accountRows)
            {
                // Reads the account from the Pair tag set in populateAccountList and compares
                // account numbers ignoring case.
                if((((Pair<Integer, AccountDetails2>) row.itemView
                        .getTag()).second).accountNumber

                        .equalsIgnoreCase(account.accountNumber))
                {
                    // this is the row corresponding to account
                    row.setState(AccountRowHolder.RowState.SELECTED);
                    rowFound = true;
                    break;
                }
            }

            if(!rowFound)
            {
                // Thrown when accountRows holds no row for the account, for example if the rows
                // were built from an account list that has since changed.
                throw new RuntimeException(DialogHelper.startBuilder("AccountDetails2 row not found for account ").append(account.accountNumber).toString());

            }

            // Both the caller's hasDetails and the account's own flag must be true. onResume and
            // the 7601 handler pass true, while a row tap passes the account's flag.
            if(hasDetails && account.hasDetails)
            {
                // the account has details, switch to it
                transactionCount = 0;
                // A new loader is made for each selection and wired in both directions in mode 2.
                // It then requests page 0.
                activeLoader = new AccountLoader(this, getActivity(), account);

                activeLoader.mode = 2;
                transactionsAdapter.loader = activeLoader;
                activeLoader.adapter = transactionsAdapter;
                activeLoader.loadPage(0);
                transactionsAdapter.notifyDataSetChanged();

                BillPayState loadedState = App.sharedInstance.appConfig.findByCode(account.accountNumber).pendingDepositState;

                // A cached page marked stale, or one with no items, is not shown. The list
                // starts empty and waits for the loader's page 0 instead.
                if(loadedState == null || loadedState.value == null || loadedState.stale)
                {
                    transactionsAdapter.setItems(new ArrayList());
                    transactionCount = 0;
                }
                else
                {
                    transactionsAdapter.setItems((List) App.sharedInstance
                                                           .appConfig
                                                           .findByCode(account.accountNumber).pendingDepositState.value);
                }
                transactionsAdapter.notifyDataSetChanged();
                // Scrolls so that position 3, counting the header as 0, comes into view, but only
                // when the list has not reached it yet.
                if( transactionsList.getLastVisiblePosition() < 3 )
                {
                    transactionsList.smoothScrollToPosition( 3 );
                }


            }
            else
            {
                // it doesn't, set an empty adapter
                transactionsAdapter.setItems(new ArrayList());
                // Without details, the loader is detached so no pages are requested, and the list
                // scrolls to position 1, the first row after the header.
                transactionsAdapter.setLoader(null);

                transactionsList.smoothScrollToPosition(1);
            }
        }
    }

    /**
     * Looks for an existing dialog by tag and creates one only if none exists. The dialog gets the
     * account number and a copy of the filter, so its edits do not touch filter until a result
     * arrives. The target fragment makes that result arrive as REQUEST_FILTER.
     */
    public void showFilterDialog()
    {
        FragmentManager fm = getFragmentManager();
        filterDialog = (FilterDialog) Objects.requireNonNull( fm ).findFragmentByTag( "filter_dialog" );
        if(filterDialog == null)
        {
            filterDialog = new FilterDialog();

            Bundle args = new Bundle();
            args.putString("com.dortevik.extra.ACCOUNT_NUMBER", selectedAccount.accountNumber);
            args.putSerializable("com.dortevik.extra.FILTER", filter.copy());

            filterDialog.setArguments(args);
            filterDialog.show(getFragmentManager(), "filter_dialog");
            filterDialog.setTargetFragment(this, REQUEST_FILTER);
        }
    }

    /**
     * Matches the account number ignoring case, so "ab12" finds "AB12". A null, empty or unknown
     * id returns the first account, and null is returned only when there are no accounts.
     */
    public AccountDetails2 findAccountById(String accountId)
    {
        if( !TextUtils.isEmpty( accountId ) )
        {
            List<AccountDetails2> accounts = App.sharedInstance.appConfig.getByTypeForAll(AccountFeature.ALL);
            for(AccountDetails2 tempAccount : accounts)
            {
                if(tempAccount.accountNumber.equalsIgnoreCase(accountId))
                {
                    return tempAccount;
                }
            }
        }
        if( App.sharedInstance.appConfig.getByTypeForAll(AccountFeature.ALL).size() > 0 )
        {
            return App.sharedInstance.appConfig.<AccountDetails2>getByTypeForAll(AccountFeature.ALL).get( 0 );
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch(requestCode)
        {
            // A cancelled capture returns without changes. Otherwise the file at pendingImagePath
            // is read and uploaded for selectedTransaction, and the result arrives as call id
            // 7606.
            case REQUEST_PHOTO_CAPTURE:
                if(resultCode != Activity.RESULT_OK)
                {
                    return;
                }

                String imagePath = pendingImagePath;
                byte[] imageData = imageLoader.loadLocalImage(imagePath);
                getCallManager().executeCall(false, new SetTransactionImageRequest(selectedTransaction.id, "transactionImage.txt", imageData), false);

                break;
            case REQUEST_PHOTO_LOAD:
                if(resultCode != Activity.RESULT_OK)
                {
                    return;
                }
                // This starts as an empty array, not null. If readAttachment throws, it is set to
                // null. A null value shows the cannot-load snackbar and nothing is uploaded.
                byte[] attachmentData = new byte[]{};
                try
                {
                    attachmentData = imageLoader.readAttachment(data);
                }
                catch(IOException iOException)
                {
                    iOException.printStackTrace();
                    CrashReporter.report(iOException,
                                         Collections.singletonMap("Exception " + "onActivityResult ", TAG));
                    attachmentData = null;
                }

                // readAttachment may also return null by itself, which takes the same snackbar
                // path.
                if(attachmentData == null)
                {
                    showSnackbar(ResourceResolver.instance.getTextValue(R.string.alias_global_cannot_load_image_txt));
                    return;
                }

                getCallManager().executeCall(false, new SetTransactionImageRequest(selectedTransaction.id, "transactionImage.txt", attachmentData), false);
                break;
            case REQUEST_ATTACHED_IMAGE_VIEW:
                if(resultCode == Activity.RESULT_OK)
                {
                    // EXTRA_TEXT carries the string "true" when the image was replaced or saved.
                    // In that case the cached records are cleared so the list reloads.
                    // requireNonNull fails if the result has no extras.
                    String replaceOrSave = Objects.requireNonNull(data.getExtras()).getString(Intent.EXTRA_TEXT);
                    String successMessage = data.getExtras().getString("com.dortevik.extra.MESSAGE_FROM_SAMI");
                    if(Objects.requireNonNull(replaceOrSave).equals("true"))
                    {
                        showSnackbar(successMessage);
                        clearTransactions(false);
                    }
                    else
                    {
                        if(!TextUtils.isEmpty(successMessage))
                        {
                            showSnackbar(successMessage);
                        }
                    }
                }
                else if(resultCode != Activity.RESULT_CANCELED)
                {
                    super.onActivityResult(requestCode, resultCode, data);
                }

                break;
            case REQUEST_ACCOUNT_DETAILS:
                // An OK result shows the optional snackbar text, then clears the records and
                // reloads the account list.
                if( resultCode == Activity.RESULT_OK )
                {
                    if(data != null)
                    {
                        showSnackbar(data.getStringExtra("com.dortevik.extra.SNACKBAR_TEXT"));
                    }
                    clearTransactions(true);
                }
                break;
            case REQUEST_FILTER:
                filterDialog = null; //remove the temporary copy
                // A cancelled dialog leaves filter as it was. An OK result installs the returned
                // filter. A default filter clears primary options, the adapter and the search;
                // otherwise the cached records are copied into primary options and shown, and the
                // count is set to their size.
                if(resultCode == Activity.RESULT_OK)
                {
                    filter = (FilterCriteria) data.getSerializableExtra("com.dortevik.extra.FILTER");
                    updateFilterIcon();

                    if(filter.isDefault())
                    {
                        App.sharedInstance.appConfig.setPrimaryOptionsFor(new ArrayList<DepositRecord>(), selectedAccount.accountNumber);
                        transactionCount = 0;
                        transactionsAdapter.setItems((List) null);
                        searchView.setQuery("", true);
                    }
                    else
                    {
                        List records = App.sharedInstance
                                                          .appConfig
                                                          .findByCode(selectedAccount.accountNumber).depositState.value;
                        App.sharedInstance.appConfig.setPrimaryOptionsFor(new ArrayList(records), selectedAccount.accountNumber);
                        transactionsAdapter.setItems(records);
                        transactionCount = records.size();
                        transactionsAdapter.notifyDataSetInvalidated();
                    }

                    // Both branches reattach the loader and clear resetPending, so paging resumes
                    // under the new filter.
                    transactionsAdapter.setLoader(activeLoader);
                    App.sharedInstance.appConfig.findByCode(selectedAccount.accountNumber).resetPending = false;
                    transactionsAdapter.notifyDataSetInvalidated();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Creates the capture intent and target file through the file provider authority. The file's
     * absolute path is stored before launching, so the result handler can read it. IOException
     * from creating the intent is passed on to the caller.
     */
    public void startCameraCapture() throws IOException
    {
        Pair<Intent, File> intentFilePair = UiHelper.createCaptureIntent(getActivity(), "com.dortevik.firstunited.fileprovider");
        pendingImagePath = intentFilePair.second.getAbsolutePath();
        startActivityForResult(intentFilePair.first, REQUEST_PHOTO_CAPTURE);
    }

    /**
     * Wraps a gallery pick limited to images in a chooser titled from the select-file alias. The
     * result arrives as REQUEST_PHOTO_LOAD.
     */
    public void openImagePicker()
    {
        // Intent for picking an image from the gallery
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.setType("image/*");
        // Set the title
        String selectFile = ResourceResolver.instance.getTextValue(R.string.alias_global_select_file_txt);
        Intent chooserIntent = Intent.createChooser(galleryIntent, selectFile);
        // Start a photo picker to select a photo
        startActivityForResult(chooserIntent, REQUEST_PHOTO_LOAD);
    }

    /**
     * A default filter shows the plain button image; any other filter shows the selected image.
     */
    public void updateFilterIcon()
    {
        if(filter.isDefault())
        {
            ImageLoader imageLoader = new ImageLoader();
            imageLoader.loadImage(filterButton, R.string.alias_filters_transactions_filterbutton_img);
        }
        else
        {
            ImageLoader imageLoader = new ImageLoader();
            imageLoader.loadImage(filterButton, R.string.alias_filters_transactions_filterbuttonselected_img);
        }
    }

    /**
     * Acts only while the search view is not visible, which is the state showMarkAttendedBar
     * leaves. The pivots are set before animating: the bar at its bottom edge, the search view at
     * its top.
     */
    public void hideMarkAttendedBar()
    {
        if(searchView.getVisibility() != View.VISIBLE)
        {
            markAttendedLayout.setPivotY(markAttendedLayout.getHeight());
            viewAnimator.hide(markAttendedLayout);
            searchView.setPivotY(0.0F);
            viewAnimator.show(searchView);
        }
    }

    /**
     * Acts only when the bar is not already visible, so repeated calls do not restart the
     * animation. The bar is made visible before its pivot is set from its height and the show
     * animation runs.
     */
    public void showMarkAttendedBar()
    {
        if(markAttendedLayout.getVisibility() != View.VISIBLE)
        {
            searchView.setPivotY(0.0F);
            viewAnimator.hide(searchView);
            markAttendedLayout.setVisibility(View.VISIBLE);
            markAttendedLayout.setPivotY(markAttendedLayout.getHeight());
            viewAnimator.show(markAttendedLayout);
        }
    }

    /**
     * Disables the filter button until the next call callback re-enables it. Each filter part is
     * sent only when its enabled flag is set, and null otherwise. Selected types are sent as text,
     * so ids A and B become "[A, B]".
     */
    public void loadTransactions(String accountNumber, boolean filtered, int transactionsPerPage, int lastTransactionNumber)
    {

        filterButton.setEnabled(false);

        TransactionsRequest request = new TransactionsRequest(accountNumber, transactionsPerPage, lastTransactionNumber,
                filter.dateEnabled ? filter.dateLo.getTime() : null,
                filter.dateEnabled ? filter.dateHi.getTime() : null,
                filter.amountEnabled ? filter.minAmount : null,
                filter.amountEnabled ? filter.maxAmount : null,
                filter.typeEnabled ? Arrays.deepToString(filter.selectedTypes.toArray()) : null, filtered);

        getCallManager().executeCall(true, request, true);
        //clear adapter unless we are loading more transactions
        if(!filtered)
        {
            ((TransactionAdapter) ((HeaderViewListAdapter) transactionsList.getAdapter()).getWrappedAdapter()).items.clear();
            transactionsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Seeds the filter only when the account has a config entry with a loaded page and both
     * calendars are set. The calendars are cloned so editing the filter does not change the
     * account. Every secondary option id is added to selectedTypes.
     */
    public final void initFilterFromAccount()
    {
        boolean hasPendingFilters = App.sharedInstance.appConfig
                .findByCode(selectedAccount.accountNumber) != null &&
                App.sharedInstance.appConfig
                        .findByCode(selectedAccount.accountNumber).pendingDepositState != null &&
                selectedAccount.endCalendar != null &&
                selectedAccount.startCalendar != null;
        if(hasPendingFilters)
        {
            filter.dateHi = (Calendar) selectedAccount.endCalendar.clone();
            filter.dateLo = (Calendar) selectedAccount.startCalendar.clone();
            List<FilterOption> options = App.sharedInstance.appConfig
                    .findByCode(selectedAccount.accountNumber).secondaryOptions;
            if(options != null)
            {
                for(FilterOption option : options)
                {
                    filter.selectedTypes.add(option.id);
                }
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit(String s)
    {
        // Returning false leaves submit handling to the SearchView.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s)
    {
        // An empty query removes the list's text filter; any other text is set as the filter.
        if(TextUtils.isEmpty(s))
        {
            transactionsList.clearTextFilter();
        }
        else
        {
            transactionsList.setFilterText(s);
        }
        return true;
    }

    @Override
    public void onCallFinished()
    {
        // Stops the pull-to-refresh spinner after each call finishes, whichever request it was.
        super.onCallFinished();
        refreshLayout.setRefreshing(false);
    }

}
