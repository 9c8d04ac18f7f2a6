/*
 * Runs one update task against the target database. Precondition workers, when present, decide
 * whether the true-action or false-action workers run, then the component version may be advanced
 * and the main connection committed. TaskFactory fills in the worker lists, versions, name and
 * default action before execute is called. Each phase is bracketed by begin and end directives
 * written through logDirective, and a DbUpdateException from any phase rolls back the main
 * connection and is rethrown.
 */
package com.ibm.lwp.dbupdate;

import com.ibm.lwp.dbupdate.persist.DbConnection;
import com.ibm.lwp.dbupdate.persist.DbConnectionFactory;
import com.ibm.lwp.dbupdate.util.LogHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Task {
    /**
     * Chooses which branch runs in script mode; _defaultAction starts as FALSE_ACTION.
     */
    public static final int TRUE_ACTION = 1;
    public static final int FALSE_ACTION = 2;
    
	private Logger _logger = LogHelper.getLogger(getClass());
	/**
	 * Reused by every logDirective call, which overwrites its directive and message before
	 * logging.
	 */
	private LogInfo _logInfo = new LogInfo();
	private ArrayList _preconditions = new ArrayList();
	private ArrayList _falseActions = new ArrayList();
	private ArrayList _trueActions = new ArrayList();
	private boolean _foePrecondition = true;
	private boolean _foeTrueActions = true;
	private boolean _foeFalseActions = true;
	private String _name = null;
	/**
	 * Version the component must be at for this task; when set, execute writes a new version after
	 * the actions.
	 */
	private Integer _version;
	/**
	 * Explicit version to write after the task; when null, execute writes _version plus one.
	 */
	private Integer _nextVersion;
	private int _defaultAction = FALSE_ACTION;
	
	boolean execute(TargetDbInfo targetDbInfo, DbConnection mainConn) throws DbUpdateException {
		_logger.fine("");
		_logger.fine("task execution started");
		logDirective(UpdateConsts.BEGIN_TASK, _name);

		// Starts true, so a task without preconditions runs its true actions and returns true.
		boolean precondition = true;
		try {
			//run precondition actions, save results
			if(_preconditions.size() > 0) {
				logDirective(UpdateConsts.BEGIN_ACTION_PREC, null);
				_logger.fine("  Executing preconditions");
				precondition = executeWork(getPreconditions());
				_logger.fine("  Completed precondiditions");
				logDirective(UpdateConsts.END_ACTION_PREC, null);
			}
	
			//if preconditions are true, execute true-actions
			List workers = getTrueActions();
			if(workers.size() > 0) {
				// Outside script mode only a true precondition result runs these; in script mode a
				// default of TRUE_ACTION also runs them whatever the preconditions returned.
				if( precondition || (UpdateMgr.isScriptMode() && (_defaultAction == TRUE_ACTION)) ) {
					_logger.fine("  Executing TRUE workers");
					logDirective(UpdateConsts.BEGIN_ACTION_TRUE, null);
					executeWork(workers);
					_logger.fine("  Completed TRUE workers");
					logDirective(UpdateConsts.END_ACTION_TRUE, null);				
				}
			}
	
			//if preconditions are false, execute false-actions
			workers = getFalseActions();
			// False actions run only when the task has at least one precondition. In script mode
			// with FALSE_ACTION they run whatever the preconditions returned, so a true result
			// then runs both the true actions above and these.
			if(workers.size() > 0 && _preconditions.size() > 0) {
				if( !precondition && !UpdateMgr.isScriptMode() ||
					 UpdateMgr.isScriptMode() && (_defaultAction == FALSE_ACTION))
				{
					_logger.fine("  Executing FALSE workers");
					logDirective(UpdateConsts.BEGIN_ACTION_FALSE, null);
					executeWork(workers);
					_logger.fine("  Completed FALSE workers");
					logDirective(UpdateConsts.END_ACTION_FALSE, null);					
				}
			}
			//update version in table
			Integer taskVersion = getVersion();

			if(taskVersion != null) {
				Integer nextVersion = getNextVersion();
				// Example: version 3 with no nextVersion writes 4; version 3 with nextVersion 7
				// writes 7.
				int curVersion = (null == nextVersion)?(taskVersion.intValue() + 1):(nextVersion.intValue());
				_logger.fine("  Updating Database version to "+(curVersion));
				VersionHelper.setComponentVersion(targetDbInfo, mainConn, curVersion);
			} 
	
			_logger.fine("  Commiting work");
			// Reached only when no phase threw, so the version change is committed only after
			// every phase completed.
			mainConn.commitFinal();
		} catch(DbUpdateException e) {
			// Undoes uncommitted work on the main connection before rethrowing; END_TASK is then
			// not logged.
			mainConn.rollbackFinal();
			throw e;
		}
		_logger.fine("task execution completed");
		_logger.fine("");
		logDirective(UpdateConsts.END_TASK, _name);
		return precondition;
	}

	/**
	 * Executes the given workers in order, stopping after the first one that
	 * returns false, and returns the result of the last executed worker.
	 */
	private boolean executeWork(List workers) throws DbUpdateException {
		Iterator i = workers.iterator();
		boolean success = true;
		// Set anew for each worker in the list.
		boolean isSqlWorker = false;
		
		while( success && i.hasNext() ) {
			Worker worker = (Worker) i.next();

			isSqlWorker = worker instanceof SqlWorker;
			_logger.finest("  woker is a SqlWoker: " + isSqlWorker);

			try {
				_logger.finer("  woker.init"); worker.init();
				_logger.finer("  woker.preInvoke"); worker.preInvoke();
				// If init or preInvoke throws, success keeps its earlier value of true, so a
				// worker that fails with failOnError off still counts as a success.
				_logger.finer("  woker.execute"); success = worker.execute();
				_logger.finer("  worker.postInvoke"); worker.postInvoke();
				// Each worker commits its own connection once postInvoke returns.
				_logger.finer("  committing work"); worker.getConnection().commit();
			} catch ( Exception e ) {
        if (null == worker || worker.getFailOnError()) {
            worker.getConnection().rollbackFinal();
            throw new DbUpdateException(UpdateResources.getString("err.worker.failed", worker.toString()), e);
        } else {
            /*
             * - If an exception occurs and failOnError is false log the failure,
             * commit and continue with the next worker.
             */
            _logger.log(Level.INFO, "info.continuing.after.failure", e);
            worker.getConnection().commitFinal();
        }
			} finally {
				// Runs even when the exception is rethrown; SqlWorker connections, and every
				// connection in embedded mode, stay open.
				if ( ! isSqlWorker && ! DbConnectionFactory.isEmbedded() ) {
					_logger.fine("  closing connection for non SqlWorker");
					worker.getConnection().closeFinal();
				}
			} 
		}
		return success;
	}

	List getFalseActions() { return _falseActions; }
	void addFalseAction(Worker worker) { _falseActions.add(worker); }
	void setFalseActions(ArrayList l) { _falseActions = l; }


	List getTrueActions() { return _trueActions; }
	void addTrueAction(Worker worker) { _trueActions.add(worker); }
	void setTrueActions(ArrayList l) { _trueActions = l; }

	ArrayList getPreconditions() { return _preconditions; }
	/**
	 * Accepts any Object, but executeWork casts each entry to Worker, so anything else fails with
	 * ClassCastException when the preconditions run.
	 */
	void addPrecondition(Object worker) { _preconditions.add(worker); }
	void setPreconditions(ArrayList l) { _preconditions = l; }

	public Integer getVersion() { return _version; }
	public void setVersion(Integer version) { _version = version; }

	public boolean isFoeFalseActions() { return _foeFalseActions; }
	public void setFoeFalseActions(boolean foeFalseActions) { _foeFalseActions = foeFalseActions; }

	public boolean isFoePrecondition() { return _foePrecondition; }
	public void setFoePrecondition(boolean foePrecondition) { _foePrecondition = foePrecondition; }

	public boolean isFoeTrueActions() { return _foeTrueActions; }
	public void setFoeTrueActions(boolean foeTrueActions) { _foeTrueActions = foeTrueActions; }

	public String getName() { return _name; }
	public void setName(String name) { _name = name; }
	
	public Integer getNextVersion() { return _nextVersion; }
	public void setNextVersion(Integer version) { _nextVersion = version; }

    private void logDirective(int directive, String message) {
        _logInfo.setDirective(directive);
        _logInfo.setMessage(message);
        // The LogInfo travels as the record parameter so script handlers can read the directive;
        // the message is null for the action brackets.
        _logger.log(UpdateConsts.SCRIPT_LOG_LEVEL, message, _logInfo);
    }

    public void setDefaultAction(int action) {
        _defaultAction = action;
    }
}
