package com.ibm.lwp.dbupdate;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class LogFromatter extends Formatter{
	static DateFormat df = new SimpleDateFormat("[MM/dd/yy HH:mm:ss.SSS z] ");
	
	public LogFromatter () {

	}
	
	public String format (LogRecord record) {
		Object[] params = record.getParameters();
		StringBuffer	sb	= new StringBuffer();
		
		sb.append(df.format (new Date(record.getMillis())));
		
		if ((params != null) && (params[0] instanceof LogInfo)){
			LogInfo li = (LogInfo) params[0];
			// A LogInfo with no message prints as "null".
			sb.append (li.getMessage() + "\n");
		}
		else{
			sb.append(formatMessage(record) + "\n");
			if (null != record.getThrown()) {
				StringWriter sWriter = new StringWriter();
				PrintWriter	pWriter	= new PrintWriter(sWriter);
				record.getThrown().printStackTrace(pWriter);
				sb.append(sWriter.toString());
			}
		}
		
		return sb.toString();
	}
}
