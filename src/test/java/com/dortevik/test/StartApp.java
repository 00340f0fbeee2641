package com.dortevik.test;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the program without a device: the stand-in bank server on a free loopback port and the launcher activity under
 * Robolectric. Each argument is a step: an id name presses that view, {@code id=text} types the text into that field,
 * {@code id:text} presses the row showing the text in that list or grid ({@code text@2}: the second such row; a row's id
 * name too; the list scrolls to it), {@code ~text} presses the button or popup menu entry showing the text, {@code search}
 * the keyboard's search key in the field typed into, {@code back} the device's back key, {@code web:name=text} and
 * {@code web:label} fill in and press the bank's page a web view shows, doing what its script does. The device stands where
 * the tests place it; its camera and gallery hand back a small photo. Every screen the app reaches is printed with its texts.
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
    @Config(shadows = {PlayServicesShadow.class, DeviceDialogs.class})
    public static final class Run {
        @Test
        public void run() throws Exception {
            try (AppDriver app = new AppDriver()) {
                System.out.println("stand-in bank server: " + app.server.routeUrl());
                app.placeDevice(39.1600, -75.5200); // where the tests place it
                app.launch();
                app.settle();
                print(app);
                for (String step : System.getProperty("app.steps", "").split("\n")) {
                    if (step.isEmpty()) {
                        continue;
                    }
                    int eq = step.indexOf('=');
                    if (step.startsWith("web:") && eq > 0) {
                        app.typeOnPage(step.substring(4, eq), step.substring(eq + 1));
                        continue;
                    }
                    if (eq > 0) {
                        app.type(step.substring(0, eq), step.substring(eq + 1));
                        continue;
                    }
                    int colon = step.indexOf(':');
                    if (step.startsWith("~")) {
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
        }
    }
}
