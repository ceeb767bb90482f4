/*
 * Checks that CreditCardChecker accepts valid numbers, detects their card type and decides whether
 * that type is acceptable.
 */
package com.telrorix.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CreditCardCheckerTest {

    /**
     * Returns a checker on which getCardType has already been called once. The tests then read the
     * type again from the same checker.
     */
    private static CreditCardChecker typed(String number) {
        CreditCardChecker checker = new CreditCardChecker(number);
        checker.getCardType();
        return checker;
    }

    @Test
    void validCardsAreTypedAndAccepted() {
        CreditCardChecker visa = typed("4111111111111111");
        assertTrue(visa.isValid());
        assertEquals(CreditCard.VISA, visa.getCardType());
        assertTrue(visa.isCardTypeAcceptable());
        assertEquals(CreditCard.MASTERCARD, typed("5105105105105100").getCardType());
    }

    @Test
    void badNumbersAreRefused() {
        // Changing only the last digit of a valid Visa number makes it invalid, and its type reads
        // UNKNOWN.
        CreditCardChecker badDigit = new CreditCardChecker("4111111111111112");
        assertFalse(badDigit.isValid());
        assertEquals(CreditCard.UNKNOWN, badDigit.getCardType());
        // A twelve-digit number and a dashed number are both refused, so only bare digits of full
        // length pass.
        assertFalse(new CreditCardChecker("411111111111").isValid());
        assertFalse(new CreditCardChecker("4111-1111-1111-1111").isValid());
    }

    @Test
    void discoverIsNotAnAcceptableType() {
        // Discover is recognised as a card type but is not accepted.
        CreditCardChecker discover = typed("6011111111111117");
        assertEquals(CreditCard.DISCOVER, discover.getCardType());
        assertFalse(discover.isCardTypeAcceptable());
    }
}
