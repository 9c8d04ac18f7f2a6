package com.ibm.lwp.dbupdate;

import com.ibm.lwp.dbupdate.persist.DbConnection;

/**
 * Wraps a custom worker, bracketing its work with the directives BEGIN_JAVACLASS and END_JAVACLASS
 * so handlers can pair start and end.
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
		// BEGIN_JAVACLASS opens the step; postInvoke sends END_JAVACLASS, 100 more, as LogHandler
		// expects.
		getLogInfo().setDirective(UpdateConsts.BEGIN_JAVACLASS);
		getLogInfo().setMessage(_className);
		_logger.log(UpdateConsts.SCRIPT_LOG_LEVEL, null, getLogInfo());
		_customWorker.preInvoke();
	}
	public boolean execute() throws DbUpdateException {
		_logger.finest("JavaWorker.execute");
		return _customWorker.execute();
	}
	public void postInvoke () throws DbUpdateException{
		_customWorker.postInvoke();
		getLogInfo().setDirective(UpdateConsts.END_JAVACLASS);
		getLogInfo().setMessage(_className);
		_logger.log(UpdateConsts.SCRIPT_LOG_LEVEL, null, getLogInfo());
		
	}
	
	public DbConnection getConnection(){
		return _customWorker.getConnection();
	}
	
}
