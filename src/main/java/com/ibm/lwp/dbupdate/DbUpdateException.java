/*
 * Checked exception that can keep a wrapped exception in its own field. When one is present, both
 * printStackTrace overloads print this message and then the wrapped exception's trace, instead of
 * this exception's own trace.
 */
package com.ibm.lwp.dbupdate;

import java.io.PrintStream;
import java.io.PrintWriter;

public class DbUpdateException extends Exception{
	private Exception _wrappedExc = null;
	
	public DbUpdateException(String message) {
		super(message);
	}
	public DbUpdateException(String message, Exception e) {
		super(message);
		_wrappedExc = e;		
	}
	public DbUpdateException(Exception e) {
		// The key text is joined directly to Class.toString, so an IOException with message "disk
		// full" gives the key followed by "class java.io.IOException: disk full".
		super("err.dbupdate.exception.label" + e.getClass() + ": " + e.getMessage());
		_wrappedExc = e;
	}
	
	public void printStackTrace () {
		// Routes through the PrintStream overload so that the wrapped case applies here too.
		printStackTrace (System.err);
	}
	public void printStackTrace (PrintStream s) {
		if (null != _wrappedExc) {
			s.println(super.getMessage());
			_wrappedExc.printStackTrace(s);
		}
		else {
			super.printStackTrace(s);
		}

	}	

	public void printStackTrace (PrintWriter s) {
		if (null != _wrappedExc) {
			s.println(super.getMessage());
			_wrappedExc.printStackTrace(s);
		}
		else {
			super.printStackTrace(s);
		}
	}
}
