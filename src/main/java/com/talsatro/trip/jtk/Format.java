package com.talsatro.trip.jtk;

/**
* <p>
* This interface represents a print format.
* You don't create Format objects yourself, but use Database.format
* to create it. A Format can be attached to a single record, a set of
* records or just a set of fields.
* You must set the number of lines you are interested in before
* attaching. After attaching you loop over the lines in your page.
* In each iteration get the formatted text with getFormattedLine.
* This also advances the TRIP-format to the next line.
* getMore indicates if there is more (than the current page) text
* left in the format.
* You can detach from a format and attach to another format
* (with lineCount unchanged). Calling free destroys the Format object
* and will only be possible if in the detached state.
*</p><p>
* Alternatively use formatLine to format the text for some aux-field.
*</p>
*/

public interface Format
{
  /**
   * free destroys the Format object.
   * This will only be possible if in the detached state
   */
  public void free();

  /**
  * getName retrieves the name of the format. This person may use this method to verify whether the 
  * attachFromString method has attached to the wanted format.
  * @return String format_name
  */
    public abstract String getName();

  /**
  * getBaseName retrieves the name of the database, that was passed to the format method.
  * @return String baseName
  */
    public abstract String getBaseName();

  /**
  * getFormattedLine retrieves formatted datalines.
  * The datapart of the strings begins from column 'firstColumn'.
  *  Return anchors are inserted in case of an attached record in case of a 
  * datapart line start with "&" followed by an anchor followed by a blank
  * For detailed information of anchor usage, please refer to TRIP User's Manual.
  * @return String formatted line
  */
    public abstract String getFormattedLine();

  /**
  * getMore() returns the value of the more-variable. getMore() retrieves the most recent more-variable 
  * of the right format type. In other words, this method can be used along with the other format type 
  * methods to determine whether there is still another page or possibly more data to get for the 
  * format. For each format type the more variable has a different meaning. It is used when printing a 
  * set and in the Format Type Each Hit the more variable indicates whether there is still more hits in 
  * the current page.It is used when printing a page in Format Type More Pages and it is used when 
  * processing try-clauses in Format Type Each Hit.
  * @return int more
  */
    public abstract int getMore();

  /**
  * Setter method for the more-variable.
  * getMore() retrieves the most recent more-variable 
  * Note: use this method with care!
  * @param   more  new value for more-variable
  */
    public abstract void setMore(int more);

  /**
  * Method attachFromString() attaches the format to the currently active working
  * set - the entry format. attachFromString() renders the formatted text into
  * the page buffer. You should use getMore() to check whether there is more
  * datatext left in this format.
  * If a GetSecond procedure has been given then getSecond() is implicitly
  * called with format=1.
  * @param   options  attachFromString options
  * @throws  com.talsatro.trip.jtk.TRIPException
  */
    public abstract void attachFromString(String options)
      throws TRIPException;

  /**
  * Method detach() detaches session from a format.
  * @throws  com.talsatro.trip.jtk.TRIPException
  */
    public abstract void detach()
      throws TRIPException;


  /**
  * formatLine() can be used to retrieve formatted datalines, for a single main
  * format, without needing to continue with Format.
  * It can be used to just format the text for some aux-field.
  * The datapart of the strings begins from column 'firstColumn'.
  * Return anchors are inserted in case of an attached record in case of a 
  * data part line start with "&" followed by an anchor followed by a blank
  * For detailed information of anchor usage, please refer to TRIP User's Manual.
  * @param	firstColumn	first column from where the data begins
  * @param	columnCount	no data with length greater than this is returned
  * @param 	textOptions	for instance: "RL=7 AN"
  * @throws  com.talsatro.trip.jtk.TRIPException
  */
    public abstract void formatLine(int firstColumn, int columnCount, String textOptions)
      throws TRIPException;


  /**
  * Method getHighlight() gets the highlighting status of a format
  * @return boolean highlighting status
  */
    public abstract boolean getHighlight();

  /**
  * Method setHighlight() sets the highlighting status of a format
  * @param   highlight  true/false
  */
    public abstract void setHighlight(boolean highlight);

  /**
  * Method getStartHighlight() gets the function key used for start highlightning
  * @return String start highlight
  */
    public abstract String getStartHighlight();

  /**
  * Method setStartHighlight() sets the function key used for start highlightning
  * @param   startHL  start highlight
  */
    public abstract void setStartHighlight(String startHL);

  /**
  * Method getEndHighlight gets the function key used for end highlightning
  * @return String end highlight
  */
    public abstract String getEndHighlight();

  /**
  * Method setEndHighlight() sets the function key used for end highlightning
  * @param   endHL  end highlight
  */
    public abstract void setEndHighlight(String endHL);

  /**
  * Method getHitsInLine() gets the number of hits in the current format line of the 
  * attached format.
  * @return int 
  */
    public abstract int getHitsInLine();

  /**
  * Method getHitArray() gets an array of arrays, containing all hit data of the current
  * page. One can use this methode after calling formatLine, if hitcount is greater than zero
  * @return HitInfo []
  */
    public abstract HitInfo [] getHitArray();

}
