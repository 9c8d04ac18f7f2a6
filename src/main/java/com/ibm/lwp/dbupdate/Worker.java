package com.ibm.lwp.dbupdate;

import com.ibm.lwp.dbupdate.persist.DbConnection;
import com.ibm.lwp.dbupdate.persist.DbType;
import com.ibm.lwp.dbupdate.util.LogHelper;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.logging.Logger;

/**
 * Worker is the base class for all worker objects.  Anything that wants to be
 * invoked by the engine needs to extend this class
 *
 */
public abstract class Worker {
	/**
	 * Each instance logs under the logger of its concrete subclass.
	 */
	protected Logger _logger = null;
	private Hashtable _staticProps;  // static properties for all DDL steps
	private HashMap _localProps;     // properties specific to this DDL step
	private DbConnection _conn;      
    /**
     * Workers fail on error by default, and WorkerFactory may override this from the failOnError
     * attribute.
     */
    private boolean _failOnError = true;    // step options
    private LogInfo _logInfo = new LogInfo();

	
	/**
	 * The default constructor
	 */
	protected Worker() {
		_logger = LogHelper.getLogger(getClass());
		_localProps = new HashMap(3); // collection of local variables (name,value)
	}

	/**
	 * A constructor that includes static properties as a parameter.  The
	 * hashtable should contain name,value pairs of Strings which the 
	 * instance uses to manage globals for its execution
	 * @param staticProps
	 * @param conn
	 */
	protected Worker(Hashtable staticProps, DbConnection conn) {
		// this() must run first so that the logger and the local property map exist before the
		// fields are assigned.
		this();
		_staticProps = staticProps;
		_conn = conn;
	}

	/**
	 * init() is called once by the engine when the instance is created.  This
	 * means that the implementor should do all of the instance checks at this
	 * time so that the error messaging is clearly tied to its failure.
	 * @throws DbUpdateException
	 */
	public void init() throws DbUpdateException {

	}

	/**
	 * preInvoke() is called once by the engine for the instance prior to
	 * invoking the execute().  The error will be delivered with a message
	 * indicating the step that failed.  Test for instance specific requirements
	 * here. 
	 * @throws DbUpdateException
	 */
	public void preInvoke() throws DbUpdateException {

	}

	/**
	 * execute() does all of the work that the instance was designed for.  It 
	 * needs to return a boolean indicating whether the step should be continued.
	 * @return
	 * @throws DbUpdateException
	 */
	public abstract boolean execute() throws DbUpdateException;

	/**
	 * postInvoke() undoes any instance level setup that happened in the 
	 * preInvoke()
	 * @throws DbUpdateException
	 */
	public void postInvoke() throws DbUpdateException {

	}

	/**
	 * Get the DB connection for the instance
	 * @return
	 */
	public DbConnection getConnection() {
		return _conn;
	}


	/**
	 * Set the static properties for the instance
	 * @param staticProps
	 */
	void setStaticProps(Hashtable staticProps) {
		_staticProps = staticProps;
	}
	
	/**
	 * Adds local properties to the instance
	 * @param key
	 * @param value
	 */
	public void addProperty(Object key, Object value) {
		_localProps.put(key, value);
	}
	
	/**
	 * Get the DBType static property.  This convenience method reads
	 * "DBTYPE" from the static properties for you.
	 * @return
	 */
	public DbType getDBType() {
		// The static properties hold the type's name; without a "DBTYPE" this returns UNKNOWN. If
		// the worker was built without static properties, it throws NullPointerException instead.
		return DbType.get((String) _staticProps.get("DBTYPE"));
	}
	
	/**
	 * Get the schema which is to be prefixed to all objects
	 * 
	 */
	
	public String getSchema()
	{
		return (String)_staticProps.get("SCHEMA");
		
	}
	/**
	 * Get a property for the Worker
	 * @param key
	 * @return
	 */
	public Object getProperty(Object key) {
		return _localProps.get(key);
	} 
	
	public HashMap getLocalProps()
	{
		// The live map is returned, so callers who change it change this worker's properties.
		return _localProps;
	}

	/**
	 * Sets the DbConnection for the WOrker
	 * @param conn
	 */
	void setConnection(DbConnection conn) {
		_conn = conn;
	}

	/**
	 * Determines whether the step's execution should continue if any Exceptions
	 * are thrown.  Defaults to true.
	 * @param failOnError
	 */
	void setFailOnError(boolean failOnError) {
		_failOnError = failOnError;
	}
	
	/**
	 * Gets the failOnError setting
	 * @return
	 */
	boolean getFailOnError() {
		return _failOnError;
	}

	/**
	 * Gets the LogInfo employed by the Worker
	 * @return
	 */
	public LogInfo getLogInfo() {
		return _logInfo;
	}

	/**
	 * Sets the LogInfo for the Worker
	 * @param info
	 */
	public void setLogInfo(LogInfo info) {
		_logInfo = info;
	}
}
