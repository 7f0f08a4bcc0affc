package com.talsatro.trip.jtk.log;

import java.io.OutputStream;

/**
 * Logs a JTK log message. The current implementation uses the Log4J system
 * when it is available; otherwise the messages are dropped.
 */
public class Logger
{
	private static Class mLoggerClass = null;
	private static boolean mInited = false;
	private static Logger mInstance = new Logger();
	private Logging4J mLog = null;

	// Instances are created through getLogger().
	private Logger()
	{
	}

	/**
	 * Returns a logging class instance. The class of the passed object is
	 * used for class reference. If logging is disabled, all messages are ignored.
	 */
	public static Logger getLogger(Object caller)
	{
		// A null caller throws NullPointerException.
		return getLogger(caller.getClass());
	}

	/**
	 * Returns a logging class instance for a specific class.
	 * If logging is disabled, all messages are ignored.
	 */
	public static synchronized Logger getLogger(Class caller)
	{
		// Synchronized, so the check for Log4J runs only once, even with concurrent callers.
		if(!mInited){
			init();
		}
		if(mLoggerClass != null){
			// With Log4J present, each call returns a new instance. Otherwise every caller shares
			// one instance whose methods drop all messages.
			Logger log = new Logger();
			log.mLog = new Logging4J(caller);
			return log;
		}
		return mInstance; // Empty class instance (no logging methods)
	}

	private static void init()
	{
		try {
			// Runs before Logging4J is touched, so that class is never loaded when Log4J is
			// missing.
			mLoggerClass = Class.forName("org.apache.log4j.Logger");
			// Look for the properties file, or use the environment settings ...
			Logging4J.init();
		} catch(Exception e){
			// Log4J is not available; logging stays disabled.
			mLoggerClass = null;
		}
		// Set even when the check fails, so a missing Log4J is not looked up again.
		mInited = true;
	}

	/**
	 * Logs an error.
	 */
	public void error(Object msg)
	{
		error(msg, null);
	}

	public void error(Object msg, Throwable t)
	{
		if(mLog != null){
			mLog.error(msg, t);
		} else{
			fileWrite('E', msg, t);
		}
	}

	/**
	 * Logs a warning.
	 */
	public void warn(Object msg)
	{
		if(mLog != null){
			mLog.warn(msg);
		} else{
			fileWrite('W', msg, null);
		}
	}

	/**
	 * Logs information.
	 */
	public void info(Object msg)
	{
		if(mLog != null){
			mLog.info(msg);
		} else{
			fileWrite('I', msg, null);
		}
	}

	/**
	 * Logs a debug message.
	 */
	public void debug(Object msg)
	{
		if(mLog != null){
			mLog.debug(msg);
		} else{
			fileWrite('D', msg, null);
		}
	}

	public void log(Object msg)
	{
		if(mLog != null){
			mLog.log(msg);
		} else{
			fileWrite('L', msg, null);
		}
	}

	/**
	 * Logs a <i>fatal</i> error.
	 */
	public void fatalError(Object msg)
	{
		fatalError(msg, null);
	}

	public void fatalError(Object msg, Throwable t)
	{
		if(mLog != null){
			mLog.fatal(msg, t);
		} else{
			fileWrite('F', msg, t);
		}
	}

	/**
	 * Sets logging to output to a server.
	 *
	 * @param level to set the logging at. <code>0</code> turns logging off,
	 * <code>5</code> will display all messages.
	 *
	 * @param host to connect to the log-server on.
	 *
	 * @param port to connect to the log-server on.
	 *
	 */
	public void setLogging(int level, String host, int port)
	{
		if(mLog != null){
			// The level must be 0 to 5. Other values throw ArrayIndexOutOfBoundsException.
			mLog.setLevel(level);
			mLog.setLoggingServer(host, port);
		}
	}

	/**
	 * Sets logging to output to a file.
	 *
	 * @param level to set the logging at. <code>0</code> turns logging off,
	 * <code>5</code> will display all messages.
	 *
	 * @param fileName of the log file.
	 *
	 * @param append <code>0</code> starts the file anew, other values append to it.
	 */
	public void setLoggingFile(int level, String fileName, int append)
	{
		if(mLog != null){
			mLog.setLevel(level);
			// Any nonzero value appends. 0 truncates the file.
			mLog.setLoggingFile(fileName, append != 0);
		}
	}

	/**
	 * Sets logging to output to a stream.
	 *
	 * @param level to set the logging at. <code>0</code> turns logging off,
	 * <code>5</code> will display all messages.
	 *
	 * @param stream to send the log to.
	 */
	public void setLogging(int level, OutputStream stream)
	{
		if(mLog != null){
			mLog.setLevel(level);
			// A null stream changes only the level and keeps the current output.
			if(stream != null){
				mLog.setLoggingStream(stream);
			}
		}
	}

	// Fallback when Log4J is not available: messages are dropped.
	private void fileWrite(char type, Object msg, Throwable t)
	{
	}
}
