/*
 * Holds the outcome of one export filter call: the status code, a message, the raw result bytes,
 * and the data-object, encoding and type details. Instances are made only through createInstance,
 * which branches on bit 0 of the call's return code. The accessors then test bits of the stored
 * code and choose which view of the single byte buffer to expose.
 */
package com.norlelor.trip.sql;

import com.talsatro.trip.jtk.CallResult;
import com.talsatro.trip.jtk.FilterData;

import java.io.UnsupportedEncodingException;

public class TSqlResult {
    
    private int m_nReturnCode = 0;
    /**
     * Kept only if no createInstance branch replaces it.
     */
    private String m_strReturnMsg = "Unused TSqlResult object";
    private byte[] m_xmlData = null;
    private boolean m_bIsDataObject = false;
    private String m_strEnc = "";
    private String m_strType = "";
    
    private TSqlResult() {
    }

    public boolean isSuccess(){
        // On success the stored code comes from fd.errorcode, not from the call, so this tests
        // that value's bit 0.
        return (m_nReturnCode & 0x00000001) != 0;
    }

    protected static TSqlResult createInstance(CallResult cr, FilterData fd){
        return createInstance(cr, fd, false);
    }
    
    protected static TSqlResult createInstance(CallResult cr, FilterData fd, boolean bIsDataObject){
        TSqlResult obj = new TSqlResult();
        
        // Failure branch: keeps the buffer and the call's code; the message comes from errortext,
        // else the call message, else "Error #" plus the code, so code 4 with both texts empty
        // gives "Error #4".
        if( (cr.getReturnCode() & 0x00000001) != 0x00000001) {
            obj.m_xmlData = fd.buffer;
            obj.m_nReturnCode = cr.getReturnCode();
            if (fd.errortext.length() > 0){
                obj.m_strReturnMsg = fd.errortext;
            } else if (cr.getMessage().length() > 0) {
                obj.m_strReturnMsg = cr.getMessage();
            } else {
                obj.m_strReturnMsg = "Error #" + cr.getReturnCode();
            }
            
        } else {
            obj.m_xmlData = fd.buffer;
            // Clears fd.buffer so the FilterData no longer refers to the array now held here.
            fd.buffer = null;

            obj.m_nReturnCode = fd.errorcode;
            obj.m_strReturnMsg = fd.errortext;
            
            // For arguments "TEXT\nUTF-8", the encoding becomes "UTF-8" and the type "LONG
            // VARCHAR"; "STRING" arguments give type "LONG VARBINARY" and no encoding.
            if( fd.filter_arguments.startsWith("TEXT")){
                int idx = fd.filter_arguments.indexOf('\n');
                if (idx > 0){
                    obj.m_strEnc = fd.filter_arguments.substring(idx+1);
                }
                obj.m_strType = "LONG VARCHAR";
            } else if (fd.filter_arguments.startsWith("STRING")){
                obj.m_strType = "LONG VARBINARY";
            }
            // Set only on success, so a failed result exposes its buffer through getXML.
            obj.m_bIsDataObject = bIsDataObject;
        } 
        
        return obj;
    }
    
    public int getReturnCode() {
        return m_nReturnCode;
    }
        
    public boolean isDataObject() {
        return m_bIsDataObject;
    }

    public String getEncoding() {
        return m_strEnc;
    }
    
    public String getReturnMsg() {
        return m_strReturnMsg;
    }
        
    public boolean moreData() {
        // Bit 1 (value 2) of the stored code.
        return (m_nReturnCode & 0x00000002) != 0;
    }
    
    public byte[] getXML() {
        // The same buffer is returned by exactly one of getXML and getDataObject, depending on the
        // data-object flag.
        return m_bIsDataObject ? null : m_xmlData;
    }

    public byte[] getDataObject() {
        return m_bIsDataObject ? m_xmlData : null;
    }
    
    public int getSize() {
        if (m_xmlData == null)
            return 0;
        else
            return m_xmlData.length;
    }

    public String getObjectType(){
        return m_strType;
    }
    
    public String toString() {
        if (m_xmlData == null)
            return "";
        // Uses the stored encoding if one was found; an unsupported name gives "". Without an
        // encoding, the platform default charset is used.
        if(m_strEnc.length() > 0){
            try {
                return new String(m_xmlData, m_strEnc);
            } catch (UnsupportedEncodingException uex) {
                return "";
            }
        } else {
            return new String(m_xmlData);
        }
    }
}
