/*
 * Drives the app with Robolectric through a member-to-member payment and checks both the screens
 * and the bank server's records. The AppDriver logs in and opens the menu item. Each step first
 * waits for the expected activity, and sometimes its texts, before typing or pressing. After the
 * payment is sent, the payment list and the review screen are checked, then the server's single
 * stored payment and the two account balances.
 */
package com.dortevik.app.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity;
import com.dortevik.app.p2p.m2m.activity.MemberToMemberCreatePayment;
import com.dortevik.app.p2p.m2m.activity.MemberToMemberReviewPayment;
import com.dortevik.app.p2p.m2m.activity.MemberToMemberSubmitPayment;
import com.dortevik.test.AppDriver;
import com.dortevik.test.PlayServicesShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

import bank.P2pServices;

/**
 * Paying a person, another member ("Pay People" in the menu): the payment form, where the member's account is given by
 * its number, type and the owner's last name, its review and confirmation, the payment in the list and the money on both
 * members' accounts, and the payment's review.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesShadow.class)
public class PayAPersonJobTest {

    @Test
    public void aPaymentToAnotherMemberMovesTheMoney() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.logInToDashboard();
            app.openMenuItem("Pay People");
            // waitFor returns whether the condition came true in time, so wrapping it in
            // assertTrue fails the test when the screen never appears.
            assertTrue(app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity && app.texts().contains("Person to Person"), 20000));
            app.settle();

            app.press("parallax_button_1");
            assertTrue(app.waitFor(() -> app.current instanceof MemberToMemberCreatePayment, 10000));
            app.settle();
            assertTrue(app.texts().contains("Everyday Checking *3456"));
            // The recipient's account is given by number, type and last name in the first three
            // wrapped fields; the amount goes in the currency field and the description in the
            // fifth wrapper.
            app.type("layout_wrapper", "2000111222");
            app.type("layout_wrapper@2", "Checking");
            app.type("layout_wrapper@3", "Jones");
            app.type("currency", "25.00");
            app.type("layout_wrapper@5", "Lunch");
            app.press("button_done");

            assertTrue(app.waitFor(() -> app.current instanceof MemberToMemberSubmitPayment, 10000));
            app.settle();
            assertTrue(app.texts().contains("$25.00"));
            assertTrue(app.texts().contains("Everyday Checking"));
            assertTrue(app.texts().contains("2000111222"));
            app.press("action_more");

            boolean sent = app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity
                    && app.texts().stream().anyMatch(t -> t.startsWith("Your payment of $25.00 to Jones *1222 was sent.")), 20000);
            // The failure message carries the current activity and every visible text, to show
            // where the flow stopped.
            assertTrue(app.current + " " + app.texts(), sent);
            assertTrue(app.waitFor(() -> app.current instanceof AuxiliaryBaseActivity && app.texts().contains("$25.00"), 20000));
            assertTrue(app.texts().contains("Pay Jones *1222 from Everyday Checking"));
            assertTrue(app.texts().contains("Lunch"));
            app.pressItem("viewpager", "Lunch");
            assertTrue(app.waitFor(() -> app.current instanceof MemberToMemberReviewPayment, 10000));
            app.settle();
            assertTrue(app.texts().contains("Everyday Checking"));
            assertTrue(app.texts().contains("Jones *1222"));

            assertEquals(1, app.server.bank().p2pPayments.size());
            P2pServices.Payment payment = app.server.bank().p2pPayments.get(0);
            assertEquals("1000123456", payment.from.number);
            assertEquals("2000111222", payment.to.number);
            assertEquals("Lunch", payment.description);
            assertTrue(payment.done);
            // 2425.75 is the seeded 2450.75 less 25.00, and 665.10 is the seeded 640.10 plus
            // 25.00, so no fee is taken on this path.
            assertEquals(new BigDecimal("2425.75"), app.server.bank().accounts.get("1000123456").balance);
            assertEquals(new BigDecimal("665.10"), app.server.bank().accounts.get("2000111222").balance);
        }
    }
}
