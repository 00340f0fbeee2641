package app.navigation;

/**
 * A screen that hosts feature fragments (e.g. RalroVelSelectMerchant with the merchant list and
 * details): the fragments reach it for the screen-wide parts, such as
 * {@link BaseActivity#showShortcutSnackbar}.
 */
public class HostActivity extends BaseActivity {
}
