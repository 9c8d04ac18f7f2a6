/*
 * Formats a log record as a timestamp, the localized message and a newline, followed by the stack
 * trace of any attached throwable.
 */
package com.ibm.lwp.dbupdate;

import com.ibm.lwp.dbupdate.util.StringHelper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class LogFormatter extends Formatter{
	/**
	 * Prefix pattern: bracketed month/day/two-digit year, 24-hour time with milliseconds, then the
	 * time zone, followed by a space.
	 */
	static DateFormat df = new SimpleDateFormat("[MM/dd/yy HH:mm:ss.SSS z] ");
	
	public LogFormatter () {

	}
	
	public String format (LogRecord record) {
		StringBuffer	sb	= new StringBuffer();
		
		sb.append(df.format (new Date(record.getMillis())));
		// formatMessage localizes the message through the record's resource bundle and fills in
		// its parameters.
		sb.append(formatMessage(record));
		sb.append("\n");
		if (null != record.getThrown()) {
			StringWriter sWriter = new StringWriter();
			PrintWriter	pWriter	= new PrintWriter(sWriter);
			record.getThrown().printStackTrace(pWriter);
			sb.append(sWriter.toString());
		}
		
		State theState = State.getInstance();
		int state = theState.size();
		String result = "";
		for (int i =0; i< state; i++) {
		}

		String nl = "\n";

		// Puts result at the front and before each newline; when result is empty, the text passes
		// through unchanged.
		result = result +
					StringHelper.replace(sb.toString(), nl, result + nl);
		return result;
	}
}
