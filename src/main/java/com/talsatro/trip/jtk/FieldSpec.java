/*
 * Describes one database field's layout, covering its name, type, number, flags, item limits,
 * cost, comment and restriction text. Every member is public, and the class has no methods or
 * validation.
 */
package com.talsatro.trip.jtk;

/**
* Class FieldSpec is used for defining the layout of the database field
*/

public class FieldSpec
{

  public String field_name;
  public String field_type;
  public String copyright_field;
  public int index;
  public boolean orig;
  public boolean rid_field;
  public boolean pattern;
  public boolean file_ref;
  public boolean pid_field;
  public boolean counter_field;
  public boolean part_field;
  public int field_number;
  public int cost;
  public int min_items;
  public int max_items;
  public String comment;
  public String restrictions;
  public String baffit_ase;
  public String scanit_ase;
  public int error_at;

}
