package com.ibm.lwp.dbupdate;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class LogHandler extends Handler{
	private State	state	= new State();

	static {
		System.out.println("HI");		
	}
	public LogHandler () {

	}
	public synchronized void publish (LogRecord record) {
		Object[] params = record.getParameters();	
		if ((null !=params) && (params[0] instanceof LogInfo)){
			LogInfo li = (LogInfo) params[0];
			System.out.println("current state=" + state.currentState() + " li.getDirective=" + li.getDirective());
			int newState = li.getDirective();
			// Directives below MAX_BEGIN_DIRECTIVE open a step; those up to MAX_END_DIRECTIVE close
			// one and must equal the popped opener plus 100.
			if(newState >= UpdateConsts.MIN_BEGIN_DIRECTIVE && newState <= UpdateConsts.MAX_END_DIRECTIVE){
				if(newState < UpdateConsts.MAX_BEGIN_DIRECTIVE){
					state.pushState(newState);
				}
				else{
					// closing directive: validate it against the matching opening one
					int curState = state.popState();
					if((newState - curState) == 100)
						System.out.println("valid state transition Old=" + curState + ", new=" + newState);
					else
						System.out.println("BAD STATE TRANSITION.  Old=" + curState + ", new=" + newState);
			
				}
			}
		}
	}
	public void flush() {
		
	}
	public void close() throws SecurityException {
		
	}
}
