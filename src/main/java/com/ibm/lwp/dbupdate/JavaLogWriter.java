/*
 * Worker that writes a comment header naming a Java class, then a single line listing its local
 * properties as key:value pairs, into the output file. FileWriter without the append flag replaces
 * any earlier content. execute returns true only when the write completes; any exception leaves
 * the result false.
 */
package com.ibm.lwp.dbupdate;

import com.ibm.lwp.dbupdate.persist.DbConnection;
import com.ibm.lwp.dbupdate.util.LogHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Logger;

class JavaLogWriter extends Worker {
	private String _className;
	private File   _outputFile;
	private Logger _logger 						= LogHelper.getLogger(Worker.class);
	
	JavaLogWriter () {
		
	}
	JavaLogWriter (Hashtable localProps, DbConnection dbConnection, String className,File outputfile){
		super(localProps, dbConnection);
		_className = className;
		_outputFile = outputfile;
	}

	public boolean execute() throws DbUpdateException {
		FileWriter fw = null;
		boolean ret = false;
		Set s = getLocalProps().keySet();
		Iterator iter = s.iterator();
		// The size is taken up front so that separators can be placed between pairs.
		int numItems = s.size();
		int count = 0;
		StringBuffer sb = new StringBuffer();
		
		try{
			sb.append(" -- Java Class: " + _className + "\n");
			if(numItems > 0)
				sb.append("-- ");
			while(iter.hasNext()){
				Object key = iter.next();
				sb.append(key.toString() + ":" + getProperty(key).toString());
				// Every pair but the last is followed by " , ", and the last ends the line, so
				// properties A=1 and B=2 give "-- A:1 , B:2" plus a newline.
				if(++count < numItems)
					sb.append(" , ");
				else{
					sb.append("\n");
				}
			}
			BufferedWriter writer = new BufferedWriter(new FileWriter(_outputFile));
			writer.write(sb.toString());
			writer.close();
			
			ret = true;
		}
		catch(Exception e){
		}
		return ret;
	}
}
