/*
 * Expand condition that holds when the view is at most twice the username field's measured height;
 * for example, a field of 60 and a view of 120 give true.
 */
package app.login.entry;

import android.view.View;

import com.dortevik.app.login.login.LoginActivity;

public class IsKeyboardHiddenCheck extends LoginActivity.ExpandCondition {
  public final View view;

  public final LoginActivity activity;

  public IsKeyboardHiddenCheck(LoginActivity activity, View view) {
    super(null);
    this.activity = activity;
    this.view = view;
  }

  @Override
  public Boolean call() {
    int sourceHeight = Math.abs(view.getHeight());
    int viewHeight = Math.abs(activity.usernameField.getMeasuredHeight() * 2);
    return sourceHeight <= viewHeight;
  }
}
