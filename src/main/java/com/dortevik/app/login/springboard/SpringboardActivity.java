/*
 * Shows the pre-login springboard and sends the user on to login or the dashboard. onAfterCreate
 * brands the window, logo and marketing banner, then reads a template id that setupMenuForTemplate
 * uses to show a menu grid, a grid plus a scroll bar, or to go straight to login. The templateId
 * field is set once during creation and read again in onActivityResult to rebuild the menu or
 * restart login. Every startActivity call passes through the override below, which can wrap a
 * target in login and starts login intents for request code 3; onActivityResult then turns code 3
 * results into launchDashboard, finish or a menu rebuild.
 */
package com.dortevik.app.login.springboard;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import androidx.percentlayout.widget.PercentLayoutHelper;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.bumptech.glide.Glide;
import com.dortevik.App;
import app.accounts.details.AccountDetailsFragment;
import app.branding.BrandingStyle;
import app.branding.StartScreenManager;
import alerts.adapter.DeliveryOptionsAdapter;
import com.dortevik.app.branding.menu.MenuSource;
import app.telvilia.TelviLiaInfoFragment;
import com.dortevik.app.dashboard.DashboardActivity;
import com.dortevik.app.login.login.LoginActivity;
import app.navigation.BaseActivity;
import app.navigation.SessionLogoutHandler;
import app.navigation.SpringboardClickListener;
import com.dortevik.app.onboarding.dialog.OnboardingDialog;
import app.callback.IntentRouterImpl;
import app.image.ImageLoader;
import app.requests.LoyaltyLogin;
import app.resources.MarketingManager;
import app.resources.ResourceResolver;
import com.dortevik.firstunited.R;
import app.shortcut.Candidate;
import app.data.telvilia.TelviLiaStatus;
import app.data.feature.FeatureGroup;
import com.dortevik.platform.feature.marketing.MarketingContent;
import app.ui.util.UiHelper;
import app.data.AppSession;
import com.dortevik.widgets.FixedHorizontalScrollView;
import com.dortevik.widgets.MenuItemScrollbar;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays the springboard menu shown before login.
 **/
public class SpringboardActivity extends BaseActivity implements OnboardingDialog.OnboardingListener {

    /**
     * Shared by the logo, the logo background and the scroll menu background; the landscape window
     * background uses its own new ImageLoader instead.
     */
    public final ImageLoader imageLoader = new ImageLoader();
    /**
     * Set in onAfterCreate after remapping 9 to 10 and 11 to 12, so it only ever holds the value
     * passed to the last setupMenuForTemplate from there; onActivityResult reads it to decide
     * between restarting login, finishing and rebuilding the menu.
     */
    public int templateId;

    /**
     * Create an intent that shows this activity.
     */
    public static Intent createIntent() {
        // Built from the application context held by App, so no activity instance is needed to
        // create the intent.
        return new Intent(App.sharedInstance.getApplicationContext(), SpringboardActivity.class);
    }

    /**
     * One subscriber type serves both the grid and the scroll menu: each emitted item is cast to
     * Candidate, so anything else throws ClassCastException, and its priority is forwarded to a
     * SpringboardClickListener bound to this activity.
     */
    public class MenuItemAction implements Action1<Object> {

        public final SpringboardClickListener helper;

        @Override
        public void call(Object object) {
            final Candidate candidate = (Candidate) object;
            helper.handleButtonClick(candidate.priority);
        }

        public MenuItemAction(SpringboardActivity activity) {
            helper = new SpringboardClickListener(activity);
        }
    }

    /**
     * Column count, spacing and margins are applied at once, but the adapter is only created when
     * the returned Observable is subscribed. It filters MenuSource.gridItems off the main thread,
     * gathers the eligible ones into one list, installs the adapter on the main thread, then
     * re-emits whatever adapter.itemMap emits, bounded by the activity's bindToLifecycle
     * transformer.
     */
    public final Observable<Candidate> setupMenuGrid(GridView grid) {

        // Update the grid to have the configured number of columns
        grid.setNumColumns(ResourceResolver.instance.getInteger(R.string.alias_mainoptionsmenu_buttoncontainerrowcol_txt));
        // Doubled once and reused four times so the outer margins equal the gaps between cells; a
        // 6px springboard_spacing gives 12px spacing and 12px left and right margins.
        final int defaultSpacing = getResources().getDimensionPixelSize(R.dimen.springboard_spacing) * 2;
        grid.setHorizontalSpacing(defaultSpacing);
        grid.setVerticalSpacing(defaultSpacing);

        // Update the side margins of the grid to match the spacing
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) grid.getLayoutParams();
        layoutParams.leftMargin = defaultSpacing;
        layoutParams.rightMargin = defaultSpacing;
        grid.setLayoutParams(layoutParams);

        return Observable.from(MenuSource.gridItems)
                .subscribeOn(Schedulers.computation())
                .filter(Candidate::isEligible)
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(candidates -> {
                    DeliveryOptionsAdapter adapter = new DeliveryOptionsAdapter(candidates);
                    grid.setAdapter(adapter);
                    return adapter.itemMap;
                })
                .compose(this.<Candidate>bindToLifecycle());
    }

    @Override
    public void onAfterCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mainoptions);
        // Clears the theme's window background; the branded background is applied just below.
        getWindow().setBackgroundDrawable(null);

        // Check if the screen is larger than the small size class
        boolean isLargeScreen = false;
        // The masked value is the size class: small is 1, normal 2, large 3, xlarge 4. So a normal
        // phone (2) counts as large here, and only small (1) or undefined (0) screens stay false.
        // This reads the resolver's context configuration, not the activity's.
        if ((ResourceResolver.instance.context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > 1) {
            isLargeScreen = true;
        }

        boolean isLandscape = false;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        }

        final ResourceResolver resolver = ResourceResolver.instance;

        // Load the background
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            final int landscapeBackground = BrandingStyle.SPRINGBOARD.landscapeBackgroundImage;
            final int background = BrandingStyle.SPRINGBOARD.backgroundImage;
            View decorView = getWindow().getDecorView();
            // The callback receives the measured width and height and sets the window background
            // at that size through UiHelper.
            new ImageLoader().loadSizedBackground(decorView,
                    (width, height) -> UiHelper.setSizedWindowBackground(this, background, width, height),
                    landscapeBackground);
        } else {
            UiHelper.setWindowBackground(this, BrandingStyle.SPRINGBOARD.backgroundImage);
        }

        // Set the logo's background image and size it
        final View logoBackground = findViewById(R.id.logo_background);
        imageLoader.loadBackground(logoBackground, R.string.alias_mainoptions_primarylogobackground_img, null);
        // The cast requires logo_background to sit in a PercentRelativeLayout. Landscape sets a
        // width fraction, such as 0.4 for 40 percent, and portrait sets an aspect ratio.
        // Float.parseFloat throws NumberFormatException if the branded text is not a number.
        PercentLayoutHelper.PercentLayoutInfo logoBackgroundPercents = ((PercentRelativeLayout.LayoutParams) logoBackground.getLayoutParams()).getPercentLayoutInfo();

        if (isLandscape) {
            logoBackgroundPercents.widthPercent = Float.parseFloat(resolver.getTextValue(BrandingStyle.SPRINGBOARD.landscapeLogoPercentWidth));
        } else {
            logoBackgroundPercents.aspectRatio = Float.parseFloat(resolver.getTextValue(BrandingStyle.SPRINGBOARD.portraitLogoAspectRatio));
        }

        // Load the logo
        final ImageView logo = logoBackground.findViewById(R.id.iv_logo);
        // The logo is drawn on every non-small screen, and on small screens only when the branding
        // flag is true; otherwise any image is cleared.
        if(isLargeScreen || resolver.getBooleanOr(BrandingStyle.SPRINGBOARD.showSmallPrimaryLogo, false )) {
            imageLoader.loadImage(logo, BrandingStyle.SPRINGBOARD.primaryLogoImage);
        }
        else {
            logo.setImageDrawable(null);
        }

        final ImageView banner = (ImageView) findViewById(R.id.iv_banner2);
        // Only the first BANNER group is shown. If the manager or its content is null, the banner
        // keeps whatever visibility the layout gives it.
        MarketingManager marketingManager = resolver.resources;
        if (marketingManager != null) {
            MarketingContent content = marketingManager.content;
            if (content != null) {
                List<FeatureGroup> groups = content.getItems(FeatureGroup.Placement.BANNER, false);
                if (groups.isEmpty()) {
                    banner.setVisibility(View.GONE);
                } else {
                    final FeatureGroup group = groups.get(0);
                    banner.setVisibility(View.VISIBLE);
                    Glide.with(this)
                            .load(resolver.getStaticUri(group.imageName))
                            .into(banner);
                    // A click listener is attached only when the web URI passes isValidUrl; an
                    // invalid link still shows the image and description, with no click handling.
                    final Uri webUri = resolver.getWebUri(group.link);
                    if (UiHelper.isValidUrl(webUri.toString())) {
                        banner.setOnClickListener(v -> {
                            // Records tracking event 1711, then opens the link with an implicit
                            // ACTION_VIEW intent. With no component, the startActivity override
                            // passes it straight to super.
                            UiHelper.getInstanceOrDefault().track(1711);
                            final Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(webUri);
                            startActivity(intent);
                        });
                    }
                    banner.setContentDescription(group.description);
                }
            }
        }


        UiHelper.styleBrandedScreen(this, findContentView(), resolver, isLandscape);
        // setup the menu
        templateId = resolver.getIntegerOr(isLargeScreen ?
                R.string.alias_mainoptionstemplateid :
                R.string.alias_mainoptionstemplateidsmall, 0);

        // Map the deprecated login templates 9 and 11 to their replacements
        switch (templateId) {
            // For example, a configured 9 becomes 10, which opens login directly, and 11 becomes
            // 12, the grid without the command bar; other values pass through unchanged.
            case 9:
                templateId = 10;
                break;
            case 11:
                templateId = 12;
                break;
        }

        // grab shortcut extra, if it's present
        String shortName = null;
        // The shortcut name is kept for the navigation below; the menu is set up the same way
        // whether or not it is present.
        if ((shortName = getIntent().getStringExtra("com.dortevik.intent.extra.DIALOG_FROM_SHORTCUT_TO_LAUNCH_BEFORE_LOGIN")) != null) {
            setupMenuForTemplate(templateId);
        } else {
            setupMenuForTemplate(templateId);
        }

        // Returning here on restore skips both the shortcut navigation and clearSession, so
        // recreation does not reopen the shortcut screen or clear the session a second time.
        if (savedInstanceState != null) {
            // we're getting restored, don't respond to intents
            return;
        }

        if (shortName != null) {
            // launch the dialog requested by the shortcut
            navigateToFragment(shortName, null, true);
        }

        ((SessionLogoutHandler) sessionHandler).clearSession();
    }


    /**
     * Configure the menu based on the template
     */
    public final void setupMenuForTemplate(int templateId) {

        final ViewGroup menuMainOptions = findViewById(R.id.mainoptionsmenu_container);
        menuMainOptions.setFocusable(false);

        final MenuItemScrollbar menu = menuMainOptions.findViewById(R.id.mainoptionsmenu);
        menu.setFocusable(false);

        final GridView grid = findViewById(R.id.springboard);
        // Same id as menuMainOptions, looked up again as the scroll container; the cast requires
        // that view to be a FixedHorizontalScrollView.
        HorizontalScrollView scrollMenu = (FixedHorizontalScrollView) findViewById(R.id.mainoptionsmenu_container);

        // Defaults fit template 12, so that case only needs to subscribe the grid.
        int gridVisibility = View.VISIBLE;
        int scrollMenuVisibility = View.GONE;

        switch (templateId) {
            case 10:
                // Goes through the startActivity override, which starts LoginActivity intents for
                // request code 3, so its result comes back to onActivityResult.
                Intent login = LoginActivity.createSpringboardIntent();
                startActivity(login);
                gridVisibility = View.GONE;
                break;
            // Springboard without login command bar
            case 12:
                setupMenuGrid(grid).subscribe(new MenuItemAction(this));
                break;
            // Springboard with login command bar
            case 13:
                setupMenuGrid(grid).subscribe(new MenuItemAction(this));
                // The scroll bar gets its own MenuItemAction, so its clicks follow the same
                // priority handling as grid clicks.
                menu.setMenuItems(MenuSource.scrollItems, new MenuItemAction(this));
                imageLoader.loadBackground(menuMainOptions, R.string.alias_mainoptionsmenu_backgroundscroll_img, null);
                gridVisibility = View.VISIBLE;
                scrollMenuVisibility = View.VISIBLE;
                break;
            default:
                throw new IllegalArgumentException("unknown login template id: " + this.templateId);
        }


        grid.setVisibility(gridVisibility);
        scrollMenu.setVisibility(scrollMenuVisibility);
        // The container and the menu inside it are both set, so template 13 shows both and
        // templates 10 and 12 hide both.
        menu.setVisibility(scrollMenuVisibility);
    }

    /**
     * Handle activity result. If this is the landing view, then go back to it
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Activity.RESULT_OK is -1, so the result codes 1 and 2 tested for request codes 2 and 3
        // are separate app-defined values. Request code 1 expects a dialog's RESULT_OK with an
        // optional snackbar text.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // show a snackbar message if the dialog returned one
                    String snackbarText = data.getStringExtra("com.dortevik.extra.SNACKBAR_TEXT");

                    if (!TextUtils.isEmpty(snackbarText)) {
                        // grab content view
                        final View contentView = findContentView();
                        // Starts with a 7000 ms duration; when a follow-up message exists it is
                        // shortened to LENGTH_LONG. For example, with text "Saved" and message
                        // "Check email", "Saved" shows first, and on any dismissal
                        // showMessageSnackbar("Check email") runs.
                        final Snackbar messageSnackbar = Snackbar.make(contentView, snackbarText, 7000);

                        final String message = data.getStringExtra("com.dortevik.extra.MESSAGE");
                        if (!TextUtils.isEmpty(message)) {
                            // when dismissed, show the message
                            messageSnackbar.setDuration(Snackbar.LENGTH_LONG);
                            Snackbar.Callback callback = new Snackbar.Callback(){
                                @Override
                                public void onDismissed(Snackbar bar, int event) {
                                    showMessageSnackbar(message);
                                }
                            };

                            messageSnackbar.setCallback(callback);
                        }

                        messageSnackbar.show();
                    }
                }
                break;
            case 2:
                if (resultCode == 1) {
                    launchDashboard(data);
                } else if (resultCode == 2) {
                    // Template 10 has no menu to fall back on, so login is started again.
                    // Otherwise the deferred intent from the result, possibly null, is wrapped in
                    // login and started directly for code 3.
                    if (templateId == 10) {
                        Intent login = LoginActivity.createSpringboardIntent();
                        startActivity(login);
                    } else {
                        Intent login = wrapWithLogin((Intent) data.getParcelableExtra("com.dortevik.intent.extra.INTENT_TO_LAUNCH_AFTER_LOGIN"));
                        startActivityForResult(login, 3);
                    }
                } else {
                    // Any other result code rebuilds the menu for the current template.
                    setupMenuForTemplate(templateId);
                }
                break;

            case 3:
                if (resultCode == 1) {
                    launchDashboard(data);
                } else if (resultCode == 2) {
                    // For template 10 a result of 2 closes the springboard, since its only content
                    // is login; the other templates rebuild their menu.
                    if (templateId == 10) {
                        finish();
                    } else {
                        setupMenuForTemplate(templateId);
                    }
                } else {

                    // otherwise we just stay here
                    setupMenuForTemplate(templateId);
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Every startActivity from this activity passes here. An explicit non-login target is wrapped
     * in login only when the router wants to route it and AppSession.current.isEnabled() is false.
     * Then any explicit LoginActivity intent is started for request code 3, while implicit
     * intents, having no component, always go to super unchanged.
     */
    @Override
    public void startActivity(Intent intent) {

        IntentRouterImpl router = new IntentRouterImpl();
        boolean shouldRouteIntent = router.shouldRoute(intent);
        boolean isLoginDisabled = !AppSession.current.isEnabled();
        boolean shouldLoginBeforeRouting = shouldRouteIntent && isLoginDisabled;

        boolean notLoginIntent = (intent.getComponent() != null &&
                (!intent.getComponent().getClassName().equals(LoginActivity.class.getName())));

        if (shouldLoginBeforeRouting && notLoginIntent) {
            intent = wrapWithLogin(intent);
        }

        // login intents are started for a result
        if (intent.getComponent() != null
                && intent.getComponent().getClassName().equals(LoginActivity.class.getName())) {

            startActivityForResult(intent, 3);
        } else {
            super.startActivity(intent);
        }
    }

    /*
     * Launch the Dashboard Activity, honoring shortcuts, startscreen and return params
     */
    public final void launchDashboard(Intent data) {
        StartScreenManager startScreenManager = StartScreenManager.getInstance();
        Intent activity = new Intent(this, DashboardActivity.class);
        activity.putExtra("com.dortevik.global.extra.INITIAL_ACTIVITY", true);

        if (getIntent().getStringExtra("com.dortevik.intent.extra.FRAGMENT_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN") != null) {
            activity.putExtra("com.dortevik.intent.extra.FRAGMENT_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN",
                    getIntent().getStringExtra("com.dortevik.intent.extra.FRAGMENT_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN"));
        } else {
            // Default extra key; the start-screen branch below may replace it with the fragment
            // key.
            String extra = "com.dortevik.intent.extra.ACTIVITY_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN";
            if (getIntent().getStringExtra("com.dortevik.intent.extra.ACTIVITY_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN") != null) {
                activity.putExtra("com.dortevik.intent.extra.ACTIVITY_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN",
                        getIntent().getStringExtra("com.dortevik.intent.extra.ACTIVITY_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN"));
            } else {
                // Taken only when the start screen comes from a preference and the result carries
                // the flag set to true; this path always returns, starting nothing if the current
                // config has no alias.
                if (startScreenManager.fromPreference && data.hasExtra("Extra.EXTRA_RESPECT_STARTSCREEN")) {
                    if (data.getBooleanExtra("Extra.EXTRA_RESPECT_STARTSCREEN", false)) {
                        // With the loyalty flag on, LoyaltyLogin runs through callManager before
                        // tracking event 1846 is recorded.
                        if (ResourceResolver.instance.getBooleanOr(R.string.alias_is_buzz_points_enabled, false)) {
                            callManager.execute(false, new LoyaltyLogin(), true);
                        }
                        UiHelper.getInstanceOrDefault().track(1846);

                        StartScreenManager startScreen = StartScreenManager.getInstance();
                        if (startScreen.getConfig(startScreen.current).alias != null) {
                            String alias = StartScreenManager.getInstance().currentAlias();
                            Intent dashboardIntent = new Intent(this, DashboardActivity.class);
                            dashboardIntent.putExtra("com.dortevik.global.extra.INITIAL_ACTIVITY", true);

                            // check alias for startscreen
                            if (alias != null && alias.equals(TelviLiaInfoFragment.TAG)) {
                                alias = AccountDetailsFragment.TAG;
                                dashboardIntent.putExtra("com.dortevik.extra.STARTSCREEN_TELVILIA_WARNING", true);
                            }

                            if(getIntent().getStringExtra("com.dortevik.intent.extra.FRAGMENT_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN") != null) {
                                alias = getIntent().getStringExtra("com.dortevik.intent.extra.FRAGMENT_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN");
                                extra = "com.dortevik.intent.extra.FRAGMENT_TO_LAUNCH_AFTER_LOGIN";
                            }
                            else if(getIntent().getStringExtra("com.dortevik.intent.extra.ACTIVITY_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN") != null) {
                                alias = getIntent().getStringExtra("com.dortevik.intent.extra.ACTIVITY_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN");
                            }
                            else {
                                // Without a shortcut, the start screen alias is passed as the
                                // fragment to open; for example, alias "X" is sent as
                                // FRAGMENT_TO_LAUNCH_AFTER_LOGIN = "X".
                                extra = "com.dortevik.intent.extra.FRAGMENT_TO_LAUNCH_AFTER_LOGIN";
                            }

                            dashboardIntent.putExtra(extra, alias);

                            startActivity(dashboardIntent);
                        }

                        return;
                    }
                }

                // The deferred intent must be explicit, since getComponent is dereferenced.
                // Non-dashboard targets are reopened inside DashboardActivity by class name, with
                // SCREEN_TITLE copied when present.
                Intent intent = data.getParcelableExtra("com.dortevik.intent.extra.INTENT_TO_LAUNCH_AFTER_LOGIN");

                if (intent != null) {
                    String activityName = intent.getComponent().getClassName();
                    if (!DashboardActivity.class.getCanonicalName().equals(activityName)) {
                        // Launch the activity inside the Dashboard
                        final Intent originalIntent = intent;
                        intent = new Intent(this, DashboardActivity.class);
                        intent.putExtra("com.dortevik.global.extra.INITIAL_ACTIVITY", true);
                        intent.putExtra("com.dortevik.intent.extra.ACTIVITY_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN", originalIntent.getComponent().getClassName());

                        // copy over title
                        if (originalIntent.hasExtra("com.dortevik.extra.SCREEN_TITLE")) {
                            intent.putExtra("com.dortevik.extra.SCREEN_TITLE",
                                    originalIntent.getStringExtra("com.dortevik.extra.SCREEN_TITLE"));
                        }
                    }
                    startActivity(intent);
                    return;
                }

                // Without a fragment id in the result, the default start screen's alias is used.
                String fragmentId = data.getStringExtra("com.dortevik.intent.extra.FRAGMENT_TO_LAUNCH_AFTER_LOGIN");
                if (fragmentId == null) {
                    fragmentId = startScreenManager.getConfig(startScreenManager.defaultScreen()).alias;
                }

                activity.putExtra("com.dortevik.global.extra.INITIAL_ACTIVITY", true);
                activity.putExtra("com.dortevik.intent.extra.FRAGMENT_TO_LAUNCH_AFTER_LOGIN", fragmentId);
            }
        }

        // This also passes through the startActivity override, so the dashboard intent can still
        // be wrapped in login.
        startActivity(activity);
    }

    /*
     * Handle the results of the onboarding and loyalty calls
     */
    @Override
    public void onCallStartedExtras(int callType, int statusCode, Bundle extras) {
        super.onCallStartedExtras(callType, statusCode, extras);


        if (callType == 1005) {
            if(statusCode == 200) {
                new OnboardingDialog().show(getSupportFragmentManager(), "com.dortevik.tag.onboard_success");
            }
            else if (statusCode == 201) {
                showErrorDialog(extras.getString(Intent.EXTRA_TEXT), false);
            }
        } else if (callType == 8807) {
            if (statusCode == 200) {
                TelviLiaStatus.getInstance().statusCode = "200";
            } else if (statusCode == 201) {
                TelviLiaStatus.getInstance().statusCode = "201";
                TelviLiaStatus.getInstance().statusText = extras.getString(Intent.EXTRA_TEXT);
            }
        }


    }

    /**
     * When login is requested, the wrapped dashboard intent goes through the startActivity
     * override for code 3, so a successful login reaches launchDashboard; the dialog is dismissed
     * either way.
     */
    @Override
    public void onOnboardingDismissed(OnboardingDialog dialog, boolean launchLogin) {
        Intent dashboardIntent = new Intent(this, DashboardActivity.class);
        if (launchLogin) {
            startActivity(wrapWithLogin(dashboardIntent));
        }

        dialog.dismiss();
    }

    /**
     * Wrap the given intent with addition login screen.
     */
    public Intent wrapWithLogin(Intent intent) {
        if (intent != null) {
            intent.putExtra("com.dortevik.global.extra.INITIAL_ACTIVITY", true);
        }

        return LoginActivity.createIntent(intent);
    }
}
