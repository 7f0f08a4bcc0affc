package com.talsatro.trip.jtk.log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.Properties;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.WriterAppender;
import org.apache.log4j.net.SocketAppender;

/**
 * This class encapsulates direct calls to Log4J.
 */
public class Logging4J
{
	private static final String LOG_PROP = "jtk_log4j.properties";

	/**
	 * Indexed by the numeric levels 0 to 5 used by setLevel and JTK_LOGLEVEL.
	 */
	private static final Level[] LEVEL_MAP = {Level.OFF, Level.FATAL, Level.ERROR, Level.WARN, Level.INFO, Level.DEBUG};

	/**
	 * Level's constructor is protected, so an anonymous subclass is needed to create this level.
	 */
	private Level LOG_LEVEL = new Level(50001, "LOG",
	  0) {};

	/**
	 * Pads or truncates the level to 7 characters and left-justifies the logger name in 17.
	 */
	private static final String mPattern = "%d{ISO8601} %7.7p [%-17c]: %m\n";
	private static final String mLoggerName = "com.talsatro.trip.jtk";

	private org.apache.log4j.Logger mLog = null;

	/**
	 * Configures Log4J from the properties file, or from the system properties
	 * if no properties file is found.
	 */
	protected static void init()
	{
		try {
			// Look for properties file in current dir
			new FileInputStream(LOG_PROP).close();
			PropertyConfigurator.configure(LOG_PROP);
		} catch(IOException e){
			// Properties file not in current working directory. Try to find it in class-path.
			URL propFile = ClassLoader.getSystemResource(LOG_PROP);
			if(propFile != null){
				// Property file found. Configure Log4J to use this file.
				PropertyConfigurator.configure(propFile);
			} else{
				// No properties file either. Use properties from JTK.
				Properties ps = new Properties();
				// The package logger starts OFF. It is switched on only by JTK_LOGLEVEL or the
				// setters.
				ps.put("log4j.logger." + mLoggerName, "OFF, JTK");
				ps.put("log4j.appender.JTK", "org.apache.log4j.ConsoleAppender");
				ps.put("log4j.appender.JTK.layout", "org.apache.log4j.PatternLayout");
				ps.put("log4j.appender.JTK.layout.ConversionPattern", mPattern);
				PropertyConfigurator.configure(ps);
				org.apache.log4j.Logger log = LogManager.exists(mLoggerName);
				// Keeps messages away from the root logger's appenders.
				log.setAdditivity(false);
				int logLevel = 0;
				// Specify log level to be used
				try {
					// A missing value, a value that is not a number, or one outside 0 to 5 leaves
					// the logger OFF.
					logLevel = Integer.parseInt(System.getProperty("JTK_LOGLEVEL", "0").trim());
					log.setLevel(LEVEL_MAP[logLevel]);
				} catch(Exception ex){
				}
				// Check for a log socket
				int logPort = 0;
				String logHost = null;
				try {
					String p = System.getProperty("JTK_LOGPORT");
					if(p != null){
						logPort = Integer.parseInt(p);
						logHost = System.getProperty("JTK_LOGHOST");
						// A port without a host is sent to localhost.
						if(logPort >= 0 && logHost == null){
							logHost = "localhost";
						}
						Logging4J log4j = new Logging4J(log);
						log4j.setLoggingServer(logHost, logPort);
					}
				} catch(NumberFormatException nfe){
					logPort = 0;
				}
				// The file is used only when no port was set or the port did not parse. An
				// explicit port of 0 also lands here, and the file then replaces the socket
				// appender.
				if(logPort == 0){
					// If no log socket, check for log file
					String logFile = System.getProperty("JTK_LOGFILE");
					if(logFile != null){
						log.removeAllAppenders();
						FileAppender fa = new FileAppender();
						fa.setName("JTK");
						fa.setAppend(true);
						fa.setFile(logFile);
						PatternLayout pl = new PatternLayout(mPattern);
						fa.setLayout(pl);
						fa.activateOptions();
						log.addAppender(fa);
						// Written at INFO, so it appears only at levels 4 and 5.
						log.info("TRIPjtk logging enabled at level " + logLevel);
					}
				}
			}
		}
	}

	/**
	 * Sets the log level.
	 */
	public void setLevel(final int lvl)
	{
		// Configures the package logger, which also governs every logger named below it, including
		// the per-class ones.
		org.apache.log4j.Logger log = LogManager.getLogger(mLoggerName);
		log.setLevel(LEVEL_MAP[lvl]);
		log.log(LOG_LEVEL, "Setting log-level to " + lvl);
	}

	/**
	 * Sets logging to output to a server.
	 *
	 * @param host to connect to the log-server on.
	 * @param port to connect to the log-server on.
	 */
	public void setLoggingServer(String host, int port)
	{
		org.apache.log4j.Logger log = LogManager.getLogger(mLoggerName);
		// Replaces every output that was set before with the log server.
		log.removeAllAppenders();
		SocketAppender sa = new SocketAppender(host, port);
		sa.setName("JTK");
		sa.activateOptions();
		log.addAppender(sa);
	}

	/**
	 * Sets logging to output to a file.
	 *
	 * @param fileName of the log file.
	 * @param append whether to keep the lines already in the file.
	 */
	public void setLoggingFile(String fileName, boolean append)
	{
		org.apache.log4j.Logger log = LogManager.getLogger(mLoggerName);
		log.removeAllAppenders();
		FileAppender fa = new FileAppender();
		fa.setName("JTK");
		fa.setAppend(append);
		fa.setFile(fileName);
		fa.setLayout(new PatternLayout(mPattern));
		fa.activateOptions();
		log.addAppender(fa);
		log.setAdditivity(false);
	}

	/**
	 * Sets logging to output to a stream.
	 *
	 * @param stream to send the log to.
	 */
	public void setLoggingStream(final OutputStream stream)
	{
		org.apache.log4j.Logger log = LogManager.getLogger(mLoggerName);
		log.removeAllAppenders();

		WriterAppender wa = new WriterAppender(new PatternLayout(mPattern),
		  stream);
		log.addAppender(wa);
		wa.activateOptions();
		log.setAdditivity(false);
	}

	public Logging4J(Class clss)
	{
		mLog = org.apache.log4j.Logger.getLogger(clss);
	}

	private Logging4J(org.apache.log4j.Logger log)
	{
		mLog = log;
	}

	/**
	 * Logs a debug message.
	 */
	public void debug(Object msg)
	{
		mLog.debug(msg);
	}

	/**
	 * Log some info.
	 */
	public void info(Object msg)
	{
		mLog.info(msg);
	}

	/**
	 * This is a warning.
	 */
	public void warn(Object msg)
	{
		mLog.warn(msg);
	}

	/**
	 * This is an error.
	 */
	public void error(Object msg)
	{
		mLog.error(msg);
	}

	/**
	 * This is an error, and there may even be an exception thrown.
	 */
	public void error(Object msg, Throwable t)
	{
		mLog.error(msg, t);
	}

	/**
	 * This is a fatal error.
	 */
	public void fatal(Object msg)
	{
		mLog.fatal(msg);
	}

	/**
	 * This is a fatal error.
	 */
	public void fatal(Object msg, Throwable t)
	{
		mLog.fatal(msg, t);
	}

	public void log(Object msg)
	{
		mLog.log(LOG_LEVEL, msg);
	}
}
