package com.telrorix.util;

/**
 * Standardize execution call pattern for DiceAction
 * superclass.
 * 
 *
 */

public interface DiceActionProcessor {
  /**
   * Single entry point each action implements; implementations define the result.
   */
  public boolean process();
}
