/*
 * JNDI object factory that rebuilds a DataSource, either from a Reference by restoring the
 * properties it carries, or from a URL string applied through setUrl.
 */
package com.norlelor.trip.jdbc;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

public class DataSourceFactory implements ObjectFactory 
{
    private static final String TRIPSQL_DATASOURCE_CLASS = "com.norlelor.trip.jdbc.DataSource";

    public Object getObjectInstance(Object refObj, Name name, Context context, Hashtable environment)
        throws Exception 
    {
        DataSource ds = null;
        String className = TRIPSQL_DATASOURCE_CLASS;
        
        String url = null;      
        
        // get reference for datasource 
        Reference ref = null;
        if ( (refObj != null) && (refObj instanceof Reference) ) 
        {
            ref = (Reference)refObj;

            // A Reference naming any other class, or no class, makes the method return null.
            className = ref.getClassName();
            
        }
        else if ( (refObj != null) && (refObj instanceof String) ) 
        {
            url = (String)refObj;
        }
        
        // A String or any other non-Reference input keeps the default name, so it always yields a
        // DataSource, left unconfigured unless the input was a URL.
        if ( (className != null) && className.equals(TRIPSQL_DATASOURCE_CLASS) )
        {
            ds = new DataSource();
            if (ref != null)
            {
                ds.copyFrom( ref );
            }
            else if(url != null)
            {
                ds.setUrl(url);
            }
        }
        
        return ds;
    }
}
