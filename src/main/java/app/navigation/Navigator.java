/*
 * Declares no members; FragmentNavigator is the implementation shown here.
 */
package app.navigation;

public interface Navigator {
}
