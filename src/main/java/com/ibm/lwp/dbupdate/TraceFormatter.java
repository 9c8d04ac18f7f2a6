package com.ibm.lwp.dbupdate;

import com.ibm.lwp.dbupdate.util.StringHelper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Formats trace records, indenting them by the current state depth and
 * echoing them to standard out.
 */
public class TraceFormatter extends Formatter {
	
	/**
	 * SimpleDateFormat is not thread-safe, and this single shared instance is used by every call
	 * to format.
	 */
	static DateFormat df = new SimpleDateFormat("[MM/dd/yy HH:mm:ss.SSS z] ");

	public String format(LogRecord record) {
		//getParams is always called to check if we are looking for an LogInfo
		Object[] parms = record.getParameters();
		StringBuffer sb = new StringBuffer();
		sb.append(df.format(new Date(record.getMillis())));


		// Only the first parameter is checked for a LogInfo. In that case the directive message
		// replaces the formatted record and any thrown exception is not printed.
		if (parms != null && parms[0] instanceof LogInfo) {
			LogInfo li = (LogInfo) parms[0];

			sb.append(li.getMessage() + "\n");
		}
		else {
				
				sb.append(formatMessage(record) + "\n");

			if (record.getThrown() != null) {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				record.getThrown().printStackTrace(pw);
				sb.append(sw.toString());
			}
		}
		//indent the complete trace statement
		int currentState = State.getInstance().size();
		String indent = "";
		for (int i = 0; i < currentState; i++) {
			indent += "  ";
		}

		// Each line is prefixed with two spaces per open state. With two states, "a\nb\n" becomes
		// "    a\n    b\n"; the record always ends with a newline, which gets no indent after it.
		String vl = indent + StringHelper.replace(sb.substring(0, sb.length() - 1), "\n", "\n" + indent) + "\n";

		// Every formatted record is also echoed to standard out, in addition to being returned to
		// the handler.
		System.out.println(vl);
		return vl;
	}

}
