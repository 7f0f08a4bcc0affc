package com.norlelor.trip.jdbc;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.text.ParseException;
import java.util.ArrayList;

/**
 * Trip JPS driver ARRAY
 * @see SQLException
 */
public class Array extends AbstractArray implements java.sql.Array
{
    // storage for array
    ColMetaData fldMetaData;
    /**
     * Elements are read as Strings; getArray casts each one and then parses it according to the
     * metadata's column type.
     */
    ArrayList subFieldsValue;
    
    /**
     * Internal constructor - creates new <i>ARRAY</i> object
     * @param meta metadata object
     * @param values value of the field
     */
    Array(ColMetaData meta, ArrayList values)
    {
        fldMetaData = meta;
        subFieldsValue = values;
    }
    
    /**
     * Does nothing.
     */
    public void free()
    throws SQLException
    {
    }
    
    /**
     * Method returns the type name of the underlying <i>ARRAY</i> field's
     * base type.
     * <p>
     * @return underlying field's type name.
     */
    public String getBaseTypeName()
    throws SQLException
    {
        if(fldMetaData != null)
            return fldMetaData.typeName;
        throw new SQLException("Internal error: field meta data object did not exist.", "22000");
    }
    
    /**
     * Method returns the <i>SQL type</i> of the elements in the array.
     * @return SQL type code
     */
    public int getBaseType()
    throws SQLException
    {
        if(fldMetaData != null)
            return fldMetaData.colType;
        throw new SQLException("Internal error: field meta data object did not exist.", "22000");
    }
    
    /**
     * Method returns the underlying array in the form of a "lented" Java
	 * Array.  This is currently limited to string, numbers, times, and dates.
	 * For other types, an exception is thrown.
     * @return array value
     */
    public Object getArray()
    throws SQLException
    {
        // Covers the whole list, from 1-based index 1 with a count equal to the size.
        return getArray(1, subFieldsValue.size());
    }
    
    /**
     * Method returns an "lented" Java Array for an optional portion.
	 * This is currently limited to string, numbers, times, and dates.
	 * For other types, an exception is thrown.
     * <p>
     * @param index offset into array, starting at 1
     * @param count number of elements to read
     * @return array value.
     */
    public Object getArray(long index, int count)
    throws SQLException
    {
        // The start, end and result length below are all derived from this 0-based value.
        index--; // index is 1-based, the list is 0-based
        Object arrObj = null;
        int nStartIdx = (int)index;
        int nEndIndex = subFieldsValue.size(); 
        int nArraySize = count;
        // Clips the copy range to the end of the list. Example: size 5, index 3 (0-based 2) and
        // count 10 give end 5.
        if((count + index) < subFieldsValue.size() )
        {
            nEndIndex = (int)(count + index);
        }
        // A request that runs past the end shrinks the result to the elements that exist. With the
        // same example, nArraySize becomes 3, so no trailing slots are left empty.
        if((count + index) > subFieldsValue.size())
        {
            nArraySize = subFieldsValue.size() - (int)index;
        }
        // Only the listed types produce an array. Any other type leaves arrObj null and leads to
        // the exception below.
        switch(fldMetaData.colType)
        {
            // Both text types share one branch, and the elements are returned as stored without
            // conversion.
            case java.sql.Types.LONGVARCHAR:
            case java.sql.Types.VARCHAR:
            {
                String[] arrStr = new String[nArraySize];  
                for(int i = nStartIdx ; i < nEndIndex ; i++)
                {
                    arrStr[i - nStartIdx] = (String)subFieldsValue.get(i);
                }
                arrObj = arrStr;
                break;                
            }
            case java.sql.Types.INTEGER:
            {
                int[] arrInt = new int[nArraySize]; 
                for(int i = nStartIdx ; i < nEndIndex ; i++)
                {
                    try
                    {
                        // Unparsable text, including a null element, becomes 0 instead of failing
                        // the whole call, so a stored 0 cannot be told apart from a bad value.
                        arrInt[i - nStartIdx] = Integer.parseInt((String)subFieldsValue.get(i));
                    }
                    catch(NumberFormatException nfe)
                    {
                        // if not number - return 0
                        arrInt[i - nStartIdx] = 0;
                    }
                }
                arrObj = arrInt;
                break;
            }
            case java.sql.Types.NUMERIC:
            {
                double[] arrDouble = new double[nArraySize]; 
                for(int i = nStartIdx ; i < nEndIndex ; i++)
                {
                    try
                    {
                        // Unparsable text becomes 0.0 rather than aborting the array.
                        arrDouble[i - nStartIdx] = Double.parseDouble((String)subFieldsValue.get(i));
                    }
                    catch(NumberFormatException nfe)
                    {
                        // if not number - return 0
                        arrDouble[i - nStartIdx] = 0;
                    }
                }
                arrObj = arrDouble;
                break;
            }
            case java.sql.Types.TIME:
            {
                Time[] arrTime = new Time[nArraySize]; 
                for(int i = nStartIdx ; i < nEndIndex ; i++)
                {
                    try
                    {
                        // The formatter comes from the column metadata. Unparsable text becomes
                        // Time(0), the epoch.
                        SQLDateForm df = fldMetaData.getDateFormatter();
                        arrTime[i - nStartIdx] = df.formatTime((String)subFieldsValue.get(i));
                    }
                    catch(ParseException paex)
                    {
                        // if not a valid time - return 0
                        arrTime[i - nStartIdx] = new Time(0);
                    }
                }
                arrObj = arrTime;
                break;
            }
            case java.sql.Types.DATE:
            {
                Date[] arrDate = new Date[nArraySize]; 
                for(int i = nStartIdx ; i < nEndIndex ; i++)
                {
                    try
                    {
                        SQLDateForm df = fldMetaData.getDateFormatter();
                        // Unparsable text becomes Date(0), the epoch, mirroring the TIME branch.
                        arrDate[i - nStartIdx] = df.formatDate((String)subFieldsValue.get(i));
                    }
                    catch(ParseException paex)
                    {
                        // if not a valid date - return 0
                        arrDate[i - nStartIdx] = new Date(0);
                    }
                }
                arrObj = arrDate;
                break;
            }
            default:
                break;
        }
        // arrObj is null only when the base type matched none of the cases above.
        if(arrObj == null)
        {
            if(fldMetaData != null)
                throw new SQLException("Base type \"" + fldMetaData.typeName + "\" is not supported for arrays.",
                    "2202E");
            throw new SQLException("Base type (null) is not supported for arrays.", "22000");
        }
        return arrObj;
    }
    
    /**
     * Method returns the array represented by this object as a <i>ResultSet</i>.
     * @return array value
     */
    public java.sql.ResultSet getResultSet()
    throws SQLException
    {
        // The whole array as rows, built from this object's metadata and list.
        return new ResultSet(fldMetaData, subFieldsValue);
    }
    
    /**
     * Method returns the array particlly represented as a <i>ResultSet</i>, used
	 * to access a portion of a large array.
     * @param index offset into an array record, starting at 1
     * @param count number of elements to read
     * @return array value.
     */
    public java.sql.ResultSet getResultSet(long index, int count)
    throws SQLException
    {
        ArrayList subValues;
        
        // One past the last 1-based position, capped at size + 1. Example: size 5, index 4 and
        // count 10 give 6, so subList(3, 5) takes elements 4 and 5.
        int nMaxCount = (int)index + count;
        if(nMaxCount > subFieldsValue.size() + 1)
            nMaxCount = subFieldsValue.size() + 1;
            
        // Rejected before subList is reached, so an index of 0 or below fails with SQLState 22023.
        if(index < 1)
        {
            throw new SQLException("Parameter 'index' out of bounds: " + index, "22023") ;
        }
        
        // index is 1-based, the list is 0-based
        subValues = new ArrayList(subFieldsValue.subList((int)index - 1, nMaxCount - 1));
        
        // The slice is copied into its own list, and a new Array with the same metadata builds the
        // ResultSet.
        return new Array(fldMetaData, subValues).getResultSet();
    }
}
