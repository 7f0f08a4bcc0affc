/*
 * Represents one field of a database record and moves its content between Java values, streams,
 * files and the database through the Tdb calls on m_api. Every constructor runs fieldInit, which
 * fixes the name, number, type and flags that all later methods branch on. Reads and writes place
 * a new cursor with setCursor, inside a record part when one is set, make their Tdb calls and then
 * delete the cursor. TEXT and STRING bodies are streamed in chunks by storeData, while the
 * filter-based methods fill a FilterData and pass it to TdbImport or TdbExport. A per-instance map
 * caches PHRASE values written by setValue, and the erase methods empty it.
 */
package com.talsatro.trip.jtk;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.text.ParseException;
import java.util.Date;
import java.util.Hashtable;

/**
 * Each instance is bound to one record, to an optional record part and to one field, all fixed at
 * construction.
 */
class TFieldImpl extends com.talsatro.trip.jtk.TRIPObject implements TField
{

    /**
     * Owning record. Its control handle goes into every cursor and filter call, and copyFromBuffer
     * uses it to look up peer fields by name.
     */
    private Record m_record;
    private String m_fieldName;
    /**
     * Replaced in fieldInit by the number TdbCheckField returns, so it is set even when the field
     * was looked up by name.
     */
    private int m_fieldNumber;
    // type codes: 1 TEXT, 3 PHRASE, 9 INTEGER, 10 NUMBER, 11 DATE, 12 TIME, 14 STRING
    private int m_fieldType;
    /**
     * Flag bits from TdbCheckField, handed out unchanged by getFlags.
     */
    private int m_fieldFlags;
    /**
     * A value above zero makes setCursor and getLastSub first get a part cursor from
     * TdbSetRecordPart; zero or less works on the record directly.
     */
    private int m_partNumber;
    /**
     * Joins the lines read by getValue for TEXT and PHRASE fields. When it is empty, TEXT lines
     * end with the platform line break and PHRASE lines are joined by one space.
     */
    private String m_subfieldDelimiter;
    /**
     * Maps a sub-field index to the value last stored by setValue. getValue answers from it
     * without opening a cursor, and any erase empties it.
     */
    private Hashtable m_valueMap;
    /**
     * Operating system name, read once in fieldInit. A name starting with Windows makes text
     * output use CR LF; any other name uses LF.
     */
    private String m_os;
    
    /**
     * Passes whichever of name or number the constructor set to TdbCheckField, then overwrites
     * name, number, type and flags with the returned parameters. Success is tested on the lowest
     * bit of the return code here and throughout the class, so an even code counts as failure. It
     * must run before any other method, because cursor placement and value handling depend on the
     * type.
     */
    private void fieldInit() throws TRIPException
    {
        int cur = m_record.getControl();
        CallResult res =  m_api.TdbCheckField(cur, m_fieldName, m_fieldNumber);
        if((res.getReturnCode() & 1) != 1)
            throwException(res, "TdbCheckField");
        m_fieldName = (String) res.getParameter(0);
        m_fieldNumber = ((Integer) res.getParameter(1)).intValue();
        m_fieldType = ((Integer) res.getParameter(2)).intValue();
        m_fieldFlags = ((Integer) res.getParameter(3)).intValue();
        if(m_fieldType==TRIPapi.FIELD_PHRASE)
            // values are cached only for PHRASE fields
            m_valueMap=new Hashtable();
        else
            m_valueMap=null; 
        m_os=System.getProperty("os.name");
    }
    
// init methods
    
    protected TFieldImpl(Record parent, int fieldNumber) 
        throws TRIPException
    {
        // The parent must also be a TRIPObject, since its session is taken through that cast. The
        // name starts empty, so only the number is given to TdbCheckField.
        m_record = parent;
        init(((TRIPObject) parent).getSession());
        m_fieldName = "";
        m_fieldNumber = fieldNumber;
        m_fieldType = 0;
        m_fieldFlags = 0;
        m_partNumber = 0;
        m_subfieldDelimiter = "";
        fieldInit();
    }
    protected TFieldImpl(Record parent, String fieldName) 
        throws TRIPException
    {
        // Lookup by name: zero is passed as the number, and the real number is filled in from the
        // result.
        m_record = parent;
        init(((TRIPObject) parent).getSession());
        m_fieldName = fieldName;
        m_fieldNumber = 0;
        m_fieldType = 0;
        m_fieldFlags = 0;
        m_partNumber = 0;
        m_subfieldDelimiter = "";
        fieldInit();
    }

    protected TFieldImpl(Record parent, int partNumber, int fieldNumber)
        throws TRIPException
    {
        // Same as the number-based lookup, but bound to record part partNumber, which setCursor
        // then uses for every later cursor.
        m_record = parent;
        init(((TRIPObject) parent).getSession());
        m_fieldName = "";
        m_fieldNumber = fieldNumber;
        m_fieldType = 0;
        m_fieldFlags = 0;
        m_partNumber = partNumber;
        m_subfieldDelimiter = "";
        fieldInit();
    }
    protected TFieldImpl(Record parent, int partNumber, String fieldName)
        throws TRIPException
    {
        // Name-based lookup inside record part partNumber.
        m_record = parent;
        init(((TRIPObject) parent).getSession());
        m_fieldName = fieldName;
        m_fieldNumber = 0;
        m_fieldType = 0;
        m_fieldFlags = 0;
        m_partNumber = partNumber;
        m_subfieldDelimiter = "";
        fieldInit();
    }
    
    /**
     * Empties and drops the PHRASE cache when the object is collected; nothing is sent to the
     * database here.
     */
    protected void finalize() throws Throwable
    {  
       if(m_valueMap!=null)
         {
            m_valueMap.clear();
            m_valueMap=null;
         }
    }
    

// Internal/private methods

    private int openFieldCursor() throws TRIPException
    {
        // Places a cursor on the whole field by passing sub index 0 to setCursor. The caller owns
        // the returned handle and must release it with closeFieldCursor.
        int cursor = 0;
        cursor = setCursor(0);
        return cursor;
    }

    private void closeFieldCursor(int cursor)
    {
        // A zero handle means no cursor was obtained, so nothing is deleted.
        if(cursor != 0)
            m_api.TdbDeleteCursor(cursor);
    }

    /**
     * Checks a field name against the record without throwing: any failing return code from
     * TdbCheckField gives false. copyFromBuffer uses it to validate a peer name before building
     * the peer field.
     */
    private boolean fieldExists(String fieldName)
    {
        CallResult res;
        boolean rc = true;
        int cur = m_record.getControl();
        
        res = m_api.TdbCheckField(cur, fieldName, 0);
        if((res.getReturnCode() & 1) != 1)
            rc = false;
        return(rc);
    }

    /**
     * Builds a new cursor on this field at sub_index and returns its handle, which the caller must
     * delete. Starting from handle 0, a positive part number first yields a part cursor, which is
     * then passed as the base to TdbSetCursor. For TEXT the index is the fourth argument and the
     * fifth is 0; other types swap the two, so setCursor(2) on a PHRASE field passes 0 and 2.
     */
    private int setCursor(int sub_index) throws TRIPException
    {
        CallResult res;
        
        int cursor = 0;

        if(m_partNumber > 0)
        {
            res = m_api.TdbSetRecordPart(cursor, m_record.getControl(), m_partNumber);
            if((res.getReturnCode() & 1) != 1)
                throwException(res, "TdbSetRecordPart");
            else
                cursor = ((Integer) res.getParameter(0)).intValue();
        }
        if(m_fieldType == TRIPapi.FIELD_TEXT)
            // for TEXT fields the sub index is the paragraph
            res = m_api.TdbSetCursor(cursor, m_record.getControl(), m_fieldNumber, sub_index, 0);
        else
            res = m_api.TdbSetCursor(cursor, m_record.getControl(), m_fieldNumber, 0, sub_index);
        // On failure throwException receives the result. On success the new cursor replaces the
        // part cursor handle as the value returned.
        if((res.getReturnCode() & 1) != 1)
            throwException(res, "TdbSetCursor");
        else
            cursor = ((Integer) res.getParameter(0)).intValue();        
        return(cursor);
    }

    /**
     * Streams istream into the field at cursor in slices of at most 31744 bytes (32000 minus the
     * 256-byte margin). STRING slices go out unchanged as blob blocks. TEXT slices are cut at
     * their last LF: everything before it goes out in one TdbPutLine, the bytes after it move to
     * the front of the buffer, and the next read appends behind them. The loop stops when a pass
     * has neither carried-over bytes nor new input.
     */
    private void storeData(int cursor, InputStream istream) 
        throws TRIPException, IOException
    {
        CallResult res;
        final int buf_size=32000;
        final int buf_margin=256; // should be enough to avoid overflow
        final int pass = buf_size-buf_margin;
        byte[] stbuf = new byte[buf_size];
        int nread=0;
        int nacc=0;
        int nleft=pass-nacc;
        int anpos;
        int last=0;
        int i;
        int iteration = 1;
        // nacc starts at 0, so the first read fills from offset 0. A result of -1 or 0 skips the
        // loop, so an empty stream writes nothing.
        nread = istream.read(stbuf, nacc, pass-nacc); 
        while( nread > 0 )
        {
            log.debug("Writing iteration "+ iteration++);
            if(m_fieldType==TRIPapi.FIELD_STRING)
            {
                // nread never exceeds 31744, so the cast to short keeps its value.
                res =  m_api.TdbPutBlobBlock(cursor, stbuf, 0, (short) nread);
                if((res.getReturnCode() & 1) != 1)
                    throwException(res, "TdbPutBlobBlock");
            }
            else if(m_fieldType==TRIPapi.FIELD_TEXT)
            {
                int lastLF=-1;
                // TEXT field content has to be split by newlines
                for(i=nread-1;i>=0 && lastLF<0;i--)
                {
                    if(stbuf[i]==0x0A) lastLF = i;
                }
                if(lastLF<0)
                {
                    //no newline found - put it as-is
                    res =  m_api.TdbPutLine(cursor, stbuf, 0, (short) nread);
                    if((res.getReturnCode() & 1) != 1)
                        throwException(res, "TdbPutLine");
                    // Resetting nacc means no bytes are carried into the next pass.
                    nacc = 0;                
                }                    
                else
                {
                    // the bytes after the last newline are kept for the next pass
                    last = lastLF;
                    // Example: the slice "ab\r\ncd\nxyz" has nread 10 and its last LF at index 6,
                    // so nacc is 10-6-1 = 3 and the bytes xyz are kept for later.
                    nacc=nread-last-1;
                    // drop a carriage return preceding the newline as well
                    if(lastLF>1 && stbuf[lastLF-1]==0x0D)
                       last--; 
                    // last is now the length of the line to add
                    res =  m_api.TdbPutLine(cursor, stbuf, 0, (short) last);
                    if((res.getReturnCode() & 1) != 1)
                            throwException(res, "TdbPutLine");
                    // Moves the carried bytes to the start of the buffer: with nread 10 and nacc
                    // 3, indexes 7 to 9 go to 0 to 2.
                    for(i=nread-nacc;i<nread;i++)
                        stbuf[i-(nread-nacc)]=stbuf[i];
                }
            }
            // prepare next slice
            nread=nacc;
            nleft=pass-nacc;
            // The next read appends after the carried bytes and asks for at most pass-nacc bytes,
            // so at most 31744 bytes of the buffer are ever in use. End of stream counts as 0 new
            // bytes. Leftover bytes therefore get one more pass, in which they contain no LF and
            // are written as-is.
            if((anpos=istream.read(stbuf, nacc, nleft))<0)
                anpos=0;
            nread+=anpos;
        }            
    }

    /**
     * Converts the string to bytes with NetPacketImpl.toLatin1, streams them through storeData,
     * and turns any IOException into a TRIPException.
     */
    private void storeText(int cursor, String str) throws TRIPException
    {
        
        try
        {
            byte[] data =NetPacketImpl.toLatin1(str, false);
            ByteArrayInputStream istream = new ByteArrayInputStream(data, 0, data.length);
            storeData(cursor, istream);
            istream.close();            
        }
        catch(IOException e)
        {
            throw new TRIPException(e);
        }
    }

// Public instance methods
    
    public String getName()
    {
        return(m_fieldName);
    }

    public int getFieldNumber()
    {
        return(m_fieldNumber);
    }

    public int getTypeNumber()
    {
        return(m_fieldType);
    }

    public int getSize() throws TRIPException
    {
        // Same as getSize(0): the size of the whole field.
        return(getSize(0)); 
    }

    public int getSize(int sub_index) throws TRIPException
    {
        CallResult res;
        int cursor = 0;
        int fsize = 0;
        
        // Any index below 1 uses the field cursor, which setCursor also builds with index 0.
        if(sub_index < 1)
            cursor = openFieldCursor();
        else
            cursor = setCursor(sub_index);
        // STRING sizes come from TdbGetBlobSize (first result parameter), other types from
        // TdbFieldInfo with FIELDINFO_SIZE (second result parameter). The cursor is closed on both
        // the error path and the normal path.
        if(m_fieldType == TRIPapi.FIELD_STRING)
        {
            res = m_api.TdbGetBlobSize(cursor);
            if((res.getReturnCode() & 1) != 1)
            {
                closeFieldCursor(cursor);
                throwException(res, "TdbGetBlobSize");
            }
            fsize = ((Integer) res.getParameter(0)).intValue();
        }
        else
        {
            res = m_api.TdbFieldInfo(cursor, TRIPapi.FIELDINFO_SIZE);
            if((res.getReturnCode() & 1) != 1)
            {
                closeFieldCursor(cursor);
                throwException(res, "TdbGetBlobSize");
            }
            fsize = ((Integer) res.getParameter(1)).intValue();
        }
        closeFieldCursor(cursor);
        return(fsize);
    }
    
    
    public String getTypeName()
    {
        // Maps the type code to its name; any code not listed here, including 0, gives the empty
        // string.
        String tn = "";
        if(m_fieldType == TRIPapi.FIELD_TEXT)
            tn = "TEXT";
        else if(m_fieldType == TRIPapi.FIELD_PHRASE)
            tn = "PHRASE";
        else if(m_fieldType == TRIPapi.FIELD_INTEGER)
            tn = "INTEGER";
        else if(m_fieldType == TRIPapi.FIELD_NUMBER)
            tn = "NUMBER";
        else if(m_fieldType == TRIPapi.FIELD_DATE)
            tn = "DATE";
        else if(m_fieldType == TRIPapi.FIELD_TIME)
            tn = "TIME";
        else if(m_fieldType == TRIPapi.FIELD_STRING)
            tn = "STRING";
        return(tn);
    }

    /**
     * Counts paragraphs for TEXT and items for other types on a cursor over the whole field. Only
     * a failing TdbSetRecordPart throws. A failing TdbSetCursor or count call leaves the result at
     * 0.
     */
    public int getLastSub() throws TRIPException
    {
        CallResult res;
        int cur = 0;
        int number = 0;
        
        if(m_partNumber > 0)
        {
            res = m_api.TdbSetRecordPart(cur, m_record.getControl(), m_partNumber);
            if((res.getReturnCode() & 1) != 1)
                throwException(res, "TdbSetRecordPart");
            else
                cur = ((Integer) res.getParameter(0)).intValue();
        }
        res = m_api.TdbSetCursor(cur, m_record.getControl(), m_fieldNumber, 0, 0);
        if((res.getReturnCode() & 1) == 1)
        {
            cur = ((Integer) res.getParameter(0)).intValue();
            if(m_fieldType == TRIPapi.FIELD_TEXT)
            {
                res = m_api.TdbParaCount(cur);
                if((res.getReturnCode() & 1) == 1)
                    number = ((Integer) res.getParameter(0)).intValue();
            }
            else
            {
                res = m_api.TdbItemCount(cur);
                if((res.getReturnCode() & 1) == 1)
                    number = ((Integer) res.getParameter(0)).intValue();
            }
        }
        // When TdbSetCursor failed, cur still holds the part cursor (or 0), and that is what gets
        // deleted here.
        m_api.TdbDeleteCursor(cur);
        return(number);
    }   

    public String getValue() throws TRIPException
    {
        return(getValue(0));
    }
    

    public Date getDateValue() throws TRIPException, ParseException   {
       return getDateValue(0);
    }

    /**
     * Only DATE and TIME fields are accepted. The string at sub_index is turned into a Date by the
     * session's date formatter, with formatDate for DATE and formatTime for TIME.
     */
    public Date getDateValue(int sub_index) throws TRIPException, ParseException   {
       String value;
       Date date;
       if((m_fieldType != TRIPapi.FIELD_DATE) && (m_fieldType != TRIPapi.FIELD_TIME))
            throw new TRIPException("Unable to retrieve Date value from "
                        + getTypeName() + " field.");
       value = getValue(sub_index);
       if(m_fieldType == TRIPapi.FIELD_DATE)
         {
           date=m_api.getDateFormatter().formatDate(value);
         }
        else
           date=  m_api.getDateFormatter().formatTime(value);
       
       return date;
    }
       
    /**
     * Reads sub-field 0 of an INTEGER field as text and parses it. Any failure, such as an empty
     * string, becomes a TRIPException without the original cause.
     */
    public int getIntValue() throws TRIPException   {
    
       if(m_fieldType != TRIPapi.FIELD_INTEGER) 
            throw new TRIPException("Unable to retrieve long/int value from "
                        + getTypeName() + " field.");
       String val=getValue(0);
       try
       {
            int ival=(new Integer(val)).intValue();
            return(ival);
       }
       catch (Exception e)
        {
            throw new TRIPException( "Cannot read underlying value.");
        }        
    }

    /**
     * Returns the text at sub_index. For PHRASE fields a value cached by setValue under the same
     * index is returned without touching the database. Otherwise a cursor is placed and lines are
     * fetched: TEXT and PHRASE read repeatedly, up to 32000 characters per line, and join the
     * lines; other non-STRING types read a single line of at most 25 characters. For STRING no
     * line is read and the result is empty; copyToOutputStream reads their blob.
     */
    public String getValue(int sub_index) throws TRIPException
    {
        CallResult res;
        int cur = 0;
        int max_line_size = 0;
        StringBuffer value = new StringBuffer();
        String val;

        // see if value is still cached
        if(m_valueMap!=null)
        {
            Integer isub=new Integer(sub_index);
            // Only the index last written by setValue can hit, because setValue clears the map
            // before each put and getValue never adds to it.
            if(m_valueMap.containsKey(isub))
                {
                    return(m_valueMap.get(isub).toString());
                }
        }
        // if not found in hash map...
        cur = setCursor(sub_index);
        if(m_fieldType != TRIPapi.FIELD_STRING)
        {
            // Relies on TEXT and PHRASE having the lowest type codes.
            if(m_fieldType <= TRIPapi.FIELD_PHRASE)
                max_line_size = 32000;
            else
                max_line_size = 25;
            do
            {
                res = m_api.TdbGetLine(cur, max_line_size);
                if((res.getReturnCode() & 1) == 1)
                {
                    if(m_fieldType <= TRIPapi.FIELD_PHRASE)
                    {
                        // Separators go only between lines: with delimiter ";" and PHRASE lines a
                        // and b the result is a;b, and with no delimiter it is "a b".
                        if(value.length() > 0)
                        {
                            if(m_subfieldDelimiter.length() > 0)
                                value.append(m_subfieldDelimiter);
                            else if(m_fieldType == TRIPapi.FIELD_PHRASE)
                                value.append(" ");
                        }
                    }
                    val = (String) res.getParameter(0);
                    if(val.length() > 0)
                        value.append((String) res.getParameter(0));
                    // Without a delimiter, each TEXT line ends with a line break, so lines a and b
                    // give a, LF, b, LF on a system whose name does not start with Windows.
                    if(m_fieldType == TRIPapi.FIELD_TEXT)
                    {
                        if(m_subfieldDelimiter.length() == 0)
                        {
                            if(m_os.startsWith("Windows"))
                                value.append("\r\n");
                            else
                                value.append("\n");
                        }
                    }
                }
            }
            // A return code of exactly 1 lets another line follow. Any other code ends the loop,
            // and an odd one still has its line appended first.
            while(res.getReturnCode() == 1 &&
                    (m_fieldType <= TRIPapi.FIELD_PHRASE) );
        }
        m_api.TdbDeleteCursor(cur);

        return value.toString();
    }

    public void setValue(String value) throws TRIPException
    {
        setValue(0, value);
    }

    /**
     * Only INTEGER fields accept this; the number is written through setValue(0, String). After
     * widening to long, only Integer.MIN_VALUE fails the check, because every other int lies
     * within ±2147483647.
     */
    public void setValue(int val) throws TRIPException	{
       if(m_fieldType != TRIPapi.FIELD_INTEGER)
            throw new TRIPException("Unable to set integer value to " +
                                                        getTypeName() + " field.");
       long longVal = val;
       
       if(longVal < -2147483647L || longVal > 2147483647L)
           throw new TRIPParameterException("Cannot set value for INteger field - value is out of range.");
       
       setValue(0, String.valueOf(longVal));
    }    
    
    public void setValue(Date val) throws TRIPException	{
       setValue(0,val);
    }    

    /**
     * PHRASE fields also accept a Date, stored as the formatted date and time joined by one space.
     * DATE and TIME fields store only the matching part.
     */
    public void setValue(int sub_index,Date val) throws TRIPException	{
       if((m_fieldType != TRIPapi.FIELD_DATE)
            && (m_fieldType != TRIPapi.FIELD_TIME)
            && (m_fieldType != TRIPapi.FIELD_PHRASE))
            throw new TRIPException("Unable to assign Date value to " +
                                                        getTypeName() + " field.");
       if(m_fieldType == TRIPapi.FIELD_DATE)
         setValue( sub_index, m_api.getDateFormatter().formatDate(val));
       else if(m_fieldType == TRIPapi.FIELD_TIME)
         setValue( sub_index, m_api.getDateFormatter().formatTime(val));
       else
         setValue( sub_index, 
               m_api.getDateFormatter().formatDate(val)+
               " "+
               m_api.getDateFormatter().formatTime(val)
               );
    }    
    
    /**
     * Writes value at sub_index. Whole TEXT fields (index below 1) and all STRING fields are
     * streamed through storeText. Otherwise a positive index replaces that one item with
     * TdbReplaceItem, while index 0 writes the value with TdbPutLine in pieces of max_dbv_len + 1
     * characters. After such a write a PHRASE cache holds only this value.
     */
    public void setValue(int sub_index, String value) throws TRIPException
    {
        CallResult res;
        int cur;
        String dbv;
        int dbv_len;
        int i;
        // Piece limit for types other than TEXT and PHRASE; each piece is one character longer
        // than the limit.
        int max_dbv_len = 30;
        int more_text = 1;
        
        cur = setCursor(sub_index);
        // && binds tighter than ||, so every STRING write takes this path whatever the index.
        if((m_fieldType == TRIPapi.FIELD_TEXT) && (sub_index < 1)
                || (m_fieldType == TRIPapi.FIELD_STRING))
        {
            // The cache is not touched on this path, which only TEXT and STRING fields reach.
            storeText(cur, value);
            m_api.TdbDeleteCursor(cur);
        }
        else
        {
            if(m_fieldType == TRIPapi.FIELD_TEXT)
                max_dbv_len = 32000;
            else if(m_fieldType == TRIPapi.FIELD_PHRASE)
                max_dbv_len = 256;
            dbv_len = value.length();
            if(sub_index > 0)
            {
                res = m_api.TdbReplaceItem(cur, value);
                if((res.getReturnCode() & 1) != 1)
                    throwException(res, "TdbReplaceItem");
            }
            else
            {
                i = 0;
                int startPos=i;
                // len is the end index of the first piece, capped at dbv_len + 1; once it reaches
                // that cap, the branch below takes the rest of the string instead.
                int len=i+max_dbv_len+1;
                if(len>dbv_len+1) len=dbv_len+1;
                // Example with the default limit 30 and a 70-character value: the pieces are 0-31,
                // 31-62 and 62-70, sent by three TdbPutLine calls. An empty value still makes one
                // call with the empty string, because len starts at 1.
                while( i < (dbv_len+1) && more_text == 1)
                {
                    if(len >= dbv_len + 1)
                    {
                        if(startPos==0) dbv = value;
                        else            dbv = value.substring(startPos);
                    }
                    else
                    {
                        dbv = value.substring(startPos, len);
                    }
                    res = m_api.TdbPutLine(cur, dbv);
                    dbv = null;
                    // Writing continues only while TdbPutLine returns exactly 1. Another odd code
                    // stops after the current piece, and an even code throws.
                    more_text = res.getReturnCode();
                    if((more_text & 1) != 1)
                        throwException(res, "TdbPutLine");
                    startPos+=max_dbv_len+1;
                    i=startPos;
                    len=(startPos+max_dbv_len+1)>(dbv_len+1)?(dbv_len+1):startPos+max_dbv_len+1;
                }
            }
            m_api.TdbDeleteCursor(cur);
            // only PHRASE fields are cached
            if(m_valueMap!=null)
                {
                    m_valueMap.clear();
                    m_valueMap.put(new Integer(sub_index), value);
                }
        }
    }
    
    /**
     * Takes the count from getLastSub and calls eraseValue(i) for i from 0 to count - 1. A count
     * of 0, which failed count calls also produce, erases nothing.
     */
    public void eraseValue() throws TRIPException
    {
        int number = getLastSub();
        for(int i=0 ; i < number ; i++)
        {
            eraseValue(i);
        }
        if(m_valueMap!=null)
                m_valueMap.clear();
    }

    /**
     * Deletes the item at sub_index. The cursor is released before the return code is checked, so
     * a failure does not leave it open.
     */
    public void eraseValue(int sub_index) throws TRIPException
    {
        CallResult res;
        int cur = setCursor(sub_index);
        res = m_api.TdbDeleteItem(cur);
        m_api.TdbDeleteCursor(cur);
        if((res.getReturnCode() & 1) != 1)
            throwException(res, "TdbDeleteItem");
        if(m_valueMap!=null)
                m_valueMap.clear();
    }

    public int getFlags()
    {
        return(m_fieldFlags);
    }

    /**
     * Counts paragraphs on a whole-field cursor for any field type; the cursor is closed before
     * the result is checked.
     */
    public int getParagraphCount() throws TRIPException
    {
        CallResult res;
        int cursor = 0;
        
        cursor = openFieldCursor();
        res = m_api.TdbParaCount(cursor);
        closeFieldCursor(cursor);
        if((res.getReturnCode() & 1) != 1)
            throwException(res, "TdbParaCount");
        return(((Integer) res.getParameter(0)).intValue());
    }

    /**
     * Non-TEXT fields always give 0; for TEXT the item count of the whole field is returned.
     */
    public int getSentenceCount() throws TRIPException
    {
        CallResult res;
        int cursor = 0;
        
        if(m_fieldType != TRIPapi.FIELD_TEXT)
            return(0);
        else
        {
            cursor = openFieldCursor();
            res = m_api.TdbItemCount(cursor);
            closeFieldCursor(cursor);
            if((res.getReturnCode() & 1) != 1)
                throwException(res, "TdbItemCount");
            return(((Integer) res.getParameter(0)).intValue());
        }
    }
    
    /**
     * TEXT fields always give 0; other types return the item count of the whole field.
     */
    public int getSubFieldCount() throws TRIPException
    {
        CallResult res;
        int cursor = 0;

        if(m_fieldType == TRIPapi.FIELD_TEXT)
            return(0);
        else
        {
            cursor = openFieldCursor();
            res = m_api.TdbItemCount(cursor);
            closeFieldCursor(cursor);
            if((res.getReturnCode() & 1) != 1)
                throwException(res, "TdbItemCount");
            return(((Integer) res.getParameter(0)).intValue());
        }
    }

    public String getSubFieldDelimiter()
    {
        return(m_subfieldDelimiter);
    }

    public void setSubFieldDelimiter(String delimiter)
    {
        // Affects only how getValue joins TEXT and PHRASE lines.
        m_subfieldDelimiter = delimiter;
    }

    /**
     * A missing file fails early with IOException. Otherwise the file is streamed into the field
     * through storeData at index 0, and finally blocks release first the cursor and then the file
     * stream.
     */
    public void copyFromFile(String filename)
        throws IOException, SecurityException, TRIPException
    {
        int cur;
        
        File copyFile = new File(filename);
        if(!copyFile.exists())
            throw new IOException("File " + filename + " does not exist.");
        InputStream istream = new FileInputStream(copyFile);
        try {
            cur = setCursor(0);
            try {
                storeData(cur, istream);
            } finally {
                m_api.TdbDeleteCursor(cur);
            }
        } finally {
            istream.close();
        }
    }

    /**
     * Streams the given input into the field through storeData. The caller keeps ownership of the
     * stream, which is read to its end but not closed here.
     */
    public void copyFromStream(InputStream is) 
        throws TRIPException, IOException   {
        
        InputStream istream;
        int cur;
        
        if(is == null)
                throw new TRIPParameterException( "InputStream is null" );
        
        istream = is;
        
        cur = setCursor(0);
        try {
            storeData(cur, istream);
        } finally {
            m_api.TdbDeleteCursor(cur);
        }
    }
    
    /**
     * Writes every line of a TEXT field, each followed by the platform line break, fetching up to
     * 32000 characters per TdbGetLine until it returns 0. Lines are turned into bytes with the
     * platform default charset.
     */
    private void copyFromText(OutputStream os) throws IOException, TRIPException
    {
        OutputStream ostream;
        byte[] obuf;
        CallResult res;
        int cur;
        
        if(m_os.startsWith("Windows"))
            obuf = "\r\n".getBytes();
        else
            obuf = new byte[] {0x0A};
        ostream = os;
        cur = setCursor(0);
        res = m_api.TdbGetLine(cur, 32000);
        // Any nonzero code, odd or even, counts as a line to write.
        while(res.getReturnCode() != 0)
        {
            ostream.write(((String) res.getParameter(0)).getBytes());
            if(m_os.startsWith("Windows"))
                ostream.write(obuf);
            else
                ostream.write(obuf);
            res = m_api.TdbGetLine(cur, 32000);
        }
        m_api.TdbDeleteCursor(cur);
    }

    /**
     * Writer variant of copyFromText: the same loop, but it writes the strings and the line break
     * without converting them to bytes.
     */
    private void copyFromText(Writer wr)
        throws IOException, SecurityException, TRIPException
    {
        Writer writer;
        CallResult res;
        int cur;
        
        writer = wr;
        cur = setCursor(0);
        res = m_api.TdbGetLine(cur, 32000);
        while(res.getReturnCode() != 0)
        {
            writer.write((String) res.getParameter(0));
            if(m_os.startsWith("Windows"))
                writer.write("\r\n");
            else
                writer.write("\n");
            res = m_api.TdbGetLine(cur, 32000);
        }
        m_api.TdbDeleteCursor(cur);
    }

    public void copyToFile(String filename)
        throws IOException, SecurityException, TRIPException
    {
        // Delegates to copyToFile(File), which replaces an existing file.
        copyToFile(new File(filename));
    }
    
    /**
     * Copies a STRING blob to os in blocks of up to 32000 bytes, numbered from 1. A failing first
     * block releases the cursor and throws; after that, the first even return code ends the copy.
     */
    private void copyFromString(OutputStream os) throws IOException, TRIPException
    {
        CallResult res;
        OutputStream ostream;
        int cur;
        byte[] obuf;
        int block_number = 1;
    
        ostream = os;
        cur = setCursor(0);
        res = m_api.TdbGetBlobBlock(cur, block_number++, 32000);
        if((res.getReturnCode() & 1) != 1)
        {
            m_api.TdbDeleteCursor(cur);
            throwException(res, "TdbGetBlobBlock");
        }
        while((res.getReturnCode() & 1) == 1)
        {
            obuf = (byte[]) res.getParameter(0);
            ostream.write(obuf, 0, obuf.length);
            res = m_api.TdbGetBlobBlock(cur, block_number++, 32000);
        }
        m_api.TdbDeleteCursor(cur);
    }
    
    /**
     * Writes a single line of up to 256 characters, read at index 0, to the writer; a failing read
     * throws.
     */
    private void copyFromPhrase(Writer wr)
        throws IOException, SecurityException, TRIPException
    {
        Writer writer;
        CallResult res;
        int cur;
    
        writer = wr;
        cur = setCursor(0);
        res = m_api.TdbGetLine(cur, 256);
        if((res.getReturnCode() & 1) != 1)
            throwException(res, "TdbGetLine");
        writer.write((String) res.getParameter(0));
        m_api.TdbDeleteCursor(cur);
    }

    public int copyFromFileExtractText(String filename, String peerField) throws IOException, SecurityException, TRIPException
    {
        File f=null;
        // Rejects a null name, then hands the file to copyFromExtractText(File, String).
        if( filename == null )
            throw new TRIPException( "filename cannot be null" );
        f=new File(filename);
        return copyFromExtractText(f, peerField);
    }
    
    public int copyFromExtractText(File file, String peerField) throws TRIPException, IOException    {
        InputStream iStream;
        
        if( file == null )
            throw new TRIPException( "file cannot be null" );
        
        // Passes the file length as the expected size and closes the stream in finally, whatever
        // the extraction does.
        iStream = new FileInputStream(file);
        try {
            return copyFromExtractText(iStream, file.length(), peerField);
        } finally {
            iStream.close();
        }
    }        
    
    /**
     * Loads up to size bytes of the stream into memory with a single read. It then sends them
     * through the tripextracttext filter, naming the given TEXT or PHRASE field, with this STRING
     * field as the source cursor. Returns the session's last return code.
     */
    public int copyFromExtractText(InputStream is, long size, String textField) 
            throws TRIPException    
    {
        TFieldImpl peerField;
        byte[] bytes = null;
        
        
        if( is == null )
            throw new TRIPParameterException( "Stream cannot be null." );
        if( size > Integer.MAX_VALUE )
            throw new TRIPInternalException( "Stream size exceeds internal limits." );
        if( size < 0)
            throw new TRIPInternalException( "Stream size cannot be negative." );
        if( textField == null )
            throw new TRIPParameterException( "textfield cannot be null." );
        if( m_fieldType != TRIPapi.FIELD_STRING )
            throw new TRIPException( "Field " + m_fieldName + " is of type " + getTypeName() + " - must be STRING." );
        
        // A size of 0 gives an empty array. A read of 0 bytes then neither returns early nor
        // trims, so the filter gets an empty buffer.
        bytes = new byte[(int) size];
        
        try
        {
            int bytesRead;
            // Only one read call is made. If it delivers fewer bytes than size, the array is
            // trimmed to that count; for example, 400 bytes of 1000 expected gives a 400-byte
            // buffer.
            bytesRead=is.read(bytes,0,(int) size);
            if(bytesRead<0) 
              {
                  log.info("copyFromExtractText: stream was empty");
                  
                  // End of stream on this read returns 1 without calling the filter.
                  return 1;
              }   
            if( bytesRead < size )
              {
                  log.info("copyFromExtractText: read less data as assumed; was "+bytesRead+", should be "+ size);
                  byte[] tmp = bytes;
                  bytes = new byte[bytesRead];
                  System.arraycopy(tmp, 0, bytes, 0, bytesRead);
                  tmp = null;
              }
        }
        catch(IOException ioe)
        {
            throw new TRIPException( "Reading from stream failed due to: " + ioe, ioe );
        }
                                
        // Building the peer runs fieldInit for it, which throws when TdbCheckField does not find
        // the name.
        peerField = new TFieldImpl( m_record, textField );
        // true leaves filter_options unset instead of setting FOVIEW_EXTRACT_TEXT_ONLY.
        extractText( bytes, peerField, true );
        
        
        return( getLastReturnCode() );
    }        
    
    /**
     * Reads the whole STRING blob into a FilterData buffer and runs the triptohtml import filter.
     * File, image directory, template and source are passed as comma-separated name:=value
     * arguments. An empty blob returns 1 without calling the filter.
     */
    public int copyToHTMLFile(String htFilename, String imgPath, String template, String source) throws TRIPException
    {
        FilterData filterData;
        int cursor;
        byte buf[];
        int j;
        CallResult res;
        int block_size = 32000;
        int block_number = 1;
        int blob_size;
        int buf_pos = 0;
        
        if(m_fieldType != TRIPapi.FIELD_STRING )
            throw new TRIPException( "Field " + m_fieldName + " is of type " + getTypeName() + " - must be STRING." );
        
        cursor = openFieldCursor();
        res =  m_api.TdbGetBlobSize(cursor);
        if((res.getReturnCode() & 1) != 1)
        {
            closeFieldCursor(cursor);
            throwException(res, "TdbGetBlobSize");
        }
        if((blob_size = ((Integer) res.getParameter(0)).intValue()) < 1)
        {
            closeFieldCursor(cursor);
            return(1);
        }
        filterData = new FilterData();
        // Ten spare bytes beyond the reported size; buffer_length still holds the reported size.
        filterData.buffer = new byte[blob_size + 10];
        filterData.buffer_length = blob_size;
        // Blocks are appended at buf_pos in order. A return code of 3 requests another block; any
        // other code stops after the current block is appended, and a failed follow-up request is
        // not appended.
        res =  m_api.TdbGetBlobBlock(cursor, block_number, block_size);
        do
        {
            buf = (byte[]) res.getParameter(0);

            int nele = Array.getLength(buf);
            for(j=0;j<nele;j++)
                filterData.buffer[buf_pos+j] = buf[j];
            buf_pos += nele;
            block_number++;
            if((res.getReturnCode()) != 3)
                break;
            res =  m_api.TdbGetBlobBlock(cursor, block_number, block_size);
        }
        while((res.getReturnCode() & 1) == 1);
        filterData.filter_name = "triptohtml";
        filterData.record_control = m_record.getControl();
        filterData.cursor = cursor;
        filterData.tdb_options = 4;
        filterData.filter_arguments = "File:=" + htFilename +
                                ",Dir:=" + imgPath +
                                ",Template:=" + template +
                                ",Source:=" + source;
        
        // The cursor stays open during the import because filterData refers to it, and is closed
        // right after.
        res =  m_api.TdbImport(filterData);
        closeFieldCursor(cursor);
        // On failure the filter's own error text is preferred over the session status text.
        if((returnCode(res) & 1) != 1)
        {
            if(filterData.errortext.length() > 0)
                throwException(res.getReturnCode(), filterData.errortext, "TdbImport");
            else
                throwException(res.getReturnCode(), m_api.getStatusText(), "TdbImport");
        }
        // An odd return code other than 1 still counts as success, but the filter's error text is
        // then kept in m_tdbMsg.
        if(getLastReturnCode()!=1)
          m_tdbMsg=filterData.errortext;

        return returnCode(res);
    }

    /**
     * Collects the field content in memory through copyToOutputStream and returns the bytes. They
     * are taken before the wrapping writer is closed, and nothing is ever written through that
     * writer.
     */
    public byte[] copyToBuffer() throws TRIPException, IOException
    {
        ByteArrayOutputStream boStream;
        Writer pbw;
        byte[] b;

        boStream = new ByteArrayOutputStream();
        pbw = new BufferedWriter(new OutputStreamWriter(copyToOutputStream(boStream)));
        b = boStream.toByteArray();
        pbw.close();
        boStream = null;
        pbw = null;
        return(b);
    }

    public OutputStream copyToOutputStream(OutputStream outputStream) throws TRIPException, IOException
    {
        try
        {
            // Chooses the copy by type: TEXT lines with line breaks, STRING blob bytes, and for
            // all other types the getValue() string in the platform default charset. Returns the
            // same stream so calls can be chained; a TRIPException passes through unchanged.
            if(m_fieldType == TRIPapi.FIELD_TEXT)
                copyFromText(outputStream);
            else if(m_fieldType == TRIPapi.FIELD_STRING)
                copyFromString(outputStream);
            else
                outputStream.write(getValue().getBytes());
            return outputStream;
        }
        catch(TRIPException e)
        {
            throw e;
        }
    }
    
    public void copyToFile(File file) throws IOException, TRIPException
    {
        // Deletes an existing file first, then writes the field content and closes the stream in
        // finally.
        if(file.exists())
            file.delete();
        FileOutputStream fo = new FileOutputStream(file);
        try {
            copyToOutputStream(fo);
        } finally {
            fo.close();
        }
    }

    /**
     * Loads bytes into this field, choosing an operation from the field type and peerFieldName
     * (codes in the comment below). A STRING field with a TEXT peer runs the tripextracttext
     * filter over the bytes. A TEXT field with a STRING peer delegates to that peer, naming this
     * field, which lands in the first case there. With a null or blank peer name the bytes are
     * streamed in directly. Returns the filter's return code, or 0 for direct loads.
     */
    public int copyFromBuffer(final byte[] data, int offp, int length, final String peerFieldName) throws TRIPException, IOException
    {
        FilterData filterData = new FilterData();
        InputStream istream;
        // 1: STRING with TEXT peer, 2: TEXT with STRING peer, 3: STRING alone, 4: TEXT alone
        int fop = -1;
        int cursor;
        int rc = 0;

        // A field that is neither STRING nor TEXT keeps fop -1; it only opens and closes a cursor
        // and returns 0.
        if(getTypeNumber() == TRIPapi.FIELD_STRING)
        {
            if(peerFieldName == null)
                fop = 3;
            else if(peerFieldName.trim().length() > 0)
            {
                if(!fieldExists(peerFieldName))
                    throw new TRIPException("Referred peer field " + peerFieldName +
                                            " does not exist.");
                if(m_record.field(peerFieldName).getTypeNumber() != TRIPapi.FIELD_TEXT)
                    throw new TRIPException("Referred peer field " + peerFieldName +
                                            " is not a TEXT field.");
                fop = 1;
            }
            else
              fop = 3;
        }
        else if(getTypeNumber() == TRIPapi.FIELD_TEXT)
        {
            if(peerFieldName == null)
                fop = 4;
            else if(peerFieldName.trim().length() > 0)
            {
                if(!fieldExists(peerFieldName))
                    throw new TRIPException("Referred peer field " + peerFieldName +
                                            " does not exist.");
                if(m_record.field(peerFieldName).getTypeNumber() != TRIPapi.FIELD_STRING)
                    throw new TRIPException("Referred peer field " + peerFieldName +
                                            " is not a STRING field.");
                fop = 2;
            }
            else
                fop = 4;
        }
        if(fop == 2)
        {
            // Swapping roles sends the call to the STRING peer with this TEXT field named as its
            // peer, so fop becomes 1 there.
            return(m_record.field(peerFieldName).copyFromBuffer(data, offp, length, m_fieldName));
        }
        else
        {
            cursor = openFieldCursor();
            if(fop == 1)
            {
                // Slice rules: a negative length with offp below 1 takes the whole array. A
                // negative length with offp at 0 or above takes the bytes from offp to the end. A
                // non-negative length takes that many bytes from offp. Example: 100 bytes, offp
                // 10, length -1 copies data[10..99] into a 90-byte buffer.
                if((length<0) && (offp<1)) 
                    {
                      filterData.buffer = data;
                      filterData.buffer_length = data.length;
                    }
                else
                   {
                     if(length<0 && offp>=0) 
                        {
                            filterData.buffer_length = data.length-offp;
                        }
                    else
                        {
                            filterData.buffer_length = length;
                        }
                    filterData.buffer = new byte[filterData.buffer_length];
                    for(int i=0;i<filterData.buffer_length;i++)
                        filterData.buffer[i]=data[i+offp];
                   }
                    
                filterData.filter_name = "tripextracttext";
                filterData.record_control = m_record.getControl();
                filterData.cursor = cursor;
                filterData.tdb_options = 4;
                filterData.filter_arguments = peerFieldName;
                // arg_length is the character count of the peer name.
                filterData.arg_length = filterData.filter_arguments.length();
                
                CallResult res =  m_api.TdbImport(filterData);
                if((returnCode(res) & 1) != 1)
                {
                    closeFieldCursor(cursor);
                    if(filterData.errortext.length() > 0)
                        throwException(res.getReturnCode(), filterData.errortext, "TdbImport");
                    else
                        throwException(res.getReturnCode(), m_api.getStatusText(), "TdbImport");
                }
                if(getLastReturnCode()!=1)
                       m_tdbMsg=filterData.errortext;
                rc = res.getReturnCode();
            }
            else if((fop == 4) || (fop == 3))
            {
                // Here a negative length stands for the array length. ByteArrayInputStream stops
                // at the end of the array, so offp 10 and length -1 on 100 bytes stream 90 bytes.
                istream = new ByteArrayInputStream(data, offp, (length<0?data.length:length));
                storeData(cursor, istream);
                istream.close();
            }
            closeFieldCursor(cursor);
        }
        
        return(rc);
    }

    public void extractText(String textField) 
        throws TRIPException, IOException
    {
        // Runs text extraction from this STRING field into the named TEXT or PHRASE field in
        // text-only mode. When checkViewVersion(2,0) holds, no buffer is passed; otherwise the
        // field content is first copied into memory with copyToBuffer.
        if( m_fieldType != TRIPapi.FIELD_STRING )
            throw new TRIPException( "Field " + m_fieldName + " is of type " + getTypeName() + " - must be STRING." );
        
        if(checkViewVersion(2,0))
          extractText(null, new TFieldImpl( m_record, textField ), false );
        else
          extractText(copyToBuffer(), new TFieldImpl( m_record, textField ), false);
    }
    
    public void extractText(byte[] buf) throws TRIPException
    {
        // Passes the given bytes with this field as the peer, so extractText then requires this
        // field to be TEXT or PHRASE.
        extractText( buf, this, false );
    }
    
    /**
     * Shared filter call. It opens a cursor on this field and sends buf to the tripextracttext
     * import filter with peerField's name as the argument; a null buf is sent with length 0. The
     * cursor is closed before the result is checked, and keepInString false adds
     * FOVIEW_EXTRACT_TEXT_ONLY to the options.
     */
    private void extractText(byte[] buf, TFieldImpl peerField,boolean keepInString) throws TRIPException
    {
        
        FilterData filterData = new FilterData();
        int cursor = 0;
        
        if( peerField == null )
            throw new TRIPParameterException( "textField cannot be null" );
        
        
        if( peerField.m_fieldType != TRIPapi.FIELD_TEXT
              && peerField.m_fieldType != TRIPapi.FIELD_PHRASE)
            throw new TRIPException( "Field " + peerField.m_fieldName.toUpperCase() + " is of type " + getTypeName() + " - must be TEXT/PHRASE." );
        
        cursor = openFieldCursor();
        filterData.filter_name = "tripextracttext";
        filterData.record_control = m_record.getControl();
        filterData.cursor = cursor;
        filterData.buffer = buf;
        filterData.buffer_length = buf==null?0:buf.length;
        
        if(!keepInString)
           filterData.filter_options= TRIPapi.FOVIEW_EXTRACT_TEXT_ONLY;
        
        
        filterData.tdb_options = 4;
        filterData.filter_arguments = peerField.m_fieldName;
        filterData.arg_length = filterData.filter_arguments.length();
        
        
        CallResult res =  m_api.TdbImport(filterData);
        closeFieldCursor(cursor);
        
        if((returnCode(res) & 1) != 1)
        {
            if(filterData.errortext.length() > 0)
                throwException(res.getReturnCode(), filterData.errortext, "TdbImport");
            else
                throwException(res.getReturnCode(), m_api.getStatusText(), "TdbImport");
        }
        if(getLastReturnCode() != 1)
          m_tdbMsg=filterData.errortext;
    }
    
    /**
     * <p>Converts the content of this STRING field to HTML format and saves the 
     * result to the given directory using the given filename.</p>
     * 
     * @throws TRIPParameterException Parameter <i>directory/FileName</i> cannot be null.
     * @throws TRIPException The field is not of type STRING.
     */
    public void convertToHTML(String directory, String filename, 
        HTFormat format, String imgPath, String template) 
        throws TRIPException, IOException    {
    
        // Empty strings are rejected like null; the two parts are joined with new File(directory,
        // filename).
        if( directory == null  || directory.length()==0)
            throw new TRIPParameterException( "Parameter directory cannot be null." );
		if( filename == null || filename.length()==0 )
			throw new TRIPParameterException( "Parameter filename cannot be null." );

		convertToHTML(new File(directory, filename), 
            format, imgPath, template);
    }
    
	public void convertToHTML(File file, HTFormat format, String imgPath, String template) 
		throws TRIPException, IOException
	{
		FileOutputStream fos = null;
		try
		{
			// Missing parent directories are created before the stream variant writes the HTML.
			// The file stream is closed in finally even when conversion fails.
			if(file == null)
				throw new TRIPParameterException( "Parameter file cannot be null." );

			if (file.getParentFile() != null && !file.getParentFile().exists() )
				file.getParentFile().mkdirs();

			fos = new FileOutputStream(file);
			convertToHTML(fos, format, imgPath, template);
		}
		finally
		{
			if(fos != null)
				fos.close();
		}
    }
    
	/**
	 * Converts the content of this STRING field to HTML and writes the
	 * result to the given OutputStream.
	 * @param os OutputStream where the HTML will be written.
	 */
	public void convertToHTML(OutputStream os, HTFormat format, 
		String imgPath, String template) throws TRIPException, IOException
    {
		// Format 1 is used when format is null; otherwise HTFormat.toInteger supplies it.
		int exportFormat = 1;
		if(os == null)
		   throw new TRIPParameterException( "Both parameter (destDir, destFile) have to be set.");
		if(m_fieldType != TRIPapi.FIELD_STRING )
			throw new TRIPException( "Field " + m_fieldName + 
						" is of type " + getTypeName() + " - must be STRING." );

		if(format != null)
			exportFormat = format.toInteger();

		// Runs the tvconverttohtml export filter on a cursor over this STRING field with no input
		// buffer. The result comes back in filterData.buffer and is written to os after the cursor
		// is closed.
		FilterData filterData = new FilterData();
		int cursor = openFieldCursor();
		filterData.filter_name = "tvconverttohtml";
		filterData.record_control = m_record.getControl();
		filterData.cursor = cursor;
		filterData.buffer = null;
		filterData.buffer_length = 0;
		filterData.tdb_options = 4;
		StringBuffer argStr = new StringBuffer();
		// Arguments are newline-separated KEY=value lines. Example with format null and only a
		// template t: EXPORT=1, FORMAT=1, DIRECTORY=, SOURCE=, TEMPLATE=t. TEXTFIELD, which
		// carries imgPath, is added only when imgPath is not null.
		argStr.append("EXPORT=1\nFORMAT=");
		argStr.append(Integer.toString(exportFormat)).append("\n");
		argStr.append("DIRECTORY=\nSOURCE=\n");
		if(imgPath != null)
			argStr.append("TEXTFIELD=").append(imgPath).append('\n');
		if(template != null)
			argStr.append("TEMPLATE=").append(template).append('\n');
		filterData.filter_arguments = argStr.toString();
		filterData.arg_length = filterData.filter_arguments.length();

		CallResult res =  m_api.TdbExport(filterData);
		closeFieldCursor(cursor);
		if((returnCode(res) & 1) != 1)
		{
			if(filterData.errortext.length() > 0)
				throwException(res.getReturnCode(), filterData.errortext, "convertToHTML");
			else
				throwException(res.getReturnCode(), m_api.getStatusText(), "convertToHTML");
		}
	
		// os is not closed here; the File variant closes its own stream.
		os.write(filterData.buffer);
    }   
    
// extract content - public
    
    public void extractContent(InputStream is, long size, String peerField, String nameField, String valueField) 
            throws TRIPException {
    
        // Reads the stream into memory in chunks of at most 1024 bytes, then runs
        // internalExtractContent with this field and the named peer. This field must be STRING or
        // TEXT, and a peer name is required either way. With a positive size, reading stops once
        // size bytes are in; a size of 0 or below reads to the end of the stream.
        int readLength = 1024;
        
        if( is == null )
            throw new TRIPParameterException( "Stream cannot be null." );
        if( size > Integer.MAX_VALUE )
            throw new TRIPInternalException( "Stream size exceeds internal limits." );
        
        
        if( m_fieldType == TRIPapi.FIELD_STRING && peerField == null )
            throw new TRIPParameterException( "The name of a text field must be provided in the 'peerField' argument." );
        
        
        if( m_fieldType == TRIPapi.FIELD_TEXT && peerField == null )
            throw new TRIPParameterException( "The name of a text field must be provided in the 'peerField' argument." );
        
        if( m_fieldType != TRIPapi.FIELD_STRING && m_fieldType != TRIPapi.FIELD_TEXT )
            throw new TRIPException( "Field " + m_fieldName + " is of type " + getTypeName() + " - must be STRING or TEXT." );
                
            // Read the inputstream into bytearrayoutputstream.
            ByteArrayOutputStream baos = null;        
            
            try
            {
                baos = new ByteArrayOutputStream();
                
                // Example: size 2500 reads 1024, 1024 and then 452 bytes, after which the size
                // check ends the loop.
                if ((size > 0) && (size < readLength)) {
                    readLength = (int) size;
                }
                
                byte[] buf = new byte[readLength];
                int rlen = is.read(buf, 0, readLength);
                while(rlen > 0)
                {
                    baos.write(buf, 0, rlen);
                    if (size > 0 && baos.size() >= size) {
                        break;
                    }
                    if ((size > 0) && ((size - baos.size()) < readLength)) {
                        readLength = (int) (size - baos.size());
                    }
                    rlen = is.read(buf, 0, readLength);
                }
            }
            catch(IOException e)
            {
                throw new TRIPException("I/O error reading file data.", e);
            }
                        
        // Building the peer by name runs fieldInit for it; which field plays which role is settled
        // in internalExtractContent.
        TFieldImpl textField = new TFieldImpl( m_record, peerField );
        internalExtractContent(baos.toByteArray(), textField, true, nameField, valueField);
            
    }
    
    
    /**
     * One of the two fields must be STRING and the other TEXT. Whichever is STRING becomes
     * stringField, and textField ends up as the TEXT one. The cursor is opened on the STRING
     * field, and the tvextracttext import filter gets the TEXT field's name and, optionally, both
     * property field names as newline-separated arguments.
     */
    private void internalExtractContent(byte[] buf, TFieldImpl textField, boolean keepInString, String nameField, String valueField) 
            throws TRIPException {
        
        FilterData filterData;
        int cursor = 0;
        
        TFieldImpl stringField = null;
        
        if( m_fieldType == TRIPapi.FIELD_STRING && textField == null )
            throw new TRIPParameterException( "No text field specified." );
        
        if( textField != null )
        {
            if( m_fieldType == TRIPapi.FIELD_STRING && textField.m_fieldType != TRIPapi.FIELD_TEXT )
                throw new TRIPException( "Field " + textField.m_fieldName.toUpperCase() + " is of type " + getTypeName() + " - must be TEXT." );
            
            if( m_fieldType == TRIPapi.FIELD_TEXT && textField.m_fieldType != TRIPapi.FIELD_STRING )
                throw new TRIPException( "Field " + textField.m_fieldName.toUpperCase() + " is of type " + getTypeName() + " - must be STRING." );
            
            if( textField.m_fieldType == TRIPapi.FIELD_STRING )
                stringField = textField;
        }
        
        // The property fields go together: giving only one throws, and giving neither leaves them
        // out of the arguments.
        if(      ( nameField == null && valueField != null )
              || ( nameField != null && valueField == null ) )
            throw new TRIPException( "Both propertyNameField and propertyValueField must be specified." );
        
        if( m_fieldType == TRIPapi.FIELD_TEXT )
            textField = this;
        
        if( m_fieldType == TRIPapi.FIELD_STRING )
            stringField = this;
        
        filterData = new FilterData();
        // cursor stays 0 when no STRING field is involved, and then no cursor is closed.
        cursor = 0;
        if( stringField != null )
            cursor = stringField.openFieldCursor();
        
        filterData.filter_name = "tvextracttext";
        filterData.record_control = m_record.getControl();
        filterData.cursor = cursor;
        filterData.buffer = buf;
        filterData.buffer_length = buf==null?0:buf.length;
        
        // Text-only mode is forced when content is not to be kept or when there is no STRING field
        // to keep it in.
        if(!keepInString || stringField == null)
           filterData.filter_options= TRIPapi.FOVIEW_EXTRACT_TEXT_ONLY;
        
        
        filterData.tdb_options = 4;
        filterData.filter_arguments = "TEXTFIELD=" + textField.m_fieldName + "\n";
        if( nameField != null && valueField != null )
            filterData.filter_arguments += "PROPNAMEFIELD=" + nameField + "\nPROPVALUEFIELD=" + valueField + "\n";
        filterData.arg_length = filterData.filter_arguments.length();
        
        
        CallResult res =  m_api.TdbImport(filterData);
        // Closed through the same field that opened it, before the result is checked.
        if( stringField != null )
            stringField.closeFieldCursor(cursor);

        if((returnCode(res) & 1) != 1)
        {
            if(filterData.errortext.length() > 0)
                throwException(res.getReturnCode(), filterData.errortext, "TdbImport");
            else
                throwException(res.getReturnCode(), m_api.getStatusText(), "TdbImport");
        }
        if(getLastReturnCode() != 1)
          m_tdbMsg=filterData.errortext;
    }
    
}
