package com.talsatro.trip.util;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.HashMap;

import org.apache.log.ContextMap;
import org.apache.log.Hierarchy;
import org.apache.log.LogTarget;
import org.apache.log.Logger;
import org.apache.log.Priority;
import org.apache.log.format.PatternFormatter;
import org.apache.log.output.AbstractTarget;
import org.apache.log.output.io.FileTarget;
import org.apache.log.output.io.StreamTarget;
import org.apache.log.output.io.WriterTarget;

/**
 * A wrapper class for logging utilities. This class should be used
 * instead of any specific logging classes.
 */
public class TfxLogger
{
    /**
     * Variables, added through addContext(), that are kept for bindContext().
     */
    private ContextMap       m_context;
    private HashMap          m_loggermap;
    private Logger           m_currentLogger;
    private Hierarchy        m_hierarchy;
    private PatternFormatter m_formatter;
    private AbstractTarget   m_target;
    private Priority         m_priority;
    /**
     * This is false only while the level is LL_DISABLED. While it is false, every log method
     * returns without writing.
     */
    private boolean          m_bIsActive;    
    /**
     * Holds the LL_* value last passed to setPriority(). It is 0 (LL_DISABLED) until the first
     * call.
     */
    private int              m_nLevel;
    private OutputStream     m_os;
    private Writer           m_writer;

    /**
     * Logging is off.
     */
    public static final int LL_DISABLED      = 0;
    /**
     * Only fatal errors are logged.
     */
    public static final int LL_FATAL_ERROR   = 1;
    /**
     * Only errors and fatal errors are logged.
     */
    public static final int LL_ERROR         = 2;
    /**
     * Only warnings, errors and fatal errors are logged.
     */
    public static final int LL_WARN          = 3;
    /**
     * Informative messages are also logged.
     */
    public static final int LL_INFO          = 4;
    /**
     * Debugging informaton is also logged.
     */
    public static final int LL_DEBUG         = 5;

    /**
     * Standard log record format.
     */
    final private static String m_strStdFormat = "%{datetime} %7.7{priority} [%17.{category}]: %{message} %{throwable}\n";

    // Common initialization shared by all constructors
    private void basicInit(String name)
    {
        m_writer     = null;
        m_os         = null;
        m_bIsActive  = true;
        m_target     = null;
        m_context    = new ContextMap();
        m_loggermap  = new HashMap();
        m_hierarchy  = Hierarchy.getDefaultHierarchy();

        // The formatter must exist before any setTarget() call, because every target is built with
        // it.
        m_formatter = new DateFormatPatternFormatter( m_strStdFormat );
        if ( null != name )
        {
            // setLogger() runs before setPriority() because setPriority() dereferences
            // m_currentLogger. A null name leaves both unset, which the child constructor relies
            // on.
            setLogger( name );
            setPriority(LL_WARN);
        }
    }

    /**
     * Creates a child wrapper. m_target stays null, so no target is applied here. m_bIsActive
     * comes from basicInit(), not from the parent. The wrapped Logger's own priority is not
     * changed.
     */
    protected TfxLogger(TfxLogger parent, Logger logr)
    {
        basicInit(null);
        m_currentLogger = logr;
        m_priority      = parent.m_priority;
        m_nLevel        = parent.m_nLevel;
    }

    /**
     * Constructs logger without an explicit target.
     * @param loggerName Logger category name.
     */
    public TfxLogger( String loggerName )
    {
    	basicInit( loggerName );
    }
    
    /**
     * Constructs logger and attaches a stream to it.
     * @param loggerName Logger category name.
     * @param os OutputStream that is used to write log records.
     */
    public TfxLogger( String loggerName, OutputStream os )
    {
    	basicInit( loggerName );
    	// The target is set after basicInit(), because applyTarget() needs m_currentLogger to
    	// attach it.
    	setTarget( os );
    }

    /**
     * Constructs logger and attaches a writer to it.
     * @param loggerName Logger category name.
     * @param w Writer that is used to write log records.
     */
    public TfxLogger( String loggerName, Writer w )
    {
    	basicInit( loggerName );
    	setTarget( w );
    }

    /**
     * Constructs logger and attaches a file to it.
     * @param loggerName Logger category name.
     * @param file File object representing log file
     * @param append true if data must be appended to log file instead of rewritting it.
     */
    public TfxLogger( String loggerName, File file, boolean append ) throws IOException
    {
    	basicInit( loggerName );
    	setTarget( file, append );
    }
    
    /**
     * Returns a stream that is actually being written do. non-null result is guaranteed
     * to be the same as the one received with TfxLogger( String, OutputStream ) constructor or
     * with setTarget( OutputStream )
     * @return Stream used for writting
     */
    public OutputStream getOutputStream()
    {
    	// This is null until setTarget(OutputStream) is called. It keeps the last stream even
    	// after a switch to a writer or file target.
    	return m_os;
    }

    /**
     * Doesn't verify that stream is opened.
     * @return Stream used for writting.
     */
    public Writer getWriter()
    {
    	return m_writer;
    }
    
    /**
     * Adds additional debug information that can be reused in future calls
     * to methods of these class that use ContextMap internally.
     * @param key Keyword that is displayed in log record. It is replaced by it's value.
     * @param value Value of the keyword
     */
    synchronized public void addContext(String key, String value)
    {
    	// The value reaches a thread's records only after bindContext() binds this map to that
    	// thread.
    	m_context.set(key, value);
    }
    
    /**
     * Binds the saved context to the current thread.
     */
    synchronized public void bindContext()
    {
    	// This binds the shared map itself. Later addContext() calls change what bound threads
    	// see.
    	ContextMap.bind( m_context );
    }

    /**
     * Reassigns current logger to a new cathegory. If logger with this name doesn't exist it is created.
     * @param cathegory Name of the logger cathegory.
     */
    synchronized public void setLogger(String cathegory)
    {
    	// Check if we have such configured logger
    	if ( m_loggermap.containsKey( cathegory ) == true )
    	{
    		// Loggers are cached per category, so switching back returns the same Logger instance.
    		m_currentLogger = (Logger )m_loggermap.get( cathegory );
    	}
    	else
    	{
    		m_currentLogger = m_hierarchy.getLoggerFor( cathegory );
    		m_loggermap.put( cathegory, m_currentLogger );
    	}
    	
    	// Reattach target of the current logger
    	applyTarget();
    	// m_priority is null only before the first setPriority(). At that point m_nLevel is still
    	// 0, and reapplying it would switch logging off. Otherwise the level is reapplied because
    	// each Logger keeps its own priority.
    	if ( null != m_priority )
    		setPriority( m_nLevel );
    }

    private Priority getPriority( int priority )
    {
    	// Use switch 'cause priorities will be only as much as 5
        Priority prio = null;
        
        switch ( priority )
        {
        	case LL_FATAL_ERROR:
        		prio = Priority.FATAL_ERROR;
        		break;

        	case LL_ERROR:
        		prio = Priority.ERROR;
        		break;

        	case LL_WARN:
        		prio = Priority.WARN;
        		break;

        	case LL_INFO:
        		prio = Priority.INFO;
        		break;

        	// LL_DEBUG, LL_DISABLED and any unknown value all map to DEBUG. For example, log(7,
        	// msg) is written as a DEBUG record.
        	default:
        		prio = Priority.DEBUG;
        		break;
        }
        
        return prio;
    }

    /**
     * Sets active logging priority. By default WARN is set.
     * @param priority Priority that is being set.
     */
    synchronized public void setPriority( int priority )
    {
    	// LL_DISABLED switches logging off entirely
    	if ( LL_DISABLED == priority )
    	{
    		m_bIsActive = false;
    	}
    	else
    	{
    		m_bIsActive = true;
    	}
    	
    	m_nLevel = priority;
    	// For LL_DISABLED, m_priority becomes DEBUG, but the Logger itself is set to
    	// Priority.NONE.
    	m_priority = getPriority( priority );
    	
    	// Set priority of currentLogger
    	m_currentLogger.setPriority( m_bIsActive ? m_priority : Priority.NONE );
    }
    
    /**
     * This returns the LL_* int, not a Priority. It is distinct from the private getPriority(int)
     * overload.
     */
    synchronized public int getPriority()
    {
    	return m_nLevel;
    }

    /**
     * Logs message with specified priority.
     * @param priority Priority of logging message to write
     * @param msg Message to write.
     */
    synchronized public void log( int priority, String msg )
    {
        if ( false == m_bIsActive )
            return;

    	// Unknown levels go through as DEBUG. The Logger's own priority still decides whether the
    	// record is written.
    	m_currentLogger.log( getPriority( priority ), msg );
    }

    /**
     * Logs message and exception info with specified priority.
     * @param priority Priority of logging message to write
     * @param msg Message to write.
     * @param thr Throwable information to write.
     */
    synchronized public void log( int priority, String msg, Throwable thr )
    {
        if ( false == m_bIsActive )
            return;

    	m_currentLogger.log( getPriority( priority ), msg, thr );
    }

    /**
     * Logs debug message.
     * @param msg Message to write.
     */
    synchronized public void debug( String msg )
    {
        if ( false == m_bIsActive )
            return;

    	m_currentLogger.debug( msg );
    }

    /**
     * Logs debug message and exception info.
     * @param msg Message to write.
     * @param thr Throwable information to write.
     */
    synchronized public void debug( String msg, Throwable thr )
    {
        if ( false == m_bIsActive )
            return;

    	m_currentLogger.debug( msg, thr );
    }

    /**
     * Logs informative message.
     * @param msg Message to write.
     */
    synchronized public void info( String msg )
    {
        if ( false == m_bIsActive )
            return;

    	m_currentLogger.info( msg );
    }

    /**
     * Logs informative message and exception info.
     * @param msg Message to write.
     * @param thr Throwable information to write.
     */
    synchronized public void info( String msg, Throwable thr )
    {
        if ( false == m_bIsActive )
            return;

    	m_currentLogger.info( msg, thr );
    }

    /**
     * Logs warning.
     * @param msg Message to write.
     */
    synchronized public void warn( String msg )
    {
        if ( false == m_bIsActive )
            return;

    	m_currentLogger.warn( msg );
    }

    /**
     * Logs warning and exception info.
     * @param msg Message to write.
     * @param thr Throwable information to write.
     */    
    synchronized public void warn( String msg, Throwable thr )
    {
        if ( false == m_bIsActive )
            return;

    	m_currentLogger.warn( msg, thr );
    }

    /**
     * Logs error.
     * @param msg Message to write.
     */    
    synchronized public void error( String msg )
    {
        if ( false == m_bIsActive )
            return;

    	m_currentLogger.error( msg );
    }
    
    /**
     * Logs error and exception info.
     * @param msg Message to write.
     * @param thr Throwable information to write.
     */
    synchronized public void error( String msg, Throwable thr )
    {
        if ( false == m_bIsActive )
            return;

    	m_currentLogger.error( msg, thr );
    }

    /**
     * Logs fatal or unrecoverable error.
     * @param msg Message to write.
     */    
    synchronized public void fatalError( String msg )
    {
        if ( false == m_bIsActive )
            return;

    	m_currentLogger.fatalError( msg );
    }

    /**
     * Logs fatal or unrecoverable error and exception info.
     * @param msg Message to write.
     * @param thr Throwable information to write.
     */    
    synchronized public void fatalError( String msg, Throwable thr )
    {
        if ( false == m_bIsActive )
            return;

    	m_currentLogger.fatalError( msg, thr );
    }

    /**
     * Checks if logging to logger is enabled and can be performed on specified level.
     * @param prio Log level to check
     * @return true if logging can be performed, false otherwise
     */
	synchronized public boolean checkPriority( int prio )
	{
		boolean bRet = false;
		// This returns false when logging is disabled or the level is unknown. log() instead
		// treats unknown levels as DEBUG.
		if ( m_bIsActive )
		{
			switch ( prio )
			{
	    		case LL_FATAL_ERROR:
	    			bRet = m_currentLogger.isFatalErrorEnabled();
	    			break;
	
	    		case LL_ERROR:
	    			bRet = m_currentLogger.isErrorEnabled();
	    			break;
	
	    		case LL_WARN:
	    			bRet = m_currentLogger.isWarnEnabled();
	    			break;
	
	    		case LL_INFO:
	    			bRet = m_currentLogger.isInfoEnabled();
	    			break;
	
	    		case LL_DEBUG:
	    			bRet = m_currentLogger.isDebugEnabled();
	    			break;

	    		default:
	    			break;
			}
		}

		return bRet;
	}
	
	/**
	 * Applies target to currently active logger.
	 *
	 */
	synchronized private void applyTarget()
	{
		// This does nothing until both a logger and a target exist. Whichever of the two is set
		// later triggers the attach.
		if ( ( null != m_currentLogger ) &&
			 ( null != m_target        ) )
		{
			// Clean any existing targets and assing new one
			m_currentLogger.unsetLogTargets( true );
			// Only one target is attached at a time. Loggers cached in m_loggermap receive the
			// current target only when setLogger() selects them again.
			m_currentLogger.setLogTargets( new LogTarget[] { m_target } );
		}
	}
	
	/**
	 * Changes the target of write to specified Writer class.
	 * @param w Target Writter object.
	 */
	synchronized public void setTarget( Writer w )
	{
        // m_os is left unchanged, so getOutputStream() may still return an earlier stream.
        m_target = new WriterTarget( w, m_formatter );
		m_writer = w;
		applyTarget();
	}
	
	/**
	 * Changes the target of write to specified output stream.
	 * @param os Target OutputStream object.
	 */
	synchronized public void setTarget( OutputStream os )
	{
        m_target = new StreamTarget( os, m_formatter );
		m_os = os;
		applyTarget();
	}

	/**
	 * Changes the target of write tospecified output file.
	 * @param file File to where log records are to be written
	 * @param append true means that log records must be appended to
	 *        file that already exists.
	 */
	synchronized public void setTarget( File file, boolean append ) throws IOException
	{
        // If FileTarget throws, m_target keeps the previous target. Neither m_os nor m_writer is
        // updated for file targets.
        m_target = new FileTarget( file, append, m_formatter );
		applyTarget();
	}
	
	/**
	 * Creates a child logger of current logger. It inherits the priority
	 * of parent logger.
	 * @param cathegory Cathegory of the child logger.
	 * @return new TfxLogger as child.
	 */
	synchronized public TfxLogger getChildLogger( String cathegory )
	{
		// The child has no target of its own and copies this wrapper's current level fields.
		return new TfxLogger( this, m_currentLogger.getChildLogger( cathegory ) );
	}
}
