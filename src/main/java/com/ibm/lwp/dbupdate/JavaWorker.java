package com.ibm.lwp.dbupdate;

import com.ibm.lwp.dbupdate.persist.DbConnection;

/**
 * Wraps a custom worker, bracketing its work with directives 30 and 130 so handlers can pair start
 * and end.
 */
final class JavaWorker extends Worker{
	private Worker	_customWorker;
	private String  _className;

	JavaWorker (Worker customWorker, String className) {
		_customWorker  = customWorker;
		_className     = className;		
	}
	
	public void init() throws DbUpdateException {
		_customWorker.init();
	}	
	
	public void preInvoke () throws DbUpdateException{
		_logger.finest("JavaWorker.preInvoke");
		// 30 opens the step; postInvoke sends 130, which is 30 + 100 as LogHandler expects.
		getLogInfo().setDirective(30);
		getLogInfo().setMessage(_className);
		_logger.log(UpdateConsts.SCRIPT_LOG_LEVEL, null, getLogInfo());
		_customWorker.preInvoke();
	}
	public boolean execute() throws DbUpdateException {
		boolean ok;
		_logger.finest("JavaWorker.execute");
		ok = _customWorker.execute();
		return ok;
	}
	public void postInvoke () throws DbUpdateException{
		_customWorker.postInvoke();
		getLogInfo().setDirective(130);
		getLogInfo().setMessage(_className);
		_logger.log(UpdateConsts.SCRIPT_LOG_LEVEL, null, getLogInfo());
		
	}
	
	public DbConnection getConnection(){
		return _customWorker.getConnection();
	}
	
}
