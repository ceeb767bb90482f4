/*
 * Sends one message to a syslog host through the com.ice.syslog library, opening and closing the
 * connection on each call and reporting success as a boolean.
 */
package com.telrorix.util;

import com.ice.syslog.Syslog;

public class DiceLog
{
    public static void main(String[] argv)
    {
    }

	public static boolean writeLogMessage(String hostName, String appName, String msg, int logLevel)
	{
        try {
			// the level is carried as a prefix of the message text
			switch (logLevel) {
			case 0: msg = "(LOG_EMERG) " + msg;
				break;
			case 1: msg = "(LOG_ALERT) " + msg;
				break;
			case 2: msg = "(LOG_CRIT) " + msg;
				break;
			case 3: msg = "(LOG_ERR) " + msg;
				break;
			case 4: msg = "(LOG_WARNING) " + msg;
				break;
			case 5: msg = "(LOG_NOTICE) " + msg;
				break;
			case 6: msg = "(LOG_INFO) " + msg;
				break;
			case 7: msg = "(LOG_DEBUG) " + msg;
				break;
			default: msg = "(UNKNOWN) " + msg;
				break;
			}

            Syslog.open(hostName, appName, 0);
            // The same two numeric arguments go with every message, so the level reaches the
            // receiver only through the prefix.
            Syslog.log(16, 3, msg);
            Syslog.close();
			return true;
        } catch (Exception x) {
			// Any exception from open, log or close is reported only as false.
			return false;
        }
	} 
}
