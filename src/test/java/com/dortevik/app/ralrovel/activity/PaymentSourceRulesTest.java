/*
 * Checks the static validators behind the payment-source forms without starting the app: routing
 * numbers, card numbers with separators, and MM/YY expiry parsing.
 */
package com.dortevik.app.ralrovel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.GregorianCalendar;

import org.junit.Test;

/** Merchant payments: the bank account (ABA routing number) and card (number, expiry) a payer pays from. */
public class PaymentSourceRulesTest {

    @Test
    public void routingNumbersNeedNineDigitsAndTheChecksum() {
        // 011000015 weighted 3,7,1 repeatedly gives 0+7+1+0+0+0+0+7+5 = 20, a multiple of ten; a
        // last digit of 6 gives 21 and fails, and all zeros are refused though they sum to 0.
        assertTrue(RalroVelCreateAch.isValidRoutingNumber(null, "011000015"));
        assertTrue(RalroVelCreateAch.isValidRoutingNumber(null, "123456780"));
        assertFalse(RalroVelCreateAch.isValidRoutingNumber(null, "011000016"));
        assertFalse(RalroVelCreateAch.isValidRoutingNumber(null, "000000000"));
        assertFalse(RalroVelCreateAch.isValidRoutingNumber(null, "01100001"));
        assertFalse(RalroVelCreateAch.isValidRoutingNumber(null, "0110000150"));
    }

    @Test
    public void cardNumbersPassTheLuhnCheck() {
        // Spaces and dashes are accepted as separators but letters are not, and an 11-digit number
        // is refused.
        assertTrue(RalroVelCreateCreditCard.isValidCardNumber("4111 1111 1111 1111"));
        assertTrue(RalroVelCreateCreditCard.isValidCardNumber("5500-0000-0000-0004"));
        assertFalse(RalroVelCreateCreditCard.isValidCardNumber("4111 1111 1111 1112"));
        assertFalse(RalroVelCreateCreditCard.isValidCardNumber("41111111111"));
        assertFalse(RalroVelCreateCreditCard.isValidCardNumber("4111x1111x1111x1111"));
        assertFalse(RalroVelCreateCreditCard.isValidCardNumber(null));
    }

    @Test
    public void expiryIsTheLastDayOfTheMonth() {
        // GregorianCalendar months are zero-based, so 1 is February: 2099 gives the 28th and leap
        // year 2096 the 29th; the slash is optional and surrounding spaces are ignored.
        assertEquals(new GregorianCalendar(2099, 1, 28).getTime(), RalroVelCreateCreditCard.parseExpiration("02/99"));
        assertEquals(new GregorianCalendar(2096, 1, 29).getTime(), RalroVelCreateCreditCard.parseExpiration(" 0296 "));
        assertNull(RalroVelCreateCreditCard.parseExpiration("13/30"));
        assertNull(RalroVelCreateCreditCard.parseExpiration("2/30"));
        assertNull(RalroVelCreateCreditCard.parseExpiration("01/20"));   // long past
        assertNull(RalroVelCreateCreditCard.parseExpiration(null));
    }
}
