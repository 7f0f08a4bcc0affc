package com.talsatro.trip.jtk;

/**
* Class FilterData is used for setting the filter parameters
*/

public class FilterData
{
  /** for internal use */
  public int record_control = 0;
  /** for internal use */
  public int cursor = 0;
  /** external filter address */
  public int filter_address = 0;
  /** name of the external filter module */
  public String filter_name = "";
  /** filter library envorinment setting */
  public String filter_lib_env = "";
  /** filter buffer */
  public byte[] buffer = null;
  /** length of filterbuffer, the filter will return data
   *  in this buffer */
  public int  buffer_length = 0;
  /** filter arguments */
  public String filter_arguments = "";
  /** length of filter arguments buffer */
  public int  arg_length = 0;
  /** tdb search options */
  public int  filter_options = 0;
  /** scope of filter-buffer */
  public int  tdb_options = 0;
  /** TRIP-block number */
  public int  blockno = 0;
  /** Return code from the filter */
  public int  errorcode = 1;
  /** Return text from the filter */
  public String errortext = "";
}
