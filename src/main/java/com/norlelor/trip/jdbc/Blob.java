package com.norlelor.trip.jdbc;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * Holds the whole value in memory. free drops the array, and the blob cannot be read afterwards.
 */
public class Blob extends AbstractBlob implements java.sql.Blob
{
    byte[] binaryData;
    
    public Blob(byte[] data)
    {
        binaryData = data;
    }
    
    public void free()
    throws SQLException 
    {
        binaryData = null;
    }
    

    /** 
    * Method return stream of the underlying blob starting from "position"
    * and continuing for the next "length" bytes.
    * @return blob value stream
    */
    public InputStream getBinaryStream(long pos, long length)
    throws SQLException
    {
        InputStream result;
        
        // Positions are 1-based, while the array offset is 0-based.
        int nOffset = (int)(pos - 1);
        int nLength = (int)length;

        // pos must lie in 1..length, so an empty blob rejects every position.
        if((pos < 1) || (pos > binaryData.length))
        {
            throw new SQLException("Invalid starting position " + Long.toString(pos), "22023") ;
        }
        // Unlike getBytes, an overlong length is rejected here instead of being clipped. Example:
        // 10 bytes, pos 8 and length 5 give 7 + 5 = 12 > 10, so it throws.
        if((nOffset + nLength) > binaryData.length)
        {
            throw new SQLException("Parameter length too large.", "22023") ;
        }
        result = new ByteArrayInputStream(binaryData, nOffset, nLength);
        
        return result;
    }
    
    /** 
     * Method returns length of the underlying blob object.
     * @throws SQLException - if working with the DB has errors
     * @return blob length
     */
    public long length() throws SQLException
    {
        return binaryData.length;
    }

    /** 
    * Method return the byte array representing the blob value
    * @param pos the position from where to start reading
    * @param len how much data is to be read.
    * @return blob byte value
    * @throws SQLException in case something's gone wrong.
    */
    public byte[] getBytes(long pos, int len)
    throws SQLException
    {
        byte[] result;
        
        if(pos < 1 || pos > binaryData.length)
        {
            throw new SQLException("Parameter 'pos' out of bounds: " + pos, "22023") ;
        }
        
        int nMaxCount = len;
        // Clipped to the bytes left from pos. Example: 10 bytes, pos 8 and len 5 give 3 bytes.
        if(nMaxCount > (binaryData.length - pos + 1))
        {
            nMaxCount = binaryData.length - (int)pos + 1;
        }
        
        result = new byte[nMaxCount];
        
        System.arraycopy(binaryData, (int)(pos - 1),
            result, 0, nMaxCount);
            
         return result;
    }
    
    /** 
     * Method returns "read-only" binary stream of blob value.
     * <P>
     * @return blob value stream
     */
    public InputStream getBinaryStream()
    throws SQLException
    {
        return new ByteArrayInputStream(binaryData);
    }
    
    /** 
    * Method returns position of first occurrence of pattern inside blob
    * @param blob the blob to be matched
    * @param pos from where to start searching for pattern occurrence
    * @return positition of first occurrence of pattern inside blob
    */
    public long position(java.sql.Blob blob, long pos)
    throws SQLException
    {
        // Reads the whole pattern blob from position 1, then searches for its bytes.
        return position(blob.getBytes(1, (int)blob.length()), pos);
    }
}
