package com.dortevik.test;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import com.android.internal.view.menu.MenuBuilder;
import com.google.android.material.textfield.TextInputLayout;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.idling.IdlingControl;
import app.sami.calls.CallManagerFragment;
import app.resources.MarketingManager;
import bank.BankServer;
import com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity;
import com.dortevik.app.dashboard.DashboardActivity;
import com.dortevik.app.login.login.LoginActivity;
import com.dortevik.app.login.springboard.SpringboardActivity;

/**
 * Drives the app under Robolectric the way a user does: starts the stand-in bank server, points the app's route
 * setting at it, starts the launcher activity and each activity it starts, presses views, types into fields and
 * reads the screen's texts.
 */
public final class AppDriver implements AutoCloseable {

    public final BankServer server;
    public Activity current;
    /** The started activities, the shown one last. */
    private final List<Screen> screens = new ArrayList<>();
    /** The last permission request answered. */
    private ShadowActivity.PermissionsRequest answered;
    /** The picture the device's camera takes and its gallery gives (a small photo unless a test sets one). */
    public byte[] picture = smallPicture();
    /** The pictures the gallery has given. */
    private int picked;
    /** What the user typed into the bank's pages, by page address, until the page's button is pressed. */
    private final Map<String, Map<String, String>> pageFields = new java.util.HashMap<>();
    /** The refusals the bank's pages show, by page address. */
    private final Map<String, String> pageRefusals = new java.util.HashMap<>();
    /** The field typed into last, which the keyboard's keys act on. */
    private TextView typed;
    /** The snackbars the app has shown or queued (see holdSnackbars). */
    private final java.util.Set<Object> snackbars = new java.util.HashSet<>();
    /** The material library's snackbar queue, which a process holds once. */
    private static final Class<?> SNACKBAR_MANAGER = ReflectionHelpers.loadClass(AppDriver.class.getClassLoader(),
            "com.google.android.material.snackbar.SnackbarManager");

    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        /** Under another screen: paused and stopped, as a device does. */
        boolean stopped;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    public AppDriver() throws Exception {
        newProcess();
        server = BankServer.start(0);
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("route_url", server.routeUrl()).commit();
        // The device: a phone with a camera, whose user lets the app use it.
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // As on a device, the public folders (pictures, downloads) are inside the external storage.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
    }

    /** The device knows where it is, and the user lets the app use the location. */
    public void placeDevice(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity, as the home screen does. */
    public Activity launch() {
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        return start(intent);
    }

    /** Launches the app and waits for the springboard. */
    public void launchToSpringboard() {
        launch();
        if (!waitFor(() -> current instanceof SpringboardActivity, 20000)) {
            throw new IllegalStateException("the launch did not reach the springboard: " + current);
        }
        settle();
    }

    /** On the springboard, presses the item and logs in on the login screen it opens. */
    public void logIn(String springboardItem, String username, String password) {
        pressItem("springboard", springboardItem);
        if (!waitFor(() -> current instanceof LoginActivity, 10000)) {
            throw new IllegalStateException(springboardItem + " did not open the login screen: " + current);
        }
        type("txt_username", username);
        type("txt_password", password);
        press("b_submit");
    }

    /** Launches the app and logs the seeded user jsmith in, as far as the dashboard with the accounts. */
    public void logInToDashboard() {
        launchToSpringboard();
        logIn("Accounts", "jsmith", "Passw0rd!");
        if (!waitFor(() -> current instanceof DashboardActivity && texts().contains("Everyday Checking"), 20000)) {
            throw new IllegalStateException("the login did not reach the dashboard: " + current + " " + texts());
        }
    }

    /** Opens the item of the menu (the "More" screen) that the menu button shows. */
    public void openMenuItem(String item) {
        press("btn_auxmenu");
        if (!waitFor(() -> current instanceof AuxiliaryBaseActivity, 10000)) {
            throw new IllegalStateException("the menu did not open: " + current);
        }
        settle();
        pressItem("auxiliary_menu_fragment", item);
    }

    /** Recreates the screen on top from its saved state, as a rotation does. */
    public void recreate() {
        Screen top = screens.get(screens.size() - 1);
        top.controller.recreate();
        current = top.controller.get();
        settle();
    }

    /** Creates, starts and resumes the activity the intent names. */
    public Activity start(Intent intent) {
        return start(intent, -1);
    }

    private Activity start(Intent intent, int requestCode) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Screen below = screens.isEmpty() ? null : screens.get(screens.size() - 1);
            boolean cover = below != null && !below.stopped && !below.controller.get().isFinishing();
            if (cover) {
                below.controller.pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            if (cover) {
                below.controller.stop();
                below.stopped = true;
            }
            screens.add(new Screen(controller, intent, requestCode));
            current = controller.get();
            return current;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper and waits for the app's background calls until the condition holds. */
    public boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        long clock = System.currentTimeMillis();
        while (true) {
            restartIfKilled();
            shadowOf(Looper.getMainLooper()).idle();
            holdSnackbars();
            answerPermissionRequest();
            followStartedActivity();
            dropFinished();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
                // the app's clock goes on with the real one, as on a device: its delayed tasks (a snackbar's turn, an
                // animation's end) come due, also when the steps above took long on a loaded machine; by 0.1 s a round
                // at most, so that a passing text (a snackbar) is still seen before it goes
                long now = System.currentTimeMillis();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(now - clock, 100)));
                clock = now;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /**
     * The app ended its process (Process.killProcess, as a language change does once it has started its splash screen):
     * its screens are gone, without their lifecycle, and the activity it started comes up in a new process.
     */
    private void restartIfKilled() {
        if (org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid())) {
            org.robolectric.shadows.ShadowProcess.clearKilledProcesses();
            screens.clear();
            newProcess();
        }
    }

    /**
     * Holds the snackbar shown and the one queued behind it, as the screen would: the library's queue holds them only
     * weakly, and a test JVM's collector, busier than a device's, drops a queued one before its turn, so that its text
     * never shows.
     */
    private void holdSnackbars() {
        Object manager = ReflectionHelpers.callStaticMethod(SNACKBAR_MANAGER, "getInstance");
        for (String queued : new String[] {"currentSnackbar", "nextSnackbar"}) {
            Object record = ReflectionHelpers.getField(manager, queued);
            Object snackbar = record == null ? null
                    : ((java.lang.ref.WeakReference<?>) ReflectionHelpers.getField(record, "callback")).get();
            if (snackbar != null) {
                snackbars.add(snackbar);
            }
        }
    }

    /**
     * Lets the app settle: background calls answered and the activities they start shown. The screen is settled once
     * it has not changed for 0.8 s and the app's calls are done: its idling counter is idle, or for 0.3 s (the counter's
     * own delay) the calls it still counts are of closed screens only, which drop their calls unanswered; at most 30 s.
     */
    public void settle() {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 30000;
        long callsSince = quietSince;
        Activity last = current;
        waitFor(() -> false, 300);
        while (true) {
            long now = System.currentTimeMillis();
            if (callsOut()) {
                callsSince = now;
            }
            // a change during the first wait counts too: on a loaded machine that wait can outlast the 0.8 s, and the
            // screen it shows (the springboard a login returns to) may have started the next one, not yet shown
            if (current != last) {
                last = current;
                quietSince = now;
            } else if (now - quietSince >= 800 && (IdlingControl.resource.idle || now - callsSince >= 300 || now > end)) {
                return;
            }
            waitFor(() -> false, 100);
        }
    }

    /** Whether a call of a screen still open is out. */
    private boolean callsOut() {
        for (Screen screen : screens) {
            Activity activity = screen.controller.get();
            if (activity instanceof androidx.fragment.app.FragmentActivity
                    && callsOut(((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager())) {
                return true;
            }
        }
        return false;
    }

    private static boolean callsOut(androidx.fragment.app.FragmentManager fragments) {
        for (androidx.fragment.app.Fragment fragment : fragments.getFragments()) {
            if (fragment instanceof CallManagerFragment && (!((CallManagerFragment) fragment).pendingCallIds.isEmpty()
                    || ((CallManagerFragment) fragment).cachedCalls.size() > 0)) {
                return true;
            }
            if (fragment.isAdded() && callsOut(fragment.getChildFragmentManager())) {
                return true;
            }
        }
        return false;
    }

    /** Answers the screen's last permission request as a user who taps Allow. */
    private void answerPermissionRequest() {
        if (current == null) {
            return;
        }
        ShadowActivity.PermissionsRequest asked = shadowOf(current).getLastRequestedPermission();
        if (asked == null || asked == answered) {
            return;
        }
        answered = asked;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] results = new int[asked.requestedPermissions.length]; // all PERMISSION_GRANTED (0)
        current.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    }

    /** Starts the activity the current one asked for, if any; answers a camera's or a gallery's request as its app does. */
    private void followStartedActivity() {
        if (current == null) {
            return;
        }
        ShadowActivity.IntentForResult next = shadowOf(current).getNextStartedActivityForResult();
        if (next == null) {
            return;
        }
        Intent asked = Intent.ACTION_CHOOSER.equals(next.intent.getAction())
                ? next.intent.getParcelableExtra(Intent.EXTRA_INTENT) : next.intent;
        if (next.intent.getComponent() != null
                && next.intent.getComponent().getPackageName().equals(context().getPackageName())) {
            start(next.intent, next.requestCode);
        } else if (asked != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())) {
            // the camera app writes the photo where the app asked and answers OK
            Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (java.io.OutputStream out = new java.io.FileOutputStream(fileOf(output))) {
                out.write(picture);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(current).receiveResult(next.intent, Activity.RESULT_OK, null);
        } else if (asked != null && (Intent.ACTION_PICK.equals(asked.getAction()) || Intent.ACTION_GET_CONTENT.equals(asked.getAction()))) {
            // the gallery answers with the picture the user picks
            Uri pickedUri = Uri.parse("content://media/external/images/media/" + (++picked));
            shadowOf(current.getContentResolver()).registerInputStreamSupplier(pickedUri,
                    () -> new java.io.ByteArrayInputStream(picture));
            shadowOf(current).receiveResult(next.intent, Activity.RESULT_OK, new Intent().setData(pickedUri));
        }
    }

    /** The file of the app's FileProvider address, or of a file address. */
    public static java.io.File fileOf(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return new java.io.File(uri.getPath());
        }
        Object paths = ReflectionHelpers.callStaticMethod(androidx.core.content.FileProvider.class, "getPathStrategy",
                ReflectionHelpers.ClassParameter.from(Context.class, context()),
                ReflectionHelpers.ClassParameter.from(String.class, uri.getAuthority()));
        return ReflectionHelpers.callInstanceMethod(paths, "getFileForUri", ReflectionHelpers.ClassParameter.from(Uri.class, uri));
    }

    /** A small photo (a JPEG), as the device's camera or gallery hands back. */
    private static byte[] smallPicture() {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Closes the finished activities and hands each result to the activity that asked for it. */
    private void dropFinished() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            Screen screen = screens.get(i);
            Activity activity = screen.controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            screens.remove(i);
            boolean shown = activity == current;
            if (screen.stopped) {
                screen.controller.destroy();
            } else {
                screen.controller.pause().stop().destroy();
            }
            if (i == 0) {
                continue;
            }
            Screen caller = screens.get(i - 1);
            boolean back = shown && i == screens.size() && caller.stopped;
            if (back) {
                caller.controller.restart();
                caller.stopped = false;
            }
            if (screen.requestCode >= 0) {
                shadowOf(caller.controller.get()).receiveResult(screen.intent, shadowOf(activity).getResultCode(),
                        shadowOf(activity).getResultIntent());
                holdSnackbars(); // one the result queued, before the caller's resume makes garbage
            }
            if (back) {
                caller.controller.resume();
            }
            if (shown && i == screens.size()) {
                current = caller.controller.get();
            }
        }
    }

    /**
     * The shown view with the id name, on the screen or a dialog it shows; "name@2" is the second of several shown
     * views with that id (screens hold hidden copies of a layout, and repeated rows, under the same ids).
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T view(String idName) {
        int at = idName.indexOf('@');
        int nth = at < 0 ? 1 : Integer.parseInt(idName.substring(at + 1));
        String name = at < 0 ? idName : idName.substring(0, at);
        int id = context().getResources().getIdentifier(name, "id", context().getPackageName());
        if (id == 0) { // a view of the system's own dialogs, as a time picker dialog's timePicker
            id = Resources.getSystem().getIdentifier(name, "id", "android");
        }
        List<View> found = shown(id);
        if (found.size() >= nth) {
            return (T) found.get(nth - 1);
        }
        int[] left = {nth};
        for (View window : windows()) {
            View row = inRows(window, id, left);
            if (row != null) {
                return (T) row;
            }
        }
        throw new IllegalStateException("No view " + idName + " on " + current.getClass().getSimpleName());
    }

    /** The left[0]-th shown view with the id, the rows of the lists scrolled to, as a user scrolls down them. */
    private static View inRows(View view, int id, int[] left) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id && --left[0] == 0) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            boolean scrolled = scrolls(group);
            int count = scrolled ? rowCount(group) : group.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = scrolled ? rowAt(group, i) : group.getChildAt(i);
                View found = child == null ? null : inRows(child, id, left);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A list that holds more rows than it lays out: a recycler view (not a pager's) or a list view. */
    private static boolean scrolls(View view) {
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            return list.getAdapter() != null && !(list.getParent() instanceof androidx.viewpager2.widget.ViewPager2)
                    && list.getAdapter().getItemCount() > list.getChildCount();
        }
        return view instanceof AbsListView && ((AbsListView) view).getAdapter() != null
                && ((AbsListView) view).getCount() > ((AbsListView) view).getChildCount();
    }

    /** Whether the view or one inside it is a list with rows below the screen. */
    private static boolean holdsHiddenRows(View view) {
        if (view.getVisibility() != View.VISIBLE || !(view instanceof ViewGroup)) {
            return false;
        }
        if (scrolls(view)) {
            return true;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (holdsHiddenRows(group.getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    private static int rowCount(ViewGroup list) {
        return list instanceof RecyclerView ? ((RecyclerView) list).getAdapter().getItemCount() : ((AbsListView) list).getCount();
    }

    /** The row at the position, the list scrolled to show it when it is off the screen; null when none shows. */
    private static View rowAt(ViewGroup list, int position) {
        if (list instanceof RecyclerView) {
            RecyclerView recycler = (RecyclerView) list;
            if (recycler.findViewHolderForAdapterPosition(position) == null) {
                recycler.scrollToPosition(position);
                shadowOf(Looper.getMainLooper()).idle();
            }
            RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
            return holder == null ? null : holder.itemView;
        }
        AbsListView rows = (AbsListView) list;
        if (position < rows.getFirstVisiblePosition() || position > rows.getLastVisiblePosition()) {
            rows.setSelection(position);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return rows.getChildAt(position - rows.getFirstVisiblePosition());
    }

    /** The position of the list's first shown row, to scroll back to. */
    private static int firstShown(ViewGroup list) {
        if (list instanceof RecyclerView) {
            return list.getChildCount() == 0 ? 0 : Math.max(0, ((RecyclerView) list).getChildAdapterPosition(list.getChildAt(0)));
        }
        return ((AbsListView) list).getFirstVisiblePosition();
    }

    private static void scrollBack(ViewGroup list, int position) {
        if (list instanceof RecyclerView) {
            ((RecyclerView) list).scrollToPosition(position);
        } else {
            ((AbsListView) list).setSelection(position);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown views with the id, on the screen and the dialogs it shows. */
    private List<View> shown(int id) {
        List<View> found = new ArrayList<>();
        for (View window : windows()) {
            shown(window, id, found);
        }
        return found;
    }

    private static void shown(View view, int id, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                shown(group.getChildAt(i), id, found);
            }
        }
    }

    public void press(String idName) {
        if (!tap(view(idName))) {
            throw new IllegalStateException(idName + " did not take the press");
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses the view where a tap on it lands: the view itself when it takes presses, else the pressable view inside
     * it (a wrapper's field), else the pressable row or view around it (a text on a row; a list's row is its item);
     * false when nothing takes the press.
     */
    private static boolean tap(View view) {
        View target = pressable(view);
        for (View child = view; target == null && child.getParent() instanceof View; child = (View) child.getParent()) {
            View parent = (View) child.getParent();
            if (parent instanceof AbsListView) {
                AbsListView list = (AbsListView) parent;
                int position = list.getPositionForView(child);
                return list.performItemClick(child, position, list.getItemIdAtPosition(position));
            }
            target = parent.isClickable() || parent.hasOnClickListeners() ? parent : null;
        }
        if (target != null) {
            target.performClick(); // the app may take the press and still answer false
        }
        return target != null;
    }

    /** The view, or the first shown view inside it, that takes presses; null when none does. */
    private static View pressable(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.isClickable() || view.hasOnClickListeners()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = pressable(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Presses the row of the list, grid, recycler view or tab strip that shows the text, or whose id name it is; picks it
     * in a spinner. "text@2" is the second such row.
     */
    public void pressItem(String idName, String text) {
        int at = text.lastIndexOf('@');
        int[] nth = {1};
        if (at > 0 && text.substring(at + 1).matches("\\d+")) {
            nth[0] = Integer.parseInt(text.substring(at + 1));
            text = text.substring(0, at);
        }
        View named = view(idName);
        if (!(named instanceof ViewGroup)) {
            // a text, not a list: the shown view with that id name that shows the text, pressed where a tap lands
            List<View> found = shown(named.getId());
            String shownText = text;
            found.removeIf(view -> !shows(view, shownText));
            if (found.size() < nth[0] || !tap(found.get(nth[0] - 1))) {
                throw new IllegalStateException("No " + idName + " shows " + text + ": " + texts());
            }
            shadowOf(Looper.getMainLooper()).idle();
            return;
        }
        ViewGroup list = (ViewGroup) named;
        if (list instanceof Spinner) {
            Spinner spinner = (Spinner) list;
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < spinner.getCount(); i++) {
                collect(spinner.getAdapter().getDropDownView(i, null, spinner), shown);
                if (shown.contains(text)) {
                    spinner.setSelection(i);
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
            throw new IllegalStateException("No choice " + text + " on " + idName + ": " + shown);
        }
        if (!pressRow(list, text, nth)) {
            throw new IllegalStateException("No row " + text + " on " + idName + ": " + texts());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the nth[0]-th row that shows the text or has it as its id name; false when there is none. */
    private static boolean pressRow(ViewGroup list, String text, int[] nth) {
        if (list instanceof AdapterView && ((AdapterView<?>) list).getAdapter() != null) {
            AdapterView<?> adapterView = (AdapterView<?>) list;
            List<View> rows = rows(adapterView);
            for (int position = 0; position < rows.size(); position++) {
                View row = rows.get(position);
                if (shows(row, text) && --nth[0] == 0) {
                    if (list instanceof AbsListView && scrolls(list)) {
                        row = rowAt(list, position); // scrolled to, as a user does
                    }
                    // The app may take the press and still answer false, as a child click listener that returns false.
                    if (row.hasOnClickListeners()) {
                        row.performClick();
                    } else {
                        adapterView.performItemClick(row, position, adapterView.getItemIdAtPosition(position));
                    }
                    return true;
                }
            }
            return false;
        }
        boolean scrolled = scrolls(list);
        int count = scrolled ? rowCount(list) : list.getChildCount();
        for (int i = 0; i < count; i++) {
            View row = scrolled ? rowAt(list, i) : list.getChildAt(i);
            if (row == null || !shows(row, text) && (row.isClickable() || !holdsHiddenRows(row))) {
                continue;
            }
            if (!row.isClickable() && row instanceof ViewGroup) {
                // a strip that holds the rows, as a scrolling tab bar does
                if (pressRow((ViewGroup) row, text, nth)) {
                    return true;
                }
            } else if (--nth[0] == 0) {
                return row.performClick();
            }
        }
        return false;
    }

    /** Each row of the list: the laid-out view, or for a row outside the small window the one the adapter makes. */
    private static List<View> rows(AdapterView<?> list) {
        int first = list.getFirstVisiblePosition();
        List<View> rows = new ArrayList<>();
        for (int position = 0; position < list.getCount(); position++) {
            boolean laidOut = position >= first && position - first < list.getChildCount();
            rows.add(laidOut ? list.getChildAt(position - first) : list.getAdapter().getView(position, null, list));
        }
        return rows;
    }

    private static boolean shows(View row, String text) {
        List<String> shown = new ArrayList<>();
        collect(row, shown);
        return shown.contains(text) || text.equals(idName(row));
    }

    private static String idName(View view) {
        return view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : null;
    }

    /** Presses the shown button or other pressable view that shows the text, as in a dialog's buttons. */
    public void pressText(String text) {
        PopupMenu popup = shownPopup();
        if (popup != null) {
            for (int i = 0; i < popup.getMenu().size(); i++) {
                MenuItem item = popup.getMenu().getItem(i);
                if (item.isVisible() && text.contentEquals(item.getTitle())) {
                    popup.dismiss();
                    // the entry's own listener, else the menu's
                    if (!((MenuBuilder) popup.getMenu()).performItemAction(item, 0)
                            && shadowOf(popup).getOnMenuItemClickListener() != null) {
                        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                    }
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) { // the top window, a dialog, first
            View view = withText(windows.get(i), text, true);
            if (view != null) {
                view.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // a text that takes no press itself: the press lands where a tap on it does, as on the row around it
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = withText(windows.get(i), text, false);
            if (view != null && tap(view)) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new IllegalStateException("Nothing shows " + text + ": " + texts());
    }

    private static View withText(View view, String text, boolean pressable) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && (view.isClickable() || !pressable)
                && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text, pressable);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Types the text into the field; into a search view's text box, whose query it becomes. A number picker is turned
     * to the number and a time picker to the time ("20:30", the hour of the day and the minute), as a user turns them:
     * their listeners hear of the change, and the dialog reads the value when its button is pressed.
     */
    public void type(String idName, String text) {
        View view = view(idName);
        if (view instanceof NumberPicker) {
            ReflectionHelpers.callInstanceMethod(view, "setValueInternal",
                    ReflectionHelpers.ClassParameter.from(int.class, Integer.parseInt(text)),
                    ReflectionHelpers.ClassParameter.from(boolean.class, true));
            shadowOf(Looper.getMainLooper()).idle();
            return;
        }
        if (view instanceof TimePicker) {
            String[] time = text.split(":");
            ((TimePicker) view).setHour(Integer.parseInt(time[0]));
            ((TimePicker) view).setMinute(Integer.parseInt(time[1]));
            shadowOf(Looper.getMainLooper()).idle();
            return;
        }
        if (view instanceof android.widget.SearchView) {
            typed = view.findViewById(Resources.getSystem().getIdentifier("search_src_text", "id", "android"));
        } else if (view instanceof androidx.appcompat.widget.SearchView) {
            typed = view.findViewById(androidx.appcompat.R.id.search_src_text);
        } else {
            typed = view instanceof TextInputLayout ? ((TextInputLayout) view).getEditText() : (EditText) view;
        }
        typed.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the keyboard's search key in the field typed into last, as a search view's or the locator's search. */
    public void search() {
        typed.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's back key: it closes the shown popup menu or dialog, else goes back from the screen. */
    public void back() {
        PopupMenu popup = shownPopup();
        Dialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing()) {
                dialog = shown;
            }
        }
        if (popup != null) {
            popup.dismiss();
        } else if (dialog != null) {
            dialog.onBackPressed();
        } else {
            current.onBackPressed();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts the current screen shows, in view-tree order, then those of the dialogs it shows and of its popup menu. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        for (View window : windows()) {
            collect(window, out);
        }
        out.addAll(popupEntries());
        return out;
    }

    /**
     * The screen's texts and pressable views, each with its id name, every row of its lists, and the entries of its
     * popup menu: what the start program prints.
     */
    public List<String> describe() {
        List<String> out = new ArrayList<>();
        for (View window : windows()) {
            describe(window, out);
        }
        popupEntries().forEach(entry -> out.add("[menu] " + entry));
        return out;
    }

    /** The popup menu the screen shows, or null. */
    private static PopupMenu shownPopup() {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        return popup != null && shadowOf(popup).isShowing() ? popup : null;
    }

    private static List<String> popupEntries() {
        List<String> entries = new ArrayList<>();
        PopupMenu popup = shownPopup();
        for (int i = 0; popup != null && i < popup.getMenu().size(); i++) {
            if (popup.getMenu().getItem(i).isVisible()) {
                entries.add(String.valueOf(popup.getMenu().getItem(i).getTitle()));
            }
        }
        return entries;
    }

    private List<View> windows() {
        List<View> windows = new ArrayList<>();
        windows.add(current.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                windows.add(dialog.getWindow().getDecorView());
            }
        }
        return windows;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private void describe(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(view);
        boolean picker = view instanceof NumberPicker || view instanceof TimePicker;
        if (picker && id == null && view.getId() > 0) {
            id = view.getResources().getResourceEntryName(view.getId()); // the system dialog's, as timePicker
        }
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        if (view instanceof EditText && (((EditText) view).getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0) {
            text = text.replaceAll(".", "*"); // as the screen shows a password
        }
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            out.add("[web] " + shadowOf((WebView) view).getLastLoadedUrl()); // the page, which does not load here
            BankPage page = BankPage.of((WebView) view, server.baseUrl());
            if (page != null) {
                page.describe(pageFields.getOrDefault(page.url, new java.util.HashMap<>())).forEach(out::add);
                if (pageRefusals.containsKey(page.url)) {
                    out.add("[web text] " + pageRefusals.get(page.url));
                }
            }
        }
        boolean field = view instanceof EditText || view instanceof TextInputLayout || picker;
        if (!text.isEmpty() || (id != null && (view.isClickable() || field))) {
            out.add((field ? "[field] " : view.isClickable() ? "[button] " : "") + text + (id != null ? "  #" + id : ""));
        }
        if (view instanceof RecyclerView && scrolls(view)) {
            RecyclerView list = (RecyclerView) view;
            int first = firstShown(list);
            for (int position = 0; position < rowCount(list); position++) {
                View row = rowAt(list, position);
                if (row != null) {
                    describe(row, out);
                }
            }
            scrollBack(list, first);
        } else if (view instanceof AdapterView && !(view instanceof Spinner) && ((AdapterView<?>) view).getAdapter() != null) {
            for (View row : rows((AdapterView<?>) view)) {
                if (idName(row) != null && !row.isClickable()) {
                    out.add("[row]  #" + idName(row)); // pressed as list:id name
                }
                describe(row, out);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
        }
    }

    /** Types the value into the field of the bank's page the web view shows (a page's script does not run here). */
    public void typeOnPage(String name, String value) {
        pageFields.computeIfAbsent(page().url, url -> new java.util.LinkedHashMap<>()).put(name, value);
    }

    /**
     * Presses the button or link of the bank's page the web view shows and does what the page's script does: sends its
     * form to its service and hands the reply to the app (the page's bridge call or the link it loads), makes its button's
     * bridge call or loads its link.
     */
    public void pressOnPage(String label) {
        BankPage page = page();
        Map<String, String> filled = pageFields.getOrDefault(page.url, new java.util.HashMap<>());
        String refusal = page.press(label, page.form(filled), this);
        pageFields.remove(page.url);
        pageRefusals.remove(page.url);
        if (refusal != null) {
            pageRefusals.put(page.url, refusal);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The bank's page a shown web view shows. */
    private BankPage page() {
        List<View> views = new ArrayList<>();
        for (View window : windows()) {
            webViews(window, views);
        }
        for (View view : views) {
            BankPage page = BankPage.of((WebView) view, server.baseUrl());
            if (page != null) {
                return page;
            }
        }
        throw new IllegalStateException("No page of the bank on " + current.getClass().getSimpleName());
    }

    private static void webViews(View view, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                webViews(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** Sets a feature flag (a boolean of the stand-in's content, e.g. is_fullbillpayment_enabled) before the launch. */
    public void setFlag(String name, boolean on) {
        server.bank().content.getAsJsonObject("default").getAsJsonObject("en").getAsJsonObject("booleans").addProperty(name, on);
    }

    /** Types the text into an auto-complete field and picks the suggestion that shows it, as a user does. */
    public void pickSuggestion(String idName, String text) {
        View view = view(idName);
        android.widget.AutoCompleteTextView field = (android.widget.AutoCompleteTextView)
                (view instanceof TextInputLayout ? ((TextInputLayout) view).getEditText() : view);
        field.requestFocus();
        field.setText(text);
        ((android.widget.Filterable) field.getAdapter()).getFilter().filter(text);
        waitFor(() -> suggestion(field, text) >= 0, 5000);
        int position = suggestion(field, text);
        if (position < 0) {
            throw new IllegalStateException("No suggestion " + text + " on " + idName);
        }
        // The drop-down list the user presses the entry in.
        android.widget.ListView list = new android.widget.ListView(field.getContext());
        list.setAdapter(field.getAdapter());
        field.getOnItemClickListener().onItemClick(list, null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int suggestion(android.widget.AutoCompleteTextView field, String text) {
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(field.getAdapter().getItem(i)))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void close() {
        server.stop();
    }

    /** Posts a service of the stand-in as a bank's web page does with its form's fields; the reply's JSON text. */
    public String postAsPage(String service, java.util.Map<String, String> fields) {
        synchronized (server.bank()) {
            return server.post(service, new com.google.gson.Gson().toJson(fields)).toString();
        }
    }

    /** Scrolls the recycler view until a row shows the text: rows below the small window are not laid out. */
    public void scrollTo(String idName, String text) {
        androidx.recyclerview.widget.RecyclerView list = view(idName);
        for (int i = 0; i < list.getAdapter().getItemCount() && !texts().contains(text); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** From a screen with the menu button: logs out through the menu and waits for the springboard. */
    public void logOut() {
        press("btn_auxmenu");
        settle();
        press("btn_logout");
        pressText("Log Out");
        if (!waitFor(() -> current instanceof SpringboardActivity, 20000)) {
            throw new IllegalStateException("the logout did not reach the springboard: " + current);
        }
        settle();
    }

    /** Pulls the list down to refresh it, as a user's swipe does: the layout shows its spinner and tells its listener. */
    public void pullToRefresh(String idName) {
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout layout = view(idName);
        layout.setRefreshing(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener)
                org.robolectric.util.ReflectionHelpers.getField(layout, "mListener")).onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each test is a new process of the app, as is the app's own restart, but Robolectric keeps static state between the
     * tests of one sandbox: the content a running app keeps, and would not load again, is forgotten so that the launch
     * loads it from this server in the language set, as are the locale and the start screen a user chose, the screens
     * of an earlier test no longer receive the app's in-process broadcasts, and FileProvider reads the folders of this
     * test's app again.
     */
    private static void newProcess() {
        // the idle mark an earlier test's last call would have set, had its looper run on (the count stays: a call
        // of that test still out counts itself down)
        IdlingControl.resource.idle = IdlingControl.resource.counter.get() == 0;
        MarketingManager.current.resourceManager = null;
        app.ui.util.UiHelper.cachedLocale = null; // worked out again from the language setting
        app.branding.StartScreenManager.instance = null;
        Object broadcasts = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context());
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getField(broadcasts, "mReceivers")).clear();
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getField(broadcasts, "mActions")).clear();
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                androidx.core.content.FileProvider.class, "sCache")).clear();
        // no snackbar of an earlier test's screens, which a new one would wait behind
        ReflectionHelpers.setStaticField(SNACKBAR_MANAGER, "snackbarManager", null);
    }

    /** The last activity the app started with that action (for another app: a browser, a share sheet), or null. */
    public Intent startedWith(String action) {
        Intent found = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (action.equals(next.getAction())) {
                found = next;
            }
        }
        return found;
    }

    /**
     * Starts WorkManager as the manifest's initializer does when a process starts (Robolectric creates no content
     * providers); the WorkManager of an earlier test's process is forgotten.
     */
    public static void startWorkManager() {
        org.robolectric.util.ReflectionHelpers.setStaticField(androidx.work.impl.WorkManagerImpl.class, "sDelegatedInstance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(androidx.work.impl.WorkManagerImpl.class, "sDefaultInstance", null);
        org.robolectric.Robolectric.setupContentProvider(androidx.work.impl.WorkManagerInitializer.class,
                context().getPackageName() + ".workmanager-init");
    }
}
