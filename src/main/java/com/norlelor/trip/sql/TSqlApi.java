/*
 * Runs SQL work through the TRIP export call by way of named filters. Each SQL method fills a new
 * FilterData with a filter name, an argument string and option values, then passes it to
 * TdbExport. The filled FilterData and the CallResult then go to TSqlResult.createInstance.
 * getEncoding is the exception: it reads the returned buffer itself. The only state is the TRIPapi
 * handle set by the constructors.
 */
package com.norlelor.trip.sql;

import com.talsatro.trip.jtk.CallResult;
import com.talsatro.trip.jtk.FilterData;
import com.talsatro.trip.jtk.Session;
import com.talsatro.trip.jtk.TRIPapi;

import java.io.UnsupportedEncodingException;

public class TSqlApi {

    private TRIPapi m_api;

    public TSqlApi(TRIPapi jtkApi){
        m_api = jtkApi;
    }

    /**
     * Takes the API handle from the given session, so later calls go through that session's
     * connection.
     */
    public TSqlApi(Session jtkSession){
        m_api = jtkSession.api();
    }

    public TSqlResult execSQL( String strSql ) {
        // A row limit and block number of 0 are passed on unchanged.
        return execSQL(strSql, 0, 0);
    }
    
    public TSqlResult execSQL( String strSql, int nMaxRows ) {
        return execSQL(strSql, nMaxRows, 0);
    }
    
    public TSqlResult execSQL( String strSql, int nMaxRows, int nBlockNo ) {
        FilterData fd = new FilterData();
        fd.filter_arguments = strSql;
        fd.arg_length = fd.filter_arguments.length();
        fd.filter_options = nMaxRows;
        // Negative block numbers are sent as 0: for example, -3 becomes 0, while 2 stays 2.
        if (nBlockNo > 0){
            fd.blockno = nBlockNo;
        } else {
            fd.blockno = 0;
        }
        fd.tdb_options = 36;
        fd.filter_name = "execsql";
        CallResult cr = m_api.TdbExport(fd);
                
        // The result reads the buffer and texts that the export call left in fd.
        return TSqlResult.createInstance(cr, fd);
    }
    
    public TSqlResult getObject( String strFetchKey ) {
        FilterData fd = new FilterData();
        char cNull=0;
        // The argument is one "FETCHKEY=" line ended by a newline and a NUL char, and arg_length
        // counts both; key "A1" gives a length of 13.
        fd.filter_arguments = "FETCHKEY=" + strFetchKey + "\n" + cNull;
        fd.arg_length = fd.filter_arguments.length();
        fd.filter_name = "sqlgetobject";
        fd.tdb_options = 36;
        fd.filter_options = 1;
        CallResult cr = m_api.TdbExport(fd);
        
        // Passing true marks a successful result as a data object, so getDataObject returns the
        // bytes and getXML returns null.
        return TSqlResult.createInstance(cr, fd, true);
    }

    public TSqlResult getTableDescription( String strTable ) {
        FilterData fd = new FilterData();
        char cNull=0;
        fd.filter_arguments = "TABLENAME=" + strTable + "\n" + cNull;
        fd.arg_length = fd.filter_arguments.length();
        fd.filter_name = "sqlgettabledesc";
        CallResult cr = m_api.TdbExport(fd);
        
        return TSqlResult.createInstance(cr, fd);
    }

    public String getEncoding() {
        FilterData fd = new FilterData();
        // Stays ISO-8859-1 unless bit 0 of the return code is set.
        String strEnc = "ISO-8859-1";
        fd.tdb_options = 36;
        fd.filter_name = "sqlgetencoding";
        
        CallResult cr = m_api.TdbExport(fd);
        try {
            if( (cr.getReturnCode() & 0x00000001) == 0x00000001){
                // Decodes the first buffer_length bytes of the returned buffer as ISO-8859-1 to
                // get the encoding name.
                strEnc = new String(fd.buffer, 0, fd.buffer_length, "ISO-8859-1");
            }
        } catch (UnsupportedEncodingException uee){
        }
        
        return strEnc;
    }
    
}
