package com.dortevik.app.fenberia;

import static org.junit.Assert.assertTrue;

import com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity;
import com.dortevik.app.dashboard.DashboardActivity;
import com.dortevik.test.AppDriver;

import bank.BusinessPaymentServices;

/** The steps the business payment job tests share. */
final class BusinessScreens {

    private BusinessScreens() {
    }

    /** Launches, logs the seeded business user in and opens the menu item until it lists the text. */
    static AppDriver open(String menuItem, String listed) throws Exception {
        AppDriver app = new AppDriver();
        app.launchToSpringboard();
        app.logIn("Accounts", "acmeco", "Passw0rd!");
        assertTrue(app.current + " " + app.texts(), app.waitFor(() -> app.current instanceof DashboardActivity
                && app.texts().contains("Operating Account"), 20000));
        app.openMenuItem(menuItem);
        listed(app, listed);
        return app;
    }

    /** The business of the seeded user in the stand-in. */
    static BusinessPaymentServices.Business business(AppDriver app) {
        return app.server.bank().businesses.get("acmeco");
    }

    /** Waits for the screen and lets it settle. */
    static void shows(AppDriver app, Class<?> screen) {
        assertTrue(screen.getSimpleName() + " " + app.current + " " + app.texts(), app.waitFor(() -> screen.isInstance(app.current), 10000));
        app.settle();
    }

    /** Back on the menu's screen, once it shows the text and its reloads are done. */
    static void listed(AppDriver app, String text) {
        assertTrue(text + " " + app.current + " " + app.texts(), app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity
                && app.texts().contains(text), 20000));
        app.settle();
    }
}
