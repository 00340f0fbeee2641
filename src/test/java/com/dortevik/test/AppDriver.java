package com.dortevik.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import bank.BankServer;

/**
 * Drives the app under Robolectric the way a user does: starts the stand-in bank server, points the app's route
 * setting at it, starts the launcher activity and each activity it starts, presses views, types into fields and
 * reads the screen's texts.
 */
public final class AppDriver implements AutoCloseable {

    public final BankServer server;
    public Activity current;
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    public AppDriver() throws Exception {
        server = BankServer.start(0);
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("route_url", server.routeUrl()).commit();
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity, as the home screen does. */
    public Activity launch() {
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        return start(intent);
    }

    /** Creates, starts and resumes the activity the intent names. */
    public Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.add(controller);
            current = controller.get();
            return current;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper and waits for the app's background calls until the condition holds. */
    public boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            followStartedActivity();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Lets the app settle: background calls answered and the activities they start shown. */
    public void settle() {
        long quietSince = System.currentTimeMillis();
        Activity last = current;
        waitFor(() -> false, 300);
        while (System.currentTimeMillis() - quietSince < 800) {
            waitFor(() -> false, 100);
            if (current != last) {
                last = current;
                quietSince = System.currentTimeMillis();
            }
        }
    }

    /** Starts the activity the current one asked for, if any. */
    private void followStartedActivity() {
        if (current == null) {
            return;
        }
        Intent next = shadowOf(current).getNextStartedActivity();
        if (next != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(context().getPackageName())) {
            start(next);
        }
    }

    public <T extends View> T view(String idName) {
        int id = context().getResources().getIdentifier(idName, "id", context().getPackageName());
        T view = current.findViewById(id);
        if (view == null) {
            throw new IllegalStateException("No view " + idName + " on " + current.getClass().getSimpleName());
        }
        return view;
    }

    public void press(String idName) {
        View view = view(idName);
        if (!view.performClick()) {
            throw new IllegalStateException(idName + " did not take the press");
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void type(String idName, String text) {
        EditText field = view(idName);
        field.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts the current screen shows, in view-tree order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(current.getWindow().getDecorView(), out);
        return out;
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

    @Override
    public void close() {
        server.stop();
    }
}
