package com.ibm.lwp.dbupdate;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.LogRecord;

/**
 * TraceHandler is the main class that tests whether the states of the Log Info (LI) objects read from the update file match the state of the executor.   
 *
 */
public class TraceHandler extends FileHandler {

	public TraceHandler() throws IOException {
		super();
	}

	public TraceHandler(String path) throws IOException {

		super(path);
	}
	private State state;
	{
		state = State.getInstance();
	}
	
	/* (non-Javadoc)
	 * @see java.util.logging.Handler#publish(java.util.logging.LogRecord)
	 */
	public synchronized void publish(LogRecord record) {

		Object[] parms = record.getParameters();
			// Only a LogInfo in the first parameter drives the state stack. Other records are
			// published unchanged.
			if (parms != null && parms[0] instanceof LogInfo) {

				LogInfo li = (LogInfo) parms[0];
				record.setMessage("current state=" + state.currentState() + " li.getDirective=" + li.getDirective());
				int dir = li.getDirective();
				// Directives outside 0..MAX_END_DIRECTIVE are reported, but neither push nor pop
				// the stack.
				if (dir < 0 || dir > UpdateConsts.MAX_END_DIRECTIVE) {
					System.out.println("INVALID NEW STATE:" + State.toString(dir));
				}
				else if (dir < UpdateConsts.MAX_BEGIN_DIRECTIVE) {
					// a begin directive opens a new state
					state.pushState(dir);

				} else {
					// an end directive must close the matching begin state
					int nd = state.popState();
					// A begin and its matching end differ by exactly 100, for example BEGIN_TASK
					// 10 and END_TASK 110. A mismatch is only reported in the message, and the
					// popped state is not restored.
					if ((dir - nd) != 100) {
						record.setMessage("BAD STATE TRANSITION.  Old=" + nd + ", new=" + dir);
					}
					else {
						record.setMessage("valid state transition Old=" + nd + ", new=" + dir);
					}
					
				}
				
			}

		// The record is published even after a bad transition, carrying the rewritten message.
		super.publish(record);

	}

}
