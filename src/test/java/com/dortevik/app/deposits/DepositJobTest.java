package com.dortevik.app.deposits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dortevik.app.dashboard.DashboardActivity;
import com.dortevik.app.deposits.activity.ConfirmDepositActivity;
import com.dortevik.app.deposits.activity.CreateDepositActivity;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

import bank.DepositServices;

/** A mobile check deposit: amount, both sides of the check through the camera, the account, the confirmation. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class DepositJobTest {

    @Test
    public void aCapturedCheckIsDepositedAndConfirmed() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.launchToSpringboard();
            app.logIn("Deposit", "jsmith", "Passw0rd!");
            assertTrue(app.waitFor(() -> app.current instanceof DashboardActivity && app.texts().contains("Deposits"), 20000));

            app.press("parallax_button_1");
            assertTrue(app.waitFor(() -> app.current instanceof CreateDepositActivity, 10000));
            app.settle();
            app.type("currency", "100.00");
            app.press("clickable_view");
            app.settle();
            app.press("clickable_view@2");
            app.settle();
            app.pressItem("value", "Everyday Checking (....3456)");
            app.press("nextbtn");

            assertTrue(app.waitFor(() -> app.current instanceof ConfirmDepositActivity, 10000));
            app.settle();
            assertTrue(app.texts().contains("$100.00"));
            app.press("btn_submit");

            assertTrue(app.waitFor(() -> app.current instanceof DashboardActivity
                    && app.texts().stream().anyMatch(text -> text.startsWith("Your deposit of $100.00 was received.")), 20000));
            DepositServices.Deposit deposit = app.server.bank().deposits.get(app.server.bank().deposits.size() - 1);
            assertEquals("1000123456", deposit.account.number);
            assertEquals(new BigDecimal("100.00"), deposit.amount);
            assertNotNull("the front image reached the bank", deposit.front);
            assertTrue(deposit.back.length > 0);
        }
    }
}
