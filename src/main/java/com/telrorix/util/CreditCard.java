package com.telrorix.util;

/**
 * Type codes 1 to 5; UNKNOWN is -1, so it cannot match any of them.
 */
public interface CreditCard {
    public static final int VISA = 1;
    public static final int MASTERCARD = 2;
    public static final int DISCOVER = 3;
    public static final int AMEX = 4;
    public static final int DINERS = 5;
    public static final int UNKNOWN = -1;

    /** return a String of the card's number */
    public String getCardNumber();

    /** return a String of the card's expiration */
    public String getCardExpiration();
    
    /** return an int of the card's type*/
    public int getCardType();

    public boolean isValid();

}
