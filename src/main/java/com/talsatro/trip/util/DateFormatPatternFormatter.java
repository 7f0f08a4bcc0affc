package com.talsatro.trip.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log.LogEvent;
import org.apache.log.format.PatternFormatter;

class DateFormatPatternFormatter extends PatternFormatter {
	private static final int	TYPE_DATETIME	= 9;
	private static final String TYPE_DATETIME_STR = "datetime";

	public DateFormatPatternFormatter(String format) {
		super(format);
	}

	protected int getTypeIdFor(String type) {
		if (type.equalsIgnoreCase(TYPE_DATETIME_STR)) {
			return TYPE_DATETIME;
		}
		return super.getTypeIdFor(type);
	}

	protected String formatPatternRun(LogEvent event, PatternRun run) {
		switch (run.m_type) {
		case TYPE_DATETIME:
			return getDate();
		default:
			return super.formatPatternRun(event, run);
		}
	}

	private String getDate() {
		// A new formatter on each call, so no instance is shared; the clock is read now, not taken
		// from the event.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date());
	}
}
