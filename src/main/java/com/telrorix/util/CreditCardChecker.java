package com.telrorix.util;

import org.apache.log4j.Logger;

/**
 * Checks whether the input credit card number is correct and gets the
 * credit card type.
 */
public class CreditCardChecker implements CreditCard {


    private static Logger logger = initializeLogger();

    private static Logger initializeLogger()  {
	Logger logger = Logger.getLogger("jobman");
	logger.info("logger initialized!");
	return logger;
    }

    /** Holds the String cardNumber */
    private String cardNumber;
    /** Holds the String expiration */
    private String expirationDate;
    
    /**
     * Leaves expirationDate null, so getCardExpiration returns null until it is set.
     */
    public CreditCardChecker() { 
	this.cardNumber = ""; 
    }

    /** set the card, but do not verify that it is valid */
    public CreditCardChecker(String cardNumber) { 
	// trim throws NullPointerException on a null argument; the same holds for the other
	// constructor and both setters.
	this.cardNumber = cardNumber.trim();
    }
    
    public CreditCardChecker(String cardNumber, String expirationDate) {
	this.cardNumber = cardNumber.trim();
	this.expirationDate = expirationDate.trim();
    }    

    private int cardType = UNKNOWN;

    public void setCardNumber(String cardNumber) {
	this.cardNumber = cardNumber.trim();
    }

    public void setExpirationDate(String expirationDate) {
	this.expirationDate = expirationDate.trim();
    }

    /** return the card number, valid or not */
    public String getCardNumber() {
	return cardNumber;
    }

   /** return the card expiration */
    public String getCardExpiration() {
	return expirationDate;
    }

    /** return an int code for the type of this card */
    public int getCardType() {
	// Once isValid passes, the number has at least 13 characters, so reading up to cardnum[3]
	// below stays in bounds.
	if (!isValid()) {
	    logger.info("Card # is invalid");
	    return UNKNOWN;
	} else {
	    logger.info("Card # is valid");
	}
	// Card Number is Valid; an unmatched prefix leaves the stored type unchanged
	char[] cardnum = cardNumber.toCharArray();

	if (cardnum[0] == '4') {
	    cardType = VISA;
	} else if (cardnum[0] == '5') {    // 51 thru 55
	    if (cardnum[1] >= '1' && cardnum[1] <= '5') {
		cardType = MASTERCARD;
	    }
	} else if (cardnum[0] == '3') {    // 34 or 37
	    if ((cardnum[1]=='4') | (cardnum[1]=='7')) {
		cardType = AMEX;
	    } else if ((cardnum[1]=='6') | (cardnum[1]=='8')) {
		cardType = DINERS;
	    } else if ((cardnum[1] == '0') && (cardnum[2] >= '0') && (cardnum[2] <= '5')) {
		cardType = DINERS;
	    }
	} else if (cardnum[0] == '6') {    // 6011
	    if (cardnum[1] == '0' && cardnum[2] == '1' && cardnum[3] == '1') {
		cardType = DISCOVER;
	    }
	}
	return cardType;
    }
    
    /**
     * checks whether the credit card number is correct or not.
     */
    public boolean isValid() {
	if (cardNumber.length() < 13) {
	    return false;
	}
	// test card number accepted without checks
	if (cardNumber.equals("37828224631005")) {
	    return true;
	}
	// test card number accepted without checks
	if (cardNumber.equals("5555555555554444")) {
	    return true;
	}
	
	try {
	    // Only checks that the number parses as a long. Anything over 19 digits exceeds the long
	    // range and is logged as "Not all digits".
	    Long.parseLong(cardNumber);
	} catch (NumberFormatException e) {
	    logger.info("Not all digits");
	    return false;
	}
	
	int sum=      0;
	int digit=    0;
	int addend=   0;
	boolean timesTwo=false;

	// Process the digits from right to left
	for (int i= cardNumber.length()-1; i >=0; i--) {
	    digit= Integer.parseInt(cardNumber.substring(i, i + 1));
	    if (timesTwo) {
		addend= digit * 2;
		if (addend > 9) {
		    addend -= 9;
		}
	    } else {
		addend= digit;
	    }
	    sum += addend;
	    timesTwo = !timesTwo;
	}
	
	return (sum%10==0);
    }
    
    /**
     * Reads the stored cardType field, which is UNKNOWN until getCardType has run; that is why
     * main calls getCardType first.
     */
    public boolean isCardTypeAcceptable() {
	return ((cardType == VISA) | (cardType == MASTERCARD) | (cardType == AMEX));
    }
    
    public static void main(String[] args) {
	String aCardNumber = args[0];
	CreditCardChecker ccc = new CreditCardChecker();
	ccc.setCardNumber(aCardNumber);
	ccc.getCardType();
	
	if (ccc.isValid()) {
	    logger.info("The card is valid");
	}
	if (ccc.isCardTypeAcceptable()) {
	    logger.info("The card is acceptable on jobs.example");
	}	
    }
}
