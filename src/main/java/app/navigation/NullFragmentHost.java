package app.navigation;

/**
 * The host used while no screen is registered: a reply that moved money (account_refresh,
 * transaction_refresh) reloads the accounts (and the account's transactions) for the screens that
 * show them next.
 */
public class NullFragmentHost extends SamiResultHandler implements FragmentHost {
}
