/*
 * Logs in, opens Transfers, fills in a $25.00 transfer from checking to savings and submits it. It
 * then checks the confirmation, the server's balances and the accounts screen. Checking's balance
 * goes from 2,450.75 to 2,425.75 and savings from 10,250.00 to 10,275.00.
 */
package com.dortevik.app.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dortevik.App;
import com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity;
import com.dortevik.app.transfer.standard.activity.TransferCreateActivity;
import com.dortevik.app.transfer.standard.activity.TransferSubmitActivity;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;

import e.f.f.j.account.AccountFeature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

/**
 * A transfer between own accounts: the transfers screen, the new transfer form, its review and the confirmation; the
 * accounts show the new balances.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class TransferJobTest {

    @Test
    public void aTransferMovesTheMoneyAndShowsInTheTransfers() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.logInToDashboard(); // the accounts shown first
            app.openMenuItem("Transfers");
            // The wait also needs at least one account with the TRANSFER_TO feature in the app
            // config, so the form opened next has a destination to offer.
            assertTrue(app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity && app.texts().contains("Transfers")
                    && !App.sharedInstance.appConfig.getByTypeForAll(AccountFeature.TRANSFER_TO).isEmpty(), 20000));

            app.press("parallax_button_1");
            assertTrue(app.current + " " + app.texts(), app.waitFor(() -> app.current instanceof TransferCreateActivity, 10000));
            app.settle();
            // The form comes up with checking and savings already shown, so only the amount is
            // typed before Done.
            assertTrue(app.texts().contains("Everyday Checking *3456"));
            assertTrue(app.texts().contains("High Yield Savings *4321"));
            app.type("currency", "25.00");
            app.press("button_done");

            assertTrue(app.waitFor(() -> app.current instanceof TransferSubmitActivity, 10000));
            app.settle();
            assertTrue(app.texts().contains("$25.00"));
            app.press("action_more");

            assertTrue(app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity && app.texts().contains("Completed"), 20000));
            assertTrue(app.texts().contains("$25.00"));
            // Balances are read straight from the server's model. BigDecimal.equals compares
            // scale, so the expected values carry two decimals.
            assertEquals(new BigDecimal("2425.75"), app.server.bank().accounts.get("1000123456").balance);
            assertEquals(new BigDecimal("10275.00"), app.server.bank().accounts.get("1000654321").balance);
            app.openMenuItem("btn_accounts");
            // 2,425.75 less a 4.50 pending purchase gives the 2,421.25 the accounts screen must
            // show.
            assertTrue(app.texts().toString(), app.waitFor(() -> app.texts().contains("$2,421.25"), 20000)); // available: less a pending purchase
        }
    }
}
