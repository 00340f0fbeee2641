/*
 * Decides which feature screen the app opens on and counts how often each screen is used. On
 * construction it builds a fixed map from every Screen to a ShortcutSpec holding a short name, an
 * enable flag, a label resource and a target fragment tag. It then picks the first enabled screen
 * as the default. Callers then set the saved start screen with setStartScreen and a requested one
 * with resolveStart. Each use goes through recordSelection, which bumps the spec's usageCount.
 * toJson reports those counts per short name. ResourceResolver.instance must have its resources
 * loaded before the first getInstance call, because the constructor ends up in defaultScreen.
 */
package app.branding;

import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.dortevik.App;
import com.dortevik.firstunited.R;

import app.accounts.details.AccountDetailsFragment;
import app.accounts.AccountsFragment;
import app.approvals.ApprovalsFragment;
import app.core.features.billpay.BillPayFragment;
import app.billpay.ipay.BillPayIpayFragment;
import app.telvilia.TelviLiaInfoFragment;
import app.telvilia.TelviLiaSignUpFragment;
import telvilia.offers.TelviLiaOffersFragment;
import app.c2c.ui.CustomerToCustomerFragment;
import app.cards.control.BankCardsInfoFragment;
import app.data.telvilia.TelviLiaStatus;
import app.ui.util.UiHelper;
import app.deposits.DepositsFragment;
import app.bratevan.fragment.BrateVanFragment;
import app.transfers.internalp2p.InternalPersonToPersonFragment;
import app.cards.legacy.controls.LegacyCardControlsFragment;
import app.ralrovel.dashboard.RalroVelDashboardFragment;
import app.navigation.SessionListener;
import app.p2p.PersonToPayeeFragment;
import app.p2p.PersonToPersonFragment;
import app.mibera.fragment.MibeRaFragment;
import app.resources.ResourceResolver;
import app.fenberia.bridge.FenbeRiaTabsFragment;
import app.shortcut.ShortcutSpec;
import app.transfer.screen.TransferFragment;

import rx.Observable;
import rx.functions.Action2;
import rx.functions.Func0;
import rx.functions.Func1;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static app.branding.StartScreenManager.Screen.*;
import static com.dortevik.firstunited.R.string.*;

public class StartScreenManager
{
    public static final List<String> SPECIAL_NAMES = Arrays.asList("lastused", "mostused");

    /**
     * Lazily created by getInstance; the constructor itself does not assign this field.
     */
    public static StartScreenManager instance = null;
    /**
     * An unmodifiable EnumMap with exactly one entry per Screen, so lookups by any non-null Screen
     * find a spec. The ShortcutSpec values themselves stay mutable, because their usageCount
     * changes in place.
     */
    public final Map<Screen, ShortcutSpec> configs;
    /**
     * The screen chosen by resolveStart. Unlike current, it may be LAST_USED or MOST_USED.
     */
    public Screen pending;
    /**
     * The saved start screen chosen by setStartScreen. fromPreference is true only when this came
     * from a valid saved name rather than the default fallback.
     */
    public Screen current;
    public boolean fromPreference;
    /**
     * Set by every recordSelection call and read back by getRecordedConfig. It stays null until
     * the first selection.
     */
    public Screen lastSelected;

    public StartScreenManager()
    {
        // Several pairs derive their enable flag from two resources so that only one of each set
        // can be on. For example, with card management on and the legacy UI flag off, CARDS is
        // enabled and CARDS_LEGACY is not. M2M and P2P split on the m2m flag the same way.
        // LAST_USED and MOST_USED are always enabled and have no target.
        configs = (Map<Screen, ShortcutSpec>) Observable.from(Arrays.asList(

            Pair.create(ACCOUNTS, new ShortcutSpec("accounts", alias_is_accounts_enabled,
                alias_sidebar_accountsbutton_txt, AccountDetailsFragment.TAG)),
            Pair.create(TRANSFERS, new ShortcutSpec("transfers", alias_is_transfers_enabled,
                alias_sidebar_movemoneybutton_txt, TransferFragment.TAG)),
            Pair.create(RDC, new ShortcutSpec("rdc", alias_is_remotedepositcapture_enabled,
                alias_sidebar_depositbutton_txt, DepositsFragment.CLASS_NAME)),
            Pair.create(ALLIED_BILLPAY, new ShortcutSpec("picpay", alias_is_allied_billpay_enabled,
                alias_sidebar_allied_billpay_button_txt, app.torvavik.ui.BillPayFragment.TAG)),

            //Bill Pay
            Pair.create(BILLPAY_BASIC, new ShortcutSpec("billpay", alias_is_billpayment_enabled,
                alias_sidebar_billpaybutton_txt, BillPayFragment.TAG)),
            Pair.create(BILLPAY_FULL, new ShortcutSpec("billpay", alias_is_fullbillpayment_enabled,
                alias_sidebar_fullbillpaybutton_txt, app.core.screens.billpay.BillPayFragment.TAG)),
            Pair.create(BILLPAY_IPAY, new ShortcutSpec("billpay", alias_is_billpayment_ipay_enabled,
                alias_sidebar_billpayipaybutton_txt, BillPayIpayFragment.TAG)),
            Pair.create(BILLPAY_PAYEE, new ShortcutSpec("billpay", alias_is_payee_billpay_enabled,
                alias_sidebar_payee_billpay_button_txt, MibeRaFragment.TAG)),

            Pair.create(RALROVEL, new ShortcutSpec("", alias_is_ralrovel_enabled,
                alias_sidebar_moxpaybutton_txt, RalroVelDashboardFragment.TAG)),
            Pair.create(C2C, new ShortcutSpec("c2c", alias_is_c2c_enabled,
                alias_sidebar_c2cbutton_txt, CustomerToCustomerFragment.TAG)),
            Pair.create(CARDS_LEGACY, new ShortcutSpec("cardmgmnt",
                ResourceResolver.instance.getBoolean(alias_is_cardmanagement_enabled) &&
                    ResourceResolver.instance.getBoolean(alias_cards_should_use_legacy_ui),
                alias_sidebar_cardsbutton_txt, LegacyCardControlsFragment.className)),
            Pair.create(CARDS, new ShortcutSpec("cardmgmnt",
                ResourceResolver.instance.getBoolean(alias_is_cardmanagement_enabled) &&
                    !ResourceResolver.instance.getBoolean(alias_cards_should_use_legacy_ui),
                alias_sidebar_cardsbutton_txt, BankCardsInfoFragment.TAG)),
            Pair.create(TELVILIA, new ShortcutSpec("telvilia", alias_is_buzz_points_enabled,
                alias_sidebar_buzz_points_txt, TelviLiaOffersFragment.TAG)),

            //Other
            Pair.create(APPROVALS, new ShortcutSpec("approvals", alias_is_approvals_enabled,
                alias_sidebar_approvalsbutton_txt, ApprovalsFragment.TAG)),
            Pair.create(RETAIL_PLUS, new ShortcutSpec("fenberia", alias_is_smpayment_enabled,
                alias_sidebar_retailplusbutton_txt, FenbeRiaTabsFragment.TAG)),
            Pair.create(A2A, new ShortcutSpec("a2a", alias_is_a2a_enabled, alias_sidebar_a2abutton_txt, AccountsFragment.TAG)),

            //P2P
            Pair.create(FULL_P2P, new ShortcutSpec("p2p", alias_is_full_p2p_enabled,
                alias_sidebar_fullp2pbutton_txt, BrateVanFragment.TAG)),
            Pair.create(M2M, new ShortcutSpec("m2m",
                ResourceResolver.instance.getBoolean(alias_is_p2p_enabled) &&
                    ResourceResolver.instance.getBoolean(alias_is_m2m_enabled),
                alias_sidebar_p2pbutton_txt, PersonToPersonFragment.TAG)),
            Pair.create(P2P, new ShortcutSpec("m2m",
                ResourceResolver.instance.getBoolean(alias_is_p2p_enabled) &&
                    !ResourceResolver.instance.getBoolean(alias_is_m2m_enabled),
                alias_sidebar_p2pbutton_txt, PersonToPayeeFragment.TAG2)),
            Pair.create(INTERNALP2P, new ShortcutSpec("m2m",
                ResourceResolver.instance.getBoolean(alias_is_internal_person_to_person_enabled) &&
                    !ResourceResolver.instance.getBoolean(alias_is_m2m_enabled),
                alias_sidebar_internal_person_to_person_txt, InternalPersonToPersonFragment.TAG)),

            Pair.create(LAST_USED, new ShortcutSpec("lastused", true,
                alias_landing_page_lastused_txt, null)),
            Pair.create(MOST_USED, new ShortcutSpec("mostused", true,
                alias_landing_page_mostused_txt, null))
        )).toMap(new Func1()
            {
                // Key selector for toMap: the Screen half of each pair.
                @Override
                public Object call(final Object item)
                {
                    return ((Pair) item).first;
                }
            }, new Func1()
            {
                // Value selector for toMap: the ShortcutSpec half of each pair.
                @Override
                public Object call(final Object item)
                {
                    return ((Pair) item).second;
                }
            }, new Func0()
            {
                // An EnumMap makes configs.values() iterate in Screen declaration order, whatever
                // order the pairs were listed in.
                @Override
                public Object call()
                {
                    return new EnumMap<>(Screen.class);
                }
            })
            .map(new Func1()
            {
                // Wraps the map so the set of screens cannot change after construction.
                // toBlocking().single() then runs the whole chain synchronously inside the
                // constructor.
                @Override
                public Object call(final Object map)
                {
                    return Collections.unmodifiableMap((Map) map);
                }
            })
            .toBlocking().single();

        // Starts every spec's usage count at zero.
        resetCounts();
        // A null name always falls back to defaultScreen with fromPreference false. Because
        // current is still null, this first call does not schedule a shutdown.
        setStartScreen((String) null);
        // Gives pending the same default screen, so both fields are non-null once construction
        // finishes.
        resolveStart(null);
    }

    public static StartScreenManager getInstance()
    {
        if (instance == null)
        {
            instance = new StartScreenManager();
        }
        return instance;
    }

    public ShortcutSpec getConfig(Screen name)
    {
        return configs.get(name);
    }

    /**
     * Returns the first Screen in declaration order whose spec is enabled. For example, with
     * ACCOUNTS disabled and TRANSFERS enabled, it returns TRANSFERS. LAST_USED and MOST_USED are
     * always enabled, so the filter always lets at least one screen through and single() has a
     * value.
     */
    public Screen defaultScreen()
    {
        if (ResourceResolver.instance.resources == null)
        {
            throw new AssertionError("sami resources must be initialized for this to work");
        }

        return (Screen) Observable.from(Screen.values())
            .filter(new Func1()
            {
                @Override
                public Object call(final Object screen)
                {
                    return configs.get((Screen) screen).enabled;
                }
            })
            .take(1)
            .toBlocking()
            .single();
    }

    /**
     * Returns the fragment tag to open for the current start screen. As a side effect, each call
     * counts one use of that screen through recordSelection.
     */
    public String currentAlias()
    {
        recordSelection(current);

        // TELVILIA has no fixed target; the tag depends on the enrollment state held by
        // TelviLiaStatus. Any status code other than "200" matches no branch, and the method then
        // returns null.
        if (current == StartScreenManager.Screen.TELVILIA)
        {
            String status = TelviLiaStatus.getInstance().statusCode;
            boolean isEnrolled = TelviLiaStatus.getInstance().enrolled;
            boolean isVerified = TelviLiaStatus.getInstance().verified;

            if (status.equals("200") && isEnrolled && isVerified)
            {
                return TelviLiaOffersFragment.TAG;
            }
            else if (status.equals("200") && !isEnrolled)
            {
                // Logs an event before sending a user who is not enrolled to the sign-up screen.
                UiHelper.getLogSink().logEvent(1835);
                return TelviLiaSignUpFragment.TAG;
            }
            else if (status.equals("200") && isEnrolled && !isVerified)
            {
                return TelviLiaInfoFragment.TAG;
            }
        }
        else
        {
            // For LAST_USED and MOST_USED this is null, since their specs were built without a
            // target.
            return getConfig(current).target;
        }

        return null;
    }

    /**
     * Sets pending to the named screen when the name is non-empty, maps to a Screen and that
     * screen is enabled; otherwise it uses defaultScreen. The special names are accepted here.
     * Screen.fromName runs before the containsKey check, so an unknown non-empty name throws
     * IllegalArgumentException instead of falling back.
     */
    public void resolveStart(final String shortcutName)
    {
        pending = !TextUtils.isEmpty(shortcutName) &&
            configs.containsKey(Screen.fromName(shortcutName)) &&
            getConfig(Screen.fromName(shortcutName)).enabled
            ? Screen.fromName(shortcutName) : defaultScreen();
    }

    /**
     * Builds a JSON object from short name to usage count, leaving out the two special entries.
     * For example, BILLPAY_BASIC at 2 and BILLPAY_FULL at 3 both write under "billpay" and give 5.
     * optInt returns 0 for a key not yet written, so the first spec with a name starts from zero.
     */
    public String toJson()
    {
        return (String) Observable.from(configs.values())
            .filter(new Func1()
            {
                @Override
                public Object call(final Object o)
                {
                    return !SPECIAL_NAMES.contains(((ShortcutSpec) o).name);
                }
            })
            .collect(new Func0()
            {
                @Override
                public Object call()
                {
                    return new JSONObject();
                }
            }, new Action2()
            {
                @Override
                public void call(final Object json, final Object spec)
                {
                    final JSONObject jo = (JSONObject) json;
                    final ShortcutSpec config = (ShortcutSpec) spec;
                    try
                    {
                        // Specs sharing a name write the same key, so their counts are added
                        // together in the output.
                        jo.put(config.name, jo.optInt(config.name) + config.usageCount);
                    }
                    catch (JSONException e)
                    {
                        // JSONObject.put throws here only for input it rejects. The checked
                        // exception is rethrown unchecked so it can leave the Rx action.
                        throw new RuntimeException(e);
                    }
                }
            })
            .map(new Func1()
            {
                @Override
                public Object call(final Object jo)
                {
                    return ((JSONObject) jo).toString();
                }
            })
            .toBlocking().single();
    }

    /**
     * Same result as toJson. toJson wraps any JSONException in a RuntimeException, so the declared
     * checked exception never actually escapes.
     */
    public String toJSON() throws JSONException
    {
        return toJson();
    }

    /** Records a use of the screen with the given name. */
    public void setActiveFeature(final String name)
    {
        // The name goes through Screen.fromName, so an unknown name throws
        // IllegalArgumentException.
        selectByName(name);
    }

    /**
     * Zeroes the counts on the shared spec objects; the next toJson call reports all zeros.
     */
    public void resetCounts()
    {
        for (final ShortcutSpec config : configs.values())
        {
            config.usageCount = 0;
        }
    }

    public void selectByName(final String name)
    {
        recordSelection(Screen.fromName(name));
    }

    /**
     * The screen must be non-null: EnumMap.get(null) returns null, and incrementing through it
     * would throw. The App call comes after the count has been bumped.
     */
    public void recordSelection(final Screen screen)
    {
        lastSelected = screen;

        getConfig(screen).usageCount++;

        App.sharedInstance.scheduleShutdownIfNeeded();
    }

    /**
     * Sets the start screen from a saved name, falling back to the default screen.
     *
     * @param shortcutName a shortcut alias or special name
     */
    public void setStartScreen(final String shortcutName)
    {
        final Screen newScreen;

        // The special names are rejected here, so a saved "lastused" or "mostused" falls back to
        // the default with fromPreference false. As in resolveStart, an unknown non-empty name
        // makes fromName throw before the fallback is reached.
        if (!TextUtils.isEmpty(shortcutName) && !SPECIAL_NAMES.contains(shortcutName) &&
            configs.containsKey(Screen.fromName(shortcutName)) &&
            getConfig(Screen.fromName(shortcutName)).enabled)
        {
            newScreen = Screen.fromName(shortcutName);
            fromPreference = true;
        }
        else
        {
            newScreen = defaultScreen();
            fromPreference = false;
        }

        final Screen oldScreen = current;

        current = newScreen;

        // The App is notified only when the start screen actually changes from an earlier non-null
        // value. A repeated save of the same screen, or the constructor's first call, does not
        // notify it.
        if (newScreen != oldScreen && oldScreen != null)
        {
            App.sharedInstance.scheduleShutdownIfNeeded();
        }
    }

    /**
     * Returns the spec of the most recently recorded screen, or null before any selection, because
     * EnumMap.get(null) returns null.
     */
    public ShortcutSpec getRecordedConfig()
    {
        return getConfig(lastSelected);
    }

    public enum Screen implements SessionListener
    {
        ACCOUNTS, TRANSFERS, RDC, ALLIED_BILLPAY, BILLPAY_BASIC, BILLPAY_FULL, BILLPAY_IPAY, BILLPAY_PAYEE, RALROVEL, C2C, INTERNALP2P, CARDS, CARDS_LEGACY, TELVILIA, APPROVALS,
        RETAIL_PLUS, A2A, FULL_P2P, M2M, P2P, LAST_USED, MOST_USED;

        /**
         * Maps the enable-flag resource id of each bill pay variant to its Screen. It is filled
         * with four entries in the static block; the 6 is only the starting capacity.
         */
        public static final SparseArray<Screen> ID_MAP = new SparseArray<>(6);

        static
        {
            StartScreenManager.Screen.ID_MAP.put(R.string.alias_is_billpayment_enabled,
                StartScreenManager.Screen.BILLPAY_BASIC);
            StartScreenManager.Screen.ID_MAP.put(R.string.alias_is_fullbillpayment_enabled,
                StartScreenManager.Screen.BILLPAY_FULL);
            StartScreenManager.Screen.ID_MAP.put(R.string.alias_is_billpayment_ipay_enabled,
                StartScreenManager.Screen.BILLPAY_IPAY);
            StartScreenManager.Screen.ID_MAP.put(R.string.alias_is_payee_billpay_enabled,
                StartScreenManager.Screen.BILLPAY_PAYEE);
        }

        /**
         * Maps a short name to its Screen. Several names resolve through resource flags, so the
         * result can change with configuration. Callers check for an empty name first, because a
         * switch on a null String throws NullPointerException.
         */
        public static Screen fromName(final String name)
        {
            switch (name)
            {
                case "accounts":
                    return ACCOUNTS;
                case "transfers":
                    return TRANSFERS;
                case "rdc":
                    return RDC;
                case "picpay":
                    return ALLIED_BILLPAY;
                case "billpay":
                    // the first bill pay variant whose enable flag is set, or basic bill pay when none is
                    return (Screen) Observable.range(0, ID_MAP.size()).map(new KeyAtFunc(ID_MAP))
                        .filter(new ResourceBoolFunc(ResourceResolver.instance)).firstOrDefault(R.string.alias_is_billpayment_enabled).toSingle().map(new SparseScreenLookup(ID_MAP)).toBlocking().value();
                case "c2c":
                    return C2C;
                case "cardmgmnt":
                    // Several specs share "cardmgmnt"; the legacy UI flag alone picks which of the
                    // two screens the name means.
                    return ResourceResolver.instance.getBoolean(R.string.alias_cards_should_use_legacy_ui) ?
                        CARDS_LEGACY : CARDS;
                case "telvilia":
                    return TELVILIA;
                case "approvals":
                    return APPROVALS;
                case "fenberia":
                    return RETAIL_PLUS;
                case "a2a":
                    return A2A;
                case "p2p":
                    return FULL_P2P;
                case "m2m":
                    // Like "cardmgmnt", the shared "m2m" name resolves by flag. INTERNALP2P is
                    // never returned for it.
                    return ResourceResolver.instance.getBoolean(R.string.alias_is_m2m_enabled) ? M2M : P2P;
                case "lastused":
                    return LAST_USED;
                case "mostused":
                    return MOST_USED;
                default:
                    throw new IllegalArgumentException("unknown start screen name - " + name);
            }
        }
    }

    public Map<Screen, ShortcutSpec> getConfigs() {
        return configs;
    }

    /** Whether the start screen is offered in the list. */
    public boolean enabled(ShortcutSpec spec) {
        return spec.enabled;
    }

    /** The same filter for the values list. */
    public boolean flag(ShortcutSpec spec) {
        return spec.enabled;
    }

    /** The label of the start screen. */
    public String name(ShortcutSpec spec) {
        return spec.description;
    }

    /** The key of the start screen. */
    public String key(ShortcutSpec spec) {
        return spec.name;
    }

    /**
     * Returns the screen set by the last resolveStart call, which the constructor has already
     * filled with the default.
     */
    public Screen getPending() {
        return pending;
    }
}
