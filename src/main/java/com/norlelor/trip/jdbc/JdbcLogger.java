package com.norlelor.trip.jdbc;

import com.talsatro.trip.util.TfxLogger;

import java.io.PrintWriter;

/**
 * Makes the driver's logger: all messages to a log writer, or none without one.
 */
public class JdbcLogger
{
    static final String CATEGORY = "trip.jdbc";

    public static TfxLogger createLogger(PrintWriter out)
    {
        TfxLogger logger = (out == null) ? new TfxLogger(CATEGORY) : new TfxLogger(CATEGORY, out);
        logger.setPriority((out == null) ? TfxLogger.LL_DISABLED : TfxLogger.LL_DEBUG);
        return logger;
    }
}
