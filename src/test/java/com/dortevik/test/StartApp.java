package com.dortevik.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the program without a device: the stand-in bank server on a free loopback port and the launcher activity under
 * Robolectric. Each argument is a step: an id name presses that view, {@code id=text} types the text into that field,
 * {@code id:text} presses the row showing the text in that list or grid ({@code text@2}: the second such row; a row's id
 * name too; the list scrolls to it), {@code ~text} presses the button or popup menu entry showing the text, {@code search}
 * the keyboard's search key in the field typed into, {@code back} the device's back key, {@code web:name=text} and
 * {@code web:label} fill in and press the bank's page a web view shows, doing what its script does. The device stands where
 * the tests place it, its geocoder knows the towns of the bank's locations; its camera and gallery hand back a small photo,
 * and it has an app that shows PDF files. Every screen the app reaches is printed with its texts, and what the app hands to
 * another app.
 * <pre>mvn -q test-compile exec:java -Dexec.mainClass=com.dortevik.test.StartApp -Dexec.classpathScope=test -Dexec.args="..."</pre>
 */
public final class StartApp {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("app.steps", String.join("\n", args));
        Result result = new JUnitCore().run(Request.method(Run.class, "run"));
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = {PlayServicesShadow.class, DeviceDialogs.class, DeviceGeocoder.class})
    public static final class Run {
        @Test
        public void run() throws Exception {
            try (AppDriver app = new AppDriver()) {
                System.out.println("stand-in bank server: " + app.server.routeUrl());
                app.placeDevice(39.1600, -75.5200); // where the tests place it, in Dover
                DeviceGeocoder.knowsTownsOf(app.server.bank());
                DeviceGeocoder.knows("Dover", "19901", 39.1600, -75.5200);
                // an app that shows PDF files
                ComponentName viewer = new ComponentName("com.example.pdfviewer", "com.example.pdfviewer.ViewActivity");
                shadowOf(AppDriver.context().getPackageManager()).addActivityIfNotPresent(viewer);
                IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
                pdf.addCategory(Intent.CATEGORY_DEFAULT);
                pdf.addDataType("application/pdf");
                shadowOf(AppDriver.context().getPackageManager()).addIntentFilterForActivity(viewer, pdf);
                app.launch();
                app.settle();
                print(app);
                for (String step : System.getProperty("app.steps", "").split("\n")) {
                    if (step.isEmpty()) {
                        continue;
                    }
                    int eq = step.indexOf('=');
                    int colon = step.indexOf(':');
                    if (step.startsWith("web:") && eq > 0) {
                        app.typeOnPage(step.substring(4, eq), step.substring(eq + 1));
                    } else if (eq > 0) {
                        app.type(step.substring(0, eq), step.substring(eq + 1));
                    } else if (step.startsWith("~")) {
                        app.pressText(step.substring(1));
                    } else if (step.startsWith("web:")) {
                        app.pressOnPage(step.substring(4));
                    } else if (step.equals("back")) {
                        app.back();
                    } else if (step.equals("search")) {
                        app.search();
                    } else if (colon > 0) {
                        app.pressItem(step.substring(0, colon), step.substring(colon + 1));
                    } else {
                        app.press(step);
                    }
                    app.settle();
                    print(app);
                }
            }
        }

        private static void print(AppDriver app) {
            Activity screen = app.current;
            System.out.println("== " + screen.getClass().getSimpleName());
            app.describe().forEach(line -> System.out.println("   " + line));
            // what the app handed to another app (a browser, the share sheet's choice, a PDF viewer), the first first
            List<Intent> started = new ArrayList<>();
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                started.add(0, next);
            }
            for (Intent intent : started) {
                if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(AppDriver.context().getPackageName())) {
                    continue;
                }
                Intent asked = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
                System.out.println("   [to another app] " + asked.getAction() + (asked.getData() == null ? "" : " " + asked.getDataString())
                        + (asked.getType() == null ? "" : " " + asked.getType()));
                if (asked.getExtras() != null) {
                    asked.getExtras().keySet().forEach(key -> System.out.println("      " + key + ": "
                            + String.valueOf(asked.getExtras().get(key)).replace("\n", "\n        ")));
                }
            }
        }
    }
}
