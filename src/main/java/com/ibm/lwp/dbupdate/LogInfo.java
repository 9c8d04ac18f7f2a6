package com.ibm.lwp.dbupdate;

/**
 * This object is meant to be attached to a log record passed to the 
 * logging layer
 * by a Worker.  It carries enough information that a log handler can 
 * inform the user of dbupdate's progress without having to actually 
 * look through the text of the log for significant strings.
 */
public class LogInfo {
	private int        _directive;
	private String	  _message;
	
	LogInfo () {
		// UNDEFINED lies above MAX_END_DIRECTIVE, so LogHandler neither pushes nor pops for it.
		_directive = UpdateConsts.UNDEFINED;
		_message   = null;
	}
	/**
	 * type is the directive; values under 100 open a step and the matching close is the same value
	 * plus 100.
	 */
	LogInfo (int type, String message){
		_directive = type;
		_message   = message;		
	}
	
	public int getDirective () {
		return _directive;
	}
	public void setDirective (int d) {
		_directive = d;
	}
	
	public String getMessage () {
		return _message;
	}
	public void setMessage (String msg) {
		_message = msg;
	}
}
