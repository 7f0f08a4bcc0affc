package com.norlelor.trip.jdbc;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * Keeps the value both as bytes and as text. Each constructor fills both, and nothing here changes
 * them afterwards.
 */
public class Clob extends AbstractClob implements java.sql.Clob
{
    byte[] fldValue;
    String fldValueString;

    public Clob(FieldValue fldv)
    throws SQLException
    {
        fldValue = fldv.getFldValueBytes();
        fldValueString = fldv.getFldValue();
    }
    
    public Clob(String fldv)
    {
        // getBytes() uses the platform default charset, so the byte length can differ from the
        // character length for non-ASCII text.
        fldValue = fldv.getBytes();
        fldValueString = fldv;
    }
    
    public Clob(byte[] fldBytes)
    {
        fldValue = fldBytes;
        // Decodes with the platform default charset, the counterpart of the String constructor.
        fldValueString = new String(fldBytes);
    }
    
    /** 
     * Method returns text of the underlying clob as plain string.
     * @return clob value
     */
    @Override
    public String toString()
    {
        return fldValueString;
    }
    
    /** 
     * Method returns length of the underlying clob object.
     * @return clob length
     * @throws SQLException in case something's gone wrong.
     */
    public long length() throws SQLException
    {
        // Counts UTF-16 chars of the string, not the bytes in fldValue.
        return fldValueString.length();
    }
    
    /** 
    * Method returns substring of at most "len" characters of the underlying
    * clob, starting at "pos".
    * @param pos offset into string
    * @param len length of required substring
    * @return clob value
    * @throws SQLException in case something's gone wrong.
    */
    public String getSubString(long pos, int len)
    throws SQLException
    {
        String res = "";

        // pos is 1-based and must lie in 1..length, so an empty clob rejects every position.
        if(pos < 1 || pos > fldValueString.length())
        {
            throw new SQLException("Parameter 'pos' out of bounds: " + pos, "22023") ;
        }
        int nMaxLen = len;
        // Clipped to the characters left from pos. Example: "abcdef" with pos 4 and len 10 gives
        // nMaxLen 3, so the result is "def".
        if(nMaxLen > (fldValueString.length() - pos + 1))
        {
            nMaxLen = fldValueString.length() - (int)pos + 1;
        }
        res = fldValueString.substring((int)(pos - 1), (int)(pos - 1) + nMaxLen);
    
        return res; 
    }
    
    /** 
     * Method returns "read-only" character stream of the clob value.
     * <P>
     * <b>Note:</b> the current implementation will create a reader which reads 
     * the text returned by toString.
     * <P>
     * @return clob value
     * @throws SQLException in case something's gone wrong.
     */
    public Reader getCharacterStream()
    throws SQLException
    {
        return new StringReader(fldValueString);
    }
    
    /** 
     * Method returns "read-only" byte stream of underlying clob data.
     * <P>
     * <b>Note:</b> all data is held locally, so the stream reads from memory.
     * <P>
     * @return clob value
     * @throws SQLException in case something's gone wrong.
     */
    public InputStream getAsciiStream()
    throws SQLException
    {
       // Streams fldValue as stored; no conversion to ASCII is done here.
       return new ByteArrayInputStream(fldValue);
    }
    
    /** 
     * <b>NOT IMPLEMENTED</b>
     * <P>
     * @param pattern pattern to be found in the clob data.
     * @param start point from where search is to be commenced.
     * @return position of pattern occurrence in clob
     * @throws SQLException in case something's gone wrong.
     */
    public long position(String pattern, long start)
    throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }
    
    /** 
     * Method returns position of first occurrence of another clob in this one,
     * by searching for its whole content as a string.
     * <P>
     * @return position of the occurrence.
     * @throws SQLException in case something's gone wrong.
     */
    public long position(java.sql.Clob searchClob, long start)
    throws SQLException
    {
        // Reads the whole search clob, then delegates to position(String, long), which throws
        // SQLFeatureNotSupportedException.
        return position(searchClob.getSubString(1, (int)searchClob.length()), start);
    }
    
    /** 
     * <b>NOT IMPLEMENTED</b>
     * <P>
     * @param pos position as byte data.
     * @param str the string to be written
     * @return number of characters written.
     * @throws SQLException in case something's gone wrong.
     */
    public int setString(long pos, String str)
    throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }
    
    /** 
     * <b>NOT IMPLEMENTED</b>
     * <P>
     * @param pos position as byte data.
     * @param str the string to be written
     * @param offset offset into str
     * @param len length of the sub-portion of str to use
     * @return number of characters written.
     * @throws SQLException in case something's gone wrong.
     */
    public int setString(long pos, String str, int offset, int len)
    throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }
    
    /** 
     * <b>NOT IMPLEMENTED</b>
     * <P>
     * @param pos position as byte data.
     * @return output stream at "pos" 
     * @throws SQLException in case something's gone wrong.
     */
    public OutputStream setAsciiStream(long pos)
    throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }
    
    /** 
     * <b>NOT IMPLEMENTED</b>
     * <P>
     * @param pos position as byte data.
     * @return writer for clob character data at "pos".
     * @throws SQLException in case something's gone wrong.
     */
    public Writer setCharacterStream(long pos)
    throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }
    
    /** 
     * <b>NOT IMPLEMENTED</b>
     * <P>
     * @param len length to truncate to.
     * @throws SQLException in case something's gone wrong.
     */
    public void truncate(long len)
    throws SQLException
    {
        throw new SQLFeatureNotSupportedException();
    }
}
