package com.telrorix.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/*
 * HTMLSelectOptionsElement.java
 *
 * Object designed to store and manipulate <option> and <optgroup>
 * HTML elements found under a <select> tag
 *
 *      <select>
 *          <option value='X'>Display Text</option>
 *          <optgroup label='X'></optgroup>
 *      </select>
 *
 */

public class HTMLSelectOptionsElement implements Cloneable, Serializable {

  /** ArrayList containing HTMLSelectOptionElement for each <option> or <optgroup> */
  private ArrayList<HTMLSelectOptionElement> elementArray = new ArrayList<HTMLSelectOptionElement>();

  private static Logger logger = initializeLogger();
  private static Logger initializeLogger() {

    Logger logger = Logger.getLogger( "library" );
    logger.info( "logger initialized!" );

    return logger;
  }

  /**
   * Constructor. To use, options should be added via addOption() or
   * addOptGroup() and endOptGroup().
   */
  public HTMLSelectOptionsElement() {
  }

  /**
   * Constructor using an existing list of option elements.
   */
  public HTMLSelectOptionsElement( ArrayList<HTMLSelectOptionElement> elementArray ) {
    // The caller's list is kept by reference, so later changes to it show up here, and options
    // added through this object also change the caller's list.
    this.elementArray = elementArray;
  }

  /**
   * Returns HTML representation of all the options that make up this
   * HTMLSelectElement
   *
   * May be directly inserted between <select> </select> tags in a web page
   *
   * @return HTML representation of all the options that make up this
   * HTMLSelectElement
   */
  public String getHTML() {

    // Entries are written in list order: an option entry becomes an option, a group entry with a
    // label opens an optgroup, and a group entry with a null label closes one. Nesting therefore
    // follows the order of addOptGroup and endOptGroup calls.
    StringBuffer displayTextBuffer = new StringBuffer();

    HTMLSelectOptionElement optionElement;
    Iterator iter = elementArray.iterator();
    while ( iter.hasNext() ) {
      optionElement = (HTMLSelectOptionElement)iter.next();

      // Option entries are tested first because they also carry a null label and would otherwise
      // be taken for a closing tag.
      if ( optionElement.optionElementType ) {
        displayTextBuffer.append( "<option value=" );
        displayTextBuffer.append( "\"" );
        // Value and text are escaped so a quote or angle bracket in the data cannot end the
        // attribute or open a tag, e.g. a"b is written as a&quot;b.
        displayTextBuffer.append( escapeMarkup( optionElement.value ) );
        displayTextBuffer.append( "\"" );
        if ( optionElement.selected ) {
          displayTextBuffer.append( " selected" );
        }
        if ( optionElement.disabled ) {
          displayTextBuffer.append( " disabled" );
        }
        displayTextBuffer.append( ">" );
        displayTextBuffer.append( escapeMarkup( optionElement.displayText ) );
        displayTextBuffer.append( "</option>\n" );
      } else if ( optionElement.label != null ) {
        displayTextBuffer.append( "<optgroup label=" );
        displayTextBuffer.append( "\"" );
        displayTextBuffer.append( escapeMarkup( optionElement.label ) );
        displayTextBuffer.append( "\"" );
        if ( optionElement.disabled ) {
          displayTextBuffer.append( " disabled" );
        }
        displayTextBuffer.append( ">\n" );
      } else {
        displayTextBuffer.append( "</optgroup>\n" );
      }
    }

    return displayTextBuffer.toString();
  }

  /**
   * Encodes the characters that would otherwise end an attribute value
   * or start a tag. Character references such as &amp;nbsp; are kept.
   */
  private static String escapeMarkup( String text ) {
    // Null is returned as is, and the caller's StringBuffer.append then writes it as the four
    // characters null.
    if ( text == null ) {
      return null;
    }
    // Initial capacity matches the input; each escaped character adds more, and the buffer grows
    // as needed.
    StringBuffer out = new StringBuffer( text.length() );
    for ( int i = 0; i < text.length(); i++ ) {
      char c = text.charAt( i );
      // The ampersand is not encoded, so an existing reference such as &nbsp; passes through
      // unchanged, while "a<b" becomes "a&lt;b".
      switch ( c ) {
        case '<':  out.append( "&lt;" );   break;
        case '>':  out.append( "&gt;" );   break;
        case '"':  out.append( "&quot;" ); break;
        case '\'': out.append( "&#39;" );  break;
        default:   out.append( c );
      }
    }
    return out.toString();
  }

  /**
   * Returns the display text for selected options in a single whitespace
   * delimited string. This is useful for displaying what is currently selected
   * e.g. "option3 option9 option14" where these are the display text values
   * <br><br>
   * To get display text for non-selected options, see getDisplayText(boolean, boolean, String)
   *
   * @return display text for selected options in a single whitespace
   * delimited string. This excludes optionGroup entries.
   */
  public String getDisplayText() {
    return getDisplayText( false, false, " " );
  }

  /**
   * Returns the display text for selected options in a single user-specified 
   * delimited string. This is useful for displaying what is currently selected
   * e.g. "option3,option9,option14" where the delimiter character is a comma
   * <br><br>
   * To get display text for non-selected options, see getDisplayText(boolean, boolean, String)
   *
   * @param delimiter the string delimiter to be used between each display text
   * item. If the delimiter is an empty string, the entire results will be returned
   *
   * @return display text for selected options in a single user-specified
   * delimited string. This excludes optionGroup entries.
   */
  public String getDisplayText( String delimiter ) {
    return getDisplayText( false, false, delimiter );    
  }

  /**
   * Returns the display text for selected and possibly non-selected options
   * in a single user-specified delimited string. This is useful for displaying
   * what is currently selected (or not selected) e.g. "option3,option9,option14"
   * where the delimiter character is a comma
   *
   * @param includeOptGroups set to true if HTML <optgroup label='X'> text should be
   * included in the output String. This parameter should only be true in advance cases.
   * If unsure, pass in false for this paramter!
   *
   * @param includeNonSelected set to true if the display text from non-selected option
   * elements should be included
   *
   * @param delimiter the string delimiter to be used between each display text
   * item. If the delimiter is an empty string, the entire results will be returned.
   * Any trailing occurrence of the delimiter will be removed.
   *
   * @return display text for option options in a single user-specified
   * delimited string.
   */
  public String getDisplayText( boolean includeOptGroups, boolean includeNonSelected, String delimiter ) {
    StringBuffer displayTextBuffer = new StringBuffer();

    HTMLSelectOptionElement optionElement;
    Iterator iter = elementArray.iterator();
    while ( iter.hasNext() ) {
      optionElement = (HTMLSelectOptionElement)iter.next();

      // Closing group entries have a null label, so they add no text even when includeOptGroups is
      // true.
      if ( optionElement.optionElementType ) {
        if ( optionElement.selected || includeNonSelected ) {
          displayTextBuffer.append( optionElement.displayText );
          displayTextBuffer.append( delimiter );
        }
      } else if ( includeOptGroups && optionElement.label != null ) {
          displayTextBuffer.append( optionElement.label );
          displayTextBuffer.append( delimiter );        
      }
    }
    
    // best attempt to remove final delimiter
    if ( delimiter.length() > 0 &&
        displayTextBuffer.length() > 0 &&
        displayTextBuffer.lastIndexOf( delimiter ) != -1 ) {
      // The last occurrence of the delimiter is the one appended after the final item, e.g. "a,b,"
      // becomes "a,b". An empty buffer or an empty delimiter leaves the result unchanged.
      displayTextBuffer.delete( displayTextBuffer.lastIndexOf( delimiter ), ( displayTextBuffer.lastIndexOf( delimiter ) + delimiter.length() ) );
    }

    return displayTextBuffer.toString();
  }

  /**
   * Returns an ArrayList of all HTML option Values. If the includeNonSelected
   * parameter is false, only currently selected Values will be returned.
   *
   * @param includeNonSelected 'false' to only get selected options
   * and 'true' to get all options
   * @return ArrayList of String containing HTML option Values. If the
   * includeNonSelected parameter is false, only currently selected Values
   * will be returned.
   */
  public ArrayList<String> getValues( boolean includeNonSelected ) {

    ArrayList<String> valuesList = new ArrayList<String>();

    HTMLSelectOptionElement optionElement;
    Iterator iter = elementArray.iterator();
    while ( iter.hasNext() ) {
      optionElement = (HTMLSelectOptionElement)iter.next();

      // Group entries are skipped. An option added with a null value contributes a null element.
      if (  optionElement.optionElementType &&
          ( optionElement.selected || includeNonSelected ) ) {
        valuesList.add( optionElement.value );
      }
    }

    return valuesList;
  }

  /**
   * Inserts a single option to begin of options
   *
   * @param displayText the text to be displayed for the options listing
   * @param value the value that will be submitted with this option
   * is selected
   */
  public void insertOption( String displayText, String value ) {
    insertOption( displayText, value, false, false );
  }

  /**
   * Inserts a single Option to begin of Options
   *
   * @param displayText the text to be displayed for the Options listing
   * @param value the value that will be submitted with this Option
   * if this option is selected
   * @param selected true if this is item is selected
   * @param disabled true if this is item should not be selectable
   */  
  public void insertOption( String displayText, String value, boolean selected, boolean disabled ) {
    // Index 0 comes before any group start, so an inserted option always lands outside every
    // optgroup.
    elementArray.add( 0, new HTMLSelectOptionElement( displayText, value, selected, disabled ) );
  }  
  
  /**
   * Adds a single Option
   *
   * @param displayText the text to be displayed for the Options listing
   * @param value the value that will be submitted with this Option
   * if this option is selected
   */
  public void addOption( String displayText, String value ) {
    addOption( displayText, value, false, false );
  }

  /**
   * Adds a single Option
   *
   * @param displayText the text to be displayed for the Options listing
   * @param value the value that will be submitted with this Option
   * if this option is selected
   * @param selected true if this is item is selected
   * @param disabled true if this is item should not be selectable
   */
  public void addOption( String displayText, String value, boolean selected, boolean disabled ) {
    elementArray.add( new HTMLSelectOptionElement( displayText, value, selected, disabled ) );
  }

  /**
   * Adds an OptGroup. Following this call, options may be added. 
   * <b>IMPORTANT</b> endOptGroup() must be called after all options in this
   * group have been added!
   *
   * @param label the name of this option group
   */  
  public void addOptGroup( String label ) {
    addOptGroup( label, false );
  }

  /**
   * Adds an OptGroup. Following this call, options may be added.
   * <b>IMPORTANT</b> endOptGroup() must be called after all options in this
   * group have been added!
   *
   * @param label the name of this option group
   * @param disabled true if this is item should not be selectable
   */
  public void addOptGroup( String label, boolean disabled ) {
    // This entry opens a group; every entry added after it belongs to the group until endOptGroup
    // adds the closing entry.
    elementArray.add( new HTMLSelectOptionElement( label, disabled ) );
  }

  /**
   * Ends an OptGroup.
   */
  public void endOptGroup() {
    // The closing entry has a null label, which is the only thing getHTML uses to write
    // </optgroup>.
    elementArray.add( new HTMLSelectOptionElement() );
  }

  /**
   * Resets all Options in the OptionElements to their
   * defaults ( selected = false, disabled = false).
   */
  public void resetOptions() {
    HTMLSelectOptionElement optionElement;
    Iterator iter = elementArray.iterator();
    while ( iter.hasNext() ) {
      optionElement = (HTMLSelectOptionElement)iter.next();
      // Group entries are cleared as well, so a disabled optgroup becomes enabled again.
      optionElement.selected = false;
      optionElement.disabled = false;
    }
  }

  /**
   * Sets the option's <i>selected flag</i> for the specified delimited values.
   * Options are matched by their value.
   * <br><br>
   * This operation is case-sensitive.
   *
   * @param value Option's value to nselect
   * @param delimiter The string on which to split the passed value(s)
   */
  public void setSelected( String value, String delimiter ) {
    setSelected( value, delimiter, false, false );
  }

  /**
   * Sets the option's <i>selected flag</i> for the specified delimited values.
   * Options are matched by their value.
   * <br><br>
   * This operation is case-sensitive.
   *
   *
   * @param value Option's value to nselect
   * @param delimiter The string on which to split the passed value(s)
   * @param selectFirstOnFailure <code>true</code> means that in the case of
   * no matches, select the first selectable element in the list If
   * <code>selectFirstOnFailure</code> is false then all options will remain
   * unselected<br><br>
   */
  public void setSelected( String value, String delimiter, boolean selectFirstOnFailure ) {
    setSelected( value, delimiter, false, selectFirstOnFailure );
  }

  /**
   * Sets the option's <i>selected flag</i> for the specified delimited values.
   * Options are matched by their value.
   * <br><br>
   * This operation is case-insensitive.
   *
   * @param value Option's value to nselect
   * @param delimiter The string on which to split the passed value(s)
   */
  public void setSelectedIgnoreCase( String value, String delimiter ) {
    setSelected( value, delimiter, true, false );
  }

  /**
   * Sets the option's <i>selected flag</i> for the specified delimited values.
   * Options are matched by their value.
   * <br><br>
   * This operation is case-insensitive.
   *
   * @param value Option's value to nselect
   * @param delimiter The string on which to split the passed value(s)
   * @param selectFirstOnFailure <code>true</code> means that in the case of
   * no matches, select the first selectable element in the list. If
   * <code>selectFirstOnFailure</code> is false then all options will remain
   * unselected.
   *
   */
  public void setSelectedIgnoreCase( String value, String delimiter, boolean selectFirstOnFailure ) {
    setSelected( value, delimiter, true, selectFirstOnFailure );
  }

  /**
   * Overloaded method that sets the option's <i>selected flag</i> for the specified delimited values.
   * Options are matched by their value.<br>
   *
   * @param value  Option to select
   * @param delimiter The string on which to split the passed value(s)
   * @param ignoreCase <code>true</code> - ignore case for search
   * @param selectFirstOnFailure <code>true</code> means that in the case of
   * no matches, select the first selectable element in the list. If
   * <code>selectFirstOnFailure</code> is false then all options will remain
   * unselected.
   */
  private void setSelected( String value, String delimiter, boolean ignoreCase, boolean selectFirstOnFailure ) {
    // Existing selections are not cleared first, so matches are added to whatever is already
    // selected. A null value changes nothing.
    if ( value != null ) {
      // StringTokenizer treats each character of delimiter as a separate delimiter and drops empty
      // tokens, so "a,,b" split on "," yields only a and b.
      StringTokenizer toke = new StringTokenizer( value, delimiter );
      boolean foundMatch = false;
      // Example: with "x,y" and no option matching either value, only the call for y may fall back
      // to the first option. If x had matched, no fallback happens.
      while ( toke.hasMoreTokens() ) {
          String type = toke.nextToken();
          // only the last value falls back to the first option, and only if no value matched
          foundMatch |= setSelected( type, ignoreCase, selectFirstOnFailure && !foundMatch && !toke.hasMoreTokens() );
      }
    }
  }

  /**
   * Selects the option(s) whose value matches the value of the first element in the list
   */
  public void resetSelected() {
    // The list must not be empty, because get(0) throws IndexOutOfBoundsException otherwise. When
    // the first entry is a group, its value is null, so nothing is selected. Earlier selections
    // are kept.
    setSelected( elementArray.get( 0 ).value, false, false );
  }

  /**
   * Sets the option's <i>selected flag</i> for the specified values.
   * Options are matched by their value.<br>
   * <b>IMPORTANT:</b> all options are reset (unselected and enabled) by this call
   * before the specified values are selected
   *
   * @param selectedValues array of option values to select
   */
  public void setSelected( String [] selectedValues ) {
    // The reset ensures only the listed values end up selected. It also re-enables every option,
    // so earlier setDisabled calls are undone and those options can be matched again.
    resetOptions();
    for( String selectedValue : selectedValues ) {
      setSelected( selectedValue );
    }
  }

  /**
   * Sets the option's <i>selected flag</i> for the specified value.
   * Options are matched by their value.
   *
   * @param value Option's value to nselect
   */
  public void setSelected( String value ) {
    setSelected( value, false, false );
  }

  /**
   * Sets the option's <i>selected flag</i> for the specified value.
   * Options are matched by their value.
   * <br><br>
   * This operation is case-sensitive.
   *
   * @param value Option's value to nselect
   * @param selectFirstOnFailure <code>true</code> means that in the case of
   * no matches, select the first selectable element in the list. If
   * <code>selectFirstOnFailure</code> is false then all options will remain
   * unselected.
   *
   */
  public void setSelected( String value, boolean selectFirstOnFailure ) {
    setSelected( value, false, selectFirstOnFailure );
  }

  /**
   * Sets the option's <i>selected flag</i> for the specified value.
   * Options are matched by their value.
   * <br><br>
   * This operation is <b>case-insensitive</b>.
   *
   * @param value Option's value to nselect
   */
  public void setSelectedIgnoreCase( String value ) {
    setSelected( value, true, false );
  }

  /**
   * Sets the option's <i>selected flag</i> for the specified value.
   * Options are matched by their value.
   * <br><br>
   * This operation is <b>case-insensitive</b>.
   *
   * @param value Option's value to nselect
   * @param selectFirstOnFailure <code>true</code> means that in the case of
   * no matches, select the first selectable element in the list If
   * <code>selectFirstOnFailure</code> is false then all options will remain
   * unselected.
   *
   */
  public void setSelectedIgnoreCase( String value, boolean selectFirstOnFailure ) {
    setSelected( value, true, selectFirstOnFailure );
  }

  /**
   * Overloaded method that sets the option's <i>selected flag</i> for the specified value.
   * Options are matched by their value.
   *
   * @param value Option's value to nselect
   * @param ignoreCase <code>true</code> - ignore case for search
   * @param selectFirstOnFailure <code>true</code> means that in the case of
   * no matches, select the first selectable element in the list If
   * <code>selectFirstOnFailure</code> is false then all options will remain
   * unselected.
   * @return <code>true</code> if an option matched the value
   */
  private boolean setSelected( String value, boolean ignoreCase, boolean selectFirstOnFailure ) {
    // Only enabled option entries with a non-null value can match. Every match is selected, so
    // options that share a value are all selected together.
    HTMLSelectOptionElement optionElement;
    Iterator iter = elementArray.iterator();

    boolean foundMatch = false;
    while ( iter.hasNext() ) {
      optionElement = (HTMLSelectOptionElement)iter.next();

      if ( optionElement.value != null &&
          optionElement.optionElementType &&
          !optionElement.disabled ) {
        if ( !ignoreCase && optionElement.value.equals( value ) ) {
          optionElement.selected = true;
          foundMatch = true;
        }
        if ( ignoreCase && optionElement.value.equalsIgnoreCase( value ) ) {
          optionElement.selected = true;
          foundMatch = true;
        }
      }
    }

    // The fallback is skipped for a null or empty value. It picks the first enabled option with a
    // value in list order, which may sit inside a group.
    if ( selectFirstOnFailure && !foundMatch && value != null && value.length() > 0 ) {
      iter = elementArray.iterator();
      while ( iter.hasNext() ) {
        optionElement = (HTMLSelectOptionElement)iter.next();

        if ( optionElement.value != null &&
            optionElement.optionElementType &&
            !optionElement.disabled ) {
          optionElement.selected = true;
          break;
        }
      }
    }
    return foundMatch;
  }

  /**
   * Disables the value passed.
   * Options are matched by their value.<br>
   *
   * @param value Option's value to disable
   */
  public void setDisabled( String value ) {
    HTMLSelectOptionElement optionElement;
    Iterator iter = elementArray.iterator();

    while ( iter.hasNext() ) {
      optionElement = (HTMLSelectOptionElement)iter.next();

      // Matching is case-sensitive and applies to every option with this value. Each match is also
      // deselected, so a disabled option is never left selected.
      if ( optionElement.value != null &&
           optionElement.value.equals( value ) &&
           optionElement.optionElementType )
      {
        optionElement.disabled = true;
        optionElement.selected = false;
      }
    }
  }  
  
  /**
   * Returns a Hashtable containing each value and its linked text.
   * Options without a value or a text are left out.
   *
   * @return Hashtable containing each value and its linked text.
   */
  public Hashtable<String, String> getValuesAndText() {

    Hashtable<String, String> valuesAndTextHash = new Hashtable<String, String>();

    for ( HTMLSelectOptionElement optionElement : elementArray ) {
      if (  optionElement.optionElementType &&
          optionElement.value != null && optionElement.displayText != null ) {
        // Hashtable keys are unique, so when options share a value, the one later in the list
        // supplies the text.
        valuesAndTextHash.put( optionElement.value, optionElement.displayText );
      }
    }

    return valuesAndTextHash;
  }
  
  /**
   * Returns a string containing the display text for selectedValue. Very useful 
   * for display when the user has a value but want to display the corresponding text.
   *
   * @param selectedValue the selected value in the list of options
   * @param defaultValue the value that should be ignored if selected
   * @param defaultText the return value if the selectedValue is null or equals defaultValue
   *
   * @return String containing the display text for selectedValue or defaultText
   */
  public String getTextForValue( String selectedValue, String defaultValue, String defaultText ) {

    Hashtable<String, String> valuesAndTextHash = getValuesAndText(); 
    
    if ( selectedValue != null && !selectedValue.equals( defaultValue ) ) {
      // The text comes from getValuesAndText, so a value with no option, or whose option has null
      // text, returns null here rather than defaultText.
      return valuesAndTextHash.get( selectedValue );
    } else {
      return defaultText;
    }
  }

  /**
   * Returns the size of this list of option values.
   *
   * @return size The number of options that are set without regard to the selected state.
   */
  public int size() {
    // Group start and end entries are counted as well, e.g. one optgroup holding two options gives
    // 4.
    return elementArray.size();
  }

  /**
   * Returns true if this option elements list contains an option with the specified values
   *
   * @param value the value to search for
   * @return true if this option elements list contains an option with the specified values
   */
  public boolean contains( String value ) {
    // ArrayList.contains calls equals on this probe entry, which compares only values,
    // case-sensitively. The empty display text and the flags play no part. Group entries and a
    // null value never match.
    return ( elementArray.contains( new HTMLSelectOptionElement( "", value, false, false ) ) );
  }

  /**
   * Overrides java.lang.Object clone();
   *
   * @return cloned HTMLSelectOptionsElement
   */
  public Object clone() throws CloneNotSupportedException {

    // Every entry is rebuilt, so the copy shares no entries with this object and selecting in one
    // does not affect the other.
    ArrayList<HTMLSelectOptionElement> elementArrayCopy = new ArrayList<HTMLSelectOptionElement>();

    for ( HTMLSelectOptionElement optionElement : elementArray ) {
      HTMLSelectOptionElement optionElementCopy;

      // this is an HTML option element
      if ( optionElement.optionElementType ) {
        optionElementCopy = new HTMLSelectOptionElement( optionElement.displayText, optionElement.value, optionElement.selected, optionElement.disabled );
      // this is an HTML select group element
      } else {
        // A closing entry has a null label, and rebuilding it with that null label still gives a
        // closing entry, because getHTML looks only at the label.
        optionElementCopy = new HTMLSelectOptionElement( optionElement.label, optionElement.disabled );
      }

      elementArrayCopy.add( optionElementCopy );
    }

    return new HTMLSelectOptionsElement( elementArrayCopy );
  }
  
  public String toString() {

    StringBuffer buffer = new StringBuffer();

    try {

      buffer.append( "HTMLSelectOptionsElement toString():" );
      buffer.append( "Size: " );
      buffer.append( elementArray.size() );

      HTMLSelectOptionElement optionElement;
      for ( int i = 0; i < elementArray.size(); i++ ) {
        optionElement = elementArray.get( i );
        buffer.append( "  Item " );
        buffer.append( i );
        buffer.append( "    Option Element: " );
        buffer.append( optionElement.optionElementType );
        if ( optionElement.optionElementType ) {
          buffer.append( "    Display Text: " );
          buffer.append( optionElement.displayText );
          buffer.append( "    Value: " );
          buffer.append( optionElement.value );
          buffer.append( "    Selected: " );
          buffer.append( optionElement.selected );
        } else {
          buffer.append( "    Label: " );
          buffer.append( optionElement.label );
        }
        buffer.append( "    Disabled: " );
        buffer.append( optionElement.disabled );
      }

    } catch ( Exception e ) {
      // The exception text is returned in place of the description, so toString never throws from
      // this block.
      return e.toString();
    }

    return buffer.toString();
  }  
  
  /**
   * Class HTMLSelectOptionElement that stores option or optgroup HTML element information.
   */
  private class HTMLSelectOptionElement implements Serializable {
    
    /** true if option elementType, false if optgroup entry */
    private boolean           optionElementType = false;
    
    /** displayed text in this <option>displayText</option> */
    private String            displayText;
    
    /** value in this <option value="X"></option> */
    private String            value;

    /** true if this entry is currently selected */
    private boolean           selected = false;

    /** label in this <optgroup label="X"></optgroup> */
    private String            label = null;
    
    /** true if this option is disabled and cannot be selected */
    private boolean           disabled = false;

    /** 
     * Constructor which should be called for setting up a 
     * basic <option>.
     *
     * @param displayText the text to be displayed for the options listing
     * @param value the value that will be submitted with this option
     * is selected
     * @param selected selected <code>true</code> means that this option is currently selected.
     * @param disabled disabled <code>true</code> means that this option is disabled and cannot be selected.
     */
    private HTMLSelectOptionElement( String displayText, String value, boolean selected, boolean disabled ) {
      this.displayText = displayText;
      this.value = value;
      this.selected = selected;
      this.disabled = disabled;
      // Only this constructor marks an option. Both group constructors leave the flag false.
      optionElementType = true;
    }
    
    /** 
     * Constructor which should be called for setting up a 
     * basic <optgroup>. This should only be called if this is <b>NOT</b> the closing </optgroup> entry
     *
     * @param label the text to be displayed for the optgroup listing
     * @param disabled disabled <code>true</code> means that this option group is disabled.
     */
    private HTMLSelectOptionElement( String label, boolean disabled ) {
      this.label = label;
      this.disabled = disabled;
      optionElementType = false;
    }    

    /** 
     * Constructor which should be called for setting up the closing
     * </optgroup> entry for a <optgroup>
     */
    private HTMLSelectOptionElement() {
      // A null label is what marks the end of a group.
      this.label = null;
      optionElementType = false;
    }
    
    /**
     * Only an option entry with a non-null value can equal another entry, and only by value.
     * Display text, label and flags are ignored, and a group entry is not even equal to itself.
     */
    public boolean equals( Object obj ) {
      if ( !( obj instanceof HTMLSelectOptionElement ) ) {
        return false;
      }

      HTMLSelectOptionElement optionElement = (HTMLSelectOptionElement)obj;

      if ( optionElement == null || optionElement.value == null || value == null ) {
        return false;
      } else if ( optionElementType ) {
        return value.equals( optionElement.value );
      }

      return false;
    }
  }
}
