package com.dortevik.app.billpay;

import static org.junit.Assert.assertTrue;

import com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity;
import com.dortevik.test.AppDriver;

/** The steps the bill pay families' job tests share. */
final class BillPayScreens {

    private BillPayScreens() {
    }

    /** Launches with the family's flag on (basic bill pay's off), logs in and opens the menu item until it lists the text. */
    static AppDriver open(String flag, String menuItem, String listed) throws Exception {
        AppDriver app = new AppDriver();
        app.setFlag("is_billpayment_enabled", false);
        app.setFlag(flag, true);
        app.logInToDashboard();
        app.openMenuItem(menuItem);
        assertTrue(app.waitFor(() -> app.texts().contains(listed), 20000));
        return app;
    }

    /** Waits for the screen and lets it settle. */
    static void shows(AppDriver app, Class<?> screen) {
        assertTrue(screen.getSimpleName(), app.waitFor(() -> screen.isInstance(app.current), 10000));
        app.settle();
    }

    /** Back on the list, once it shows the text and its reloads are done. */
    static void listed(AppDriver app, String text) {
        assertTrue(text, app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity && app.texts().contains(text), 20000));
        app.settle();
    }

    /** On a payment's form: the new amount, its done button, then the confirm screen's button; listed with the amount. */
    static void changeAmount(AppDriver app, String amount, String done, Class<?> confirm) {
        app.type("currency", amount);
        app.press(done);
        shows(app, confirm);
        app.press("action_more");
        listed(app, "$" + amount);
    }
}
