/*
 * Expand condition that holds when the view is taller than twice the username field's measured
 * height plus the container's measured height, or whenever the PIN login view is visible; for
 * example, field 50, container 200 and view 301 give true.
 */
package app.login.entry;

import android.view.View;
import android.view.ViewGroup;

import com.dortevik.app.login.login.LoginActivity;

public class IsLayoutOverflowingCheck extends LoginActivity.ExpandCondition {
  public final ViewGroup container;
  public final View view;

  public final LoginActivity activity;

  public IsLayoutOverflowingCheck(LoginActivity activity, View view, ViewGroup container) {
    super(null);
    this.activity = activity;
    this.view = view;
    this.container = container;
  }

  @Override
  public Boolean call() {
    int sourceHeight = Math.abs(view.getHeight());
    int viewHeight = Math.abs(activity.usernameField.getMeasuredHeight() * 2);
    return sourceHeight > viewHeight + container.getMeasuredHeight() || activity.pinLoginView.getVisibility() == View.VISIBLE;
  }
}
