/*
 * Holds the numeric directive codes that tag log records from an update run, plus the level used
 * for script output. Begin directives lie below 100, and each end directive is its begin plus 100,
 * so END_TASK 110 closes BEGIN_TASK 10. Info codes lie above 200. TraceHandler relies on these
 * ranges: it pushes a state on a begin, and on an end it pops a state and checks that the
 * difference is 100.
 */
package com.ibm.lwp.dbupdate;

import java.util.logging.Level;

/**
 * Constants associated with the update script
 * BEGIN_ State must be less than MAX_BEGIN_DIRECTIVE
 * END_STATE = BEGIN_STATE +100
 *
 */
public class UpdateConsts  {

	String DELIMITER = ";";
	String COMMENT = "--";
	// First check for min/max begin directives so 
	// code can tell if this is a Begin or End tag
	
	static final int MIN_BEGIN_DIRECTIVE = 0;

	static final int HEADER = 3;

	static final int BEGIN_UPDATE = MIN_BEGIN_DIRECTIVE+5;
	static final int BEGIN_TASK = BEGIN_UPDATE + 5;
	static final int BEGIN_ACTION_PREC = BEGIN_UPDATE+10;
	static final int BEGIN_ACTION_TRUE = BEGIN_UPDATE +11;
	static final int BEGIN_ACTION_FALSE = BEGIN_UPDATE+12;
	static final int BEGIN_SQLWORKER = BEGIN_UPDATE+15;
	static final int BEGIN_JAVACLASS = BEGIN_SQLWORKER+10;
	
	/**
	 * The split point: a directive below 100 counts as a begin, and one from 100 up to
	 * MAX_END_DIRECTIVE counts as an end.
	 */
	static final int MAX_BEGIN_DIRECTIVE = 100;

	static final int END_UPDATE = MAX_BEGIN_DIRECTIVE +5;   
	static final int END_TASK = MAX_BEGIN_DIRECTIVE + 10;
	static final int END_ACTION_PREC = MAX_BEGIN_DIRECTIVE+15;
	static final int END_ACTION_TRUE = MAX_BEGIN_DIRECTIVE + 16;
	static final int END_ACTION_FALSE = MAX_BEGIN_DIRECTIVE+17;
	static final int END_SQLWORKER = MAX_BEGIN_DIRECTIVE+20;
	static final int END_JAVACLASS = END_SQLWORKER+ 10;

	/**
	 * Equals 200; TraceHandler reports any directive above this as invalid, so the info codes
	 * below are never treated as state transitions.
	 */
	static final int MAX_END_DIRECTIVE = 2 * MAX_BEGIN_DIRECTIVE;

	static final int DB_INFO = MAX_END_DIRECTIVE+5;  
	static final int CONNECT_INFO = MAX_END_DIRECTIVE+10;  
	static final int VERSION_INFO = MAX_END_DIRECTIVE+15;  
	static final int SQLSTMT =  MAX_END_DIRECTIVE+20;  
	static final int SQL_USE_DB =  MAX_END_DIRECTIVE+25; 
	 static final int UNDEFINED = MAX_END_DIRECTIVE+95; 
	static final int ERROR = MAX_END_DIRECTIVE+100; 
	
	/**
	 * ERROR + 1 = 301, one past the largest code defined here.
	 */
	static final int MAX_STATES = ERROR+1; 
	
	/**
	 * UpdateMgr gives the script handler this level, and VersionHelper logs script statements at
	 * it.
	 */
	static final Level SCRIPT_LOG_LEVEL = Level.FINEST;
	
}
