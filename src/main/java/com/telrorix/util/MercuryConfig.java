package com.telrorix.util;

import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class MercuryConfig {

  protected final static String CONFIG = "/etc/dice/conf/mercury.properties";
  /**
   * Stays null until initialize runs. Until then, get returns null and containsKey returns false.
   */
  protected static Hashtable<String,String> config;

  /**
   * Loads the Mercury configuration file. This should be initialized ONCE.
   *
   * @return true if initialized successfully, false if init failed
   */
  public static boolean initialize() {
    
    try {

      // A new table on each call means a second initialize replaces the earlier entries rather
      // than merging with them.
      config = new Hashtable<String,String>();

      Properties props = new Properties();
      FileInputStream in = new FileInputStream( new File( CONFIG ) );
      try { props.load( in ); } finally { in.close(); }

      String key;
      String val;
      Enumeration propEnumerator = props.propertyNames();

      while ( propEnumerator.hasMoreElements() ) {
        key = propEnumerator.nextElement().toString();
        val = props.get( key ).toString();
        config.put( key, val );
System.out.println( "com.telrorix.util.MercuryConfing: " + key + " => " + val );
      }

    } catch (Exception x) { 
      x.printStackTrace();
      // On failure the table is left empty, not null, so lookups return null or false.
      config = new Hashtable<String,String>();
      return false;
    }
    
    return true;
  }

  /**
   * Returns the config value for the given key String
   *
   * @return value for key
   */
  public static String get( String key ) {
    if ( config == null ) {
      return null;
    }
    // Hashtable.get throws NullPointerException for a null key, so key must not be null.
    return config.get( key );
  }

  /**
   * Returns true if the configuration file contains the given key.
   *
   * @return true if the configuration file contains the given key.
   */
  public static boolean containsKey( String key ) {

    if ( config == null ) {
      return false;
    }

    return config.containsKey( key );
  }
  
  private MercuryConfig(){}
}
