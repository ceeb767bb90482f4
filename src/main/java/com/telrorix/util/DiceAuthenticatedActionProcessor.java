package com.telrorix.util;

/**
 * Standardize execution call pattern for DiceAuthenticatedAction
 * superclass.
 * 
 *
 */

public interface DiceAuthenticatedActionProcessor extends DiceActionProcessor {
  /**
   * Second entry point alongside process; each implementation decides how the two relate.
   */
  public boolean processWorker();
}
