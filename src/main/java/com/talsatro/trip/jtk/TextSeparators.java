/*
 * Holds public flags and character strings for text separator settings, with no logic; only this
 * package can construct it.
 */
package com.talsatro.trip.jtk;

public class TextSeparators
{
    public boolean sent_check;
    public boolean	para_check;
    public boolean sent_end_req;
    public boolean sent_beg_req;
    public String sent_beg_spec, sent_sep_spec, para_sep_spec;
    public String sent_end_chars;
    public String spec_beg_chars;
    public String ignore_chars;

    TextSeparators()
    {
    }
};
