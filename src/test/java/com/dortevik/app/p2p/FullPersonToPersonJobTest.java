/*
 * Each test opens Pay People through open(), which logs in, opens the menu item and waits for the
 * seeded payee list. A payment is filled in on the create screen, sent through submitAndConfirm
 * (create, submit, confirm, back to the list), then checked on the bank: the stored payment, its
 * answer and secret phrase, and the balance of account 1000123456. The list and the review screen
 * are then driven again to cancel a payment, ask a payee for money and delete another.
 */
package com.dortevik.app.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity;
import com.dortevik.app.bratevan.activity.FullPersonToPersonCreatePaymentActivity;
import com.dortevik.app.bratevan.activity.FullPersonToPersonReviewPaymentActivity;
import com.dortevik.app.bratevan.activity.FullPersonToPersonSubmitPaymentActivity;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

import bank.Bank;
import bank.FullP2pServices;

/**
 * Pay People by email or phone (full P2P): a payment to a new person with its secret phrase and security question,
 * refused above the balance, sent, reviewed and cancelled; a request to a payee from its menu; a payee deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class FullPersonToPersonJobTest {

    /**
     * The wait for Tom Baker makes sure the payee list has loaded before a test presses anything
     * in it; the caller closes the returned driver.
     */
    private static AppDriver open() throws Exception {
        AppDriver app = new AppDriver();
        app.logInToDashboard();
        app.openMenuItem("btn_full_person_to_person");
        assertTrue(app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity && app.texts().contains("Tom Baker"), 20000));
        return app;
    }

    /**
     * Needs a filled-in create screen: grp_done_button opens the submit screen, action_more there
     * sends, and the wait ends once the list shows the given confirmation message.
     */
    private static void submitAndConfirm(AppDriver app, String message) {
        app.press("grp_done_button");
        assertTrue(app.texts().toString(), app.waitFor(() -> app.current instanceof FullPersonToPersonSubmitPaymentActivity, 10000));
        app.settle();
        app.press("action_more");
        assertTrue(app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity && app.texts().contains(message), 20000));
    }

    @Test
    public void aPaymentToANewPersonIsSentReviewedAndCancelled() throws Exception {
        try (AppDriver app = open()) {
            Bank bank = app.server.bank();
            app.press("parallax_button_1");
            assertTrue(app.waitFor(() -> app.current instanceof FullPersonToPersonCreatePaymentActivity, 10000));
            app.settle();
            // Email is chosen before any field is typed, and settle lets the form update after the
            // choice.
            app.pressItem("value@2", "Email");
            app.settle();
            app.type("layout_wrapper", "Ann Lee");
            app.type("layout_wrapper@2", "ann.lee@example.com");
            app.type("currency", "5000.00");
            app.type("layout_wrapper@4", "Concert tickets");
            app.type("layout_wrapper@5", "blue heron");
            app.type("layout_wrapper@6", "Where did we meet?");
            app.type("layout_wrapper@7", "Dover");
            // 5000.00 is above the balance, so the press stays on the create screen and the error
            // is checked without waiting.
            app.press("grp_done_button");
            assertTrue(app.texts().contains("The amount is more than the available balance."));
            // Only the amount is retyped; the other fields keep what was typed before.
            app.type("currency", "40.00");
            submitAndConfirm(app, "Your payment of $40.00 to Ann Lee was sent to ann.lee@example.com.");
            FullP2pServices.Payment payment = bank.fullP2pPayments.get(0);
            assertEquals("Dover", payment.answer);
            assertEquals("blue heron", payment.secretPhrase);
            // The account is debited at once: 2410.75 is 40.00 below the 2450.75 it holds again
            // after the cancel.
            assertEquals(new BigDecimal("2410.75"), bank.accounts.get("1000123456").balance);
            assertTrue(app.waitFor(() -> app.texts().contains("ann.lee@example.com"), 20000)); // kept as a payee, once the list reloads

            // The sent payment is found in the list by its memo.
            app.pressItem("viewpager", "Concert tickets");
            assertTrue(app.waitFor(() -> app.current instanceof FullPersonToPersonReviewPaymentActivity, 10000));
            app.settle();
            // The security question and the status line may lie below the visible part of the
            // list, so each is scrolled to before its check.
            app.scrollTo("template_list", "Where did we meet?");
            assertTrue(app.texts().contains("Where did we meet?"));
            app.scrollTo("template_list", "Waiting for Ann Lee to accept the payment.");
            assertTrue(app.texts().contains("Waiting for Ann Lee to accept the payment."));
            app.press("action_main");
            app.pressText("Confirm");
            // Cancelling removes the payment from the bank and returns the 40.00, taking the
            // balance from 2410.75 back to 2450.75.
            assertTrue(app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity && !app.texts().contains("Concert tickets"), 20000));
            assertTrue(bank.fullP2pPayments.isEmpty());
            assertEquals(new BigDecimal("2450.75"), bank.accounts.get("1000123456").balance);
        }
    }

    @Test
    public void aPayeeIsAskedForMoneyAndAnotherDeleted() throws Exception {
        try (AppDriver app = open()) {
            Bank bank = app.server.bank();
            app.press("history_menu@2"); // Tom Baker
            app.pressText("Request");
            assertTrue(app.waitFor(() -> app.current instanceof FullPersonToPersonCreatePaymentActivity, 10000));
            app.settle();
            // Request from Tom Baker's menu fills in his phone number, so only amount, memo,
            // phrase, question and answer are typed.
            assertTrue(app.texts().contains("3025550188"));
            app.type("currency", "18.50");
            app.type("layout_wrapper@2", "Lunch");
            app.type("layout_wrapper@3", "sunny day");
            app.type("layout_wrapper@4", "Our street?");
            app.type("layout_wrapper@5", "Elm");
            submitAndConfirm(app, "Your request for $18.50 from Tom Baker was sent to 3025550188.");
            // A request is stored with direction RECEIVE; no money leaves, so the balance stays at
            // 2450.75.
            assertEquals("RECEIVE", bank.fullP2pPayments.get(0).direction);
            assertEquals(new BigDecimal("2450.75"), bank.accounts.get("1000123456").balance);

            app.press("history_menu"); // Mary Jones
            app.pressText("Delete payee");
            app.pressText("Confirm");
            // The list reloads without Mary Jones, and the bank must then keep a single payee.
            assertTrue(app.waitFor(() -> !app.texts().contains("Mary Jones"), 20000));
            assertEquals("Tom Baker, not a second one", 1, bank.fullP2pPayees.size());
        }
    }
}
