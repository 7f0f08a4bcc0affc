package com.norlelor.trip.jdbc;

/**
 * Class for storing describe information about a JPS field.
 */
public class ColMetaData  
{
    int      id;
    String   colName;
    String   tblName;
	String   lblName;
	/**
	 * Stays 0, which is Types.NULL, until the full constructor sets it. Array.getArray rejects
	 * that type.
	 */
	int      colType = 0;
    /**
     * A second type code the column also answers to; see isType.
     */
    int      alternateColType;
	int      maxLen;
	boolean  isNullable;
    String   className;
    String   typeName;
	SQLDateForm dateFormat;
    
    public ColMetaData() {}
    
    /**
     * Constructor for row
     * 
     * @param fieldId
     * @param columnName
     * @param labelName
     * @param tableName
     * @param tpName
     * @param columnType
     * @param alternateColumnType
     * @param maxLength
     * @param nullable
     * @param dateFormatter
     */
    public ColMetaData(int fieldId,
                       String columnName,
                       String labelName,
                       String tableName,
                       String tpName,
                       int columnType,
                       int alternateColumnType,
                       int maxLength,
                       boolean nullable,
                       SQLDateForm dateFormatter)
    {
        id = fieldId;
		lblName = labelName;
        colName = columnName;
        tblName = tableName;
        colType = columnType;
        alternateColType = alternateColumnType;
        maxLen = maxLength;
        isNullable = nullable;
        typeName = tpName;
		dateFormat = dateFormatter;
    }
    
 
    /**
     * Retrieves the column name of the column for the row
     * @return
     */
    public String getName()
    {
        return colName;
    }
    
	/**
	 * Retrieves column label of the column for the row
	 * @return
	 */
	public String getLabel()
	{
		// A null or empty label falls back to the column name.
		if(lblName == null || lblName.length()==0)
			return getName();
		else
			return lblName;
	}

    /**
     * Retrieves the column label if it is not null, the column name otherwise.
     * The label is returned even if it is empty,
     * so for retrieving column label use getLabel method.
     * @return
     */
    public String getFullName()
    {
		// Only null falls back to the name; an empty label is returned as is.
		if (lblName != null)
			return lblName;
		else
			return getName();
    }

    /**
     * Retrieves boolean value indicating whether
     * the column is nullable
     * @return
     */
    public boolean getIsNullable()
    {
        return isNullable;
    }
    
    /**
	 * Method returns a <i>simple</i> table name to which the column
	 * belongs.
	 * <p>
     * @return field value as string.
     */
    public String getTableName()
    {
        return tblName;
    }
    
    /**
     * Return class name of type.
     * 
     * @return the class name.
     */
    public String getClassName() {
        return className;
    }
    
    /**
     * Return name of the type.
     * 
     * @return
     */
    public String getTypeName() {
    	return typeName;
    }
    
    /**
     * Return sql column type.
     * 
     * @return
     */
    public int getColumnType() {
        return colType;
    }
    
    public boolean isType(int type) {
        // Matches either the primary or the alternate type code.
        return type == colType || type == alternateColType;
    }

    /**
     * Get dateformatter for date,time or datetime columns, null otherwise.
     *  
     * @return which is not null in case the column type is date,time or 
     * datetime.
     */
	SQLDateForm getDateFormatter()
	{
		// Array uses this for TIME and DATE elements without a null check.
		return dateFormat;
	}
}
