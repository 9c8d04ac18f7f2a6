package com.ibm.lwp.dbupdate;

import com.ibm.lwp.dbupdate.persist.DbConnection;
import com.ibm.lwp.dbupdate.persist.DbConnectionFactory;
import com.ibm.lwp.dbupdate.persist.DbType;
import com.ibm.lwp.dbupdate.util.LogHelper;

import java.io.File;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Processor {

	private static Logger _logger = LogHelper.getLogger(UpdateMgr.class);
	private TaskFactory _taskFactory = TaskFactory.getInstance();
	private Hashtable _properties = new Hashtable();
	private TargetDbInfo _dbInfo = null;

	// state information for script generation
	private LogInfo _logInfo = new LogInfo();
	
	private DomHelper _domHelper = new DomHelper();
	
	private static DbType _dbType = DbType.UNKNOWN;

	private final int FIRST_COMPONENT = 1;

	private static final String SQL_USE = "USE ";
	private static final String TOKEN_DELIMITER = ";";
	

	public Processor( TargetDbInfo dbInfo, Hashtable properties ) 
	{
		_dbInfo = dbInfo;
		_properties = properties;
	}

	/**
	 * Parses the file and runs every <dbupdate> element in document order. SCHEMA defaults to an
	 * empty string so later lookups of it find a key even when no schema was supplied.
	 */
	public void process( String inputFile ) throws Exception 
	{
		if (!_properties.containsKey("SCHEMA")) {
			_properties.put("SCHEMA","");
		}

		// get dom document representation of the file
		File xmlFile = new File( inputFile );
		String absolutePath = xmlFile.getAbsolutePath();
		// The DOM helper is given a "file:" URL built from the absolute path, not the plain path.
		String xmlLoc = "file:" + absolutePath;
		_logger.log(Level.INFO, "info.processing.file", absolutePath);


		// if in script mode, pass the DB type to the ScriptFormatter
		//   so that we can eventually generate a comment block header in 
		//   the generated script.
		if (UpdateMgr.isScriptMode()) {
			_logger.log(Level.INFO,"info.script.mode");
			_logger.log(Level.INFO,"info.no.updates.applied");
			
			// only generate the script header block if this is the first component
			if (UpdateMgr.getInstance().getCompNumber() == FIRST_COMPONENT) {
				_logInfo.setDirective(UpdateConsts.HEADER);
				_logger.log(UpdateConsts.SCRIPT_LOG_LEVEL, null, _logInfo);		
			
				// get type of db, dbName parms
				String dbType = getDbTypeAsString(xmlLoc);
				if ("sqlserver".equalsIgnoreCase(dbType)) {
					String dbName = _dbInfo.getDBName();
					System.out.println("test results.  DBTYPE  " + dbType + " DBNAME " + dbName);
					
					// SQL_USE_DB is above MAX_END_DIRECTIVE, so ScriptHandler neither pushes nor
					// pops state for it.
					_logInfo.setDirective(UpdateConsts.SQL_USE_DB);
					_logInfo.setMessage(SQL_USE + " " + dbName );
					_logger.log(UpdateConsts.SCRIPT_LOG_LEVEL, null, _logInfo);		
				}
			}
		}
		
		// BEGIN_UPDATE is pushed by ScriptHandler and popped by the END_UPDATE record written
		// after the loop; the two must stay paired.
		_logInfo.setDirective(UpdateConsts.BEGIN_UPDATE);
		_logInfo.setMessage("processing '" + absolutePath + "'");
		_logger.log(UpdateConsts.SCRIPT_LOG_LEVEL, null, _logInfo); 
		

		NodeList docNodeList = _domHelper.getDocumentNodes(xmlLoc);
		Node node = null;
		
		// process <dbupdate> element(s)
		for (int i = 0; i < docNodeList.getLength(); i++) {

			node = docNodeList.item(i);

			if (node == null 
				|| node.getNodeType() != Node.ELEMENT_NODE
				|| !node.getNodeName().equalsIgnoreCase("dbupdate")) {
				continue;
			}

			processDbUpdate( node );
		}

		_logger.log(Level.INFO, "info.processing.completed");
		_logInfo.setDirective(UpdateConsts.END_UPDATE);
		_logInfo.setMessage("processed '" + absolutePath + "'");
		_logger.log(UpdateConsts.SCRIPT_LOG_LEVEL, null, _logInfo); 

		// we had better delete the log.lck file
		deleteLckLog();

	}

	/**
	 * Handles one <dbupdate> element. Children run in document order, so <connectinfo> must come
	 * before the <task> elements that need its settings. Any exception is logged and swallowed, so
	 * process() goes on to the next element. The connection is always rolled back and closed on
	 * exit, so only work already committed by tasks is kept.
	 */
	private Node processDbUpdate(Node dbupdateElem) throws DbUpdateException
	{
		NodeList dbUpdateNodeList = null;
		Node node = null;
		String dbupdateAttr = null;
		int i = 0;
		int nodeType = 0;
		String nodeName = null;
		TargetDbInfo dbInfo = _dbInfo;
		DbConnection dbConnection = null;
		Task task = null;
		
		// get component attribute
		dbupdateAttr = DomHelper.getAttribute(dbupdateElem, "component");
		// The shared TargetDbInfo is mutated in place; values from an earlier <dbupdate> carry
		// over unless overwritten.
		dbInfo.setComponent(dbupdateAttr);
		
		// get all child nodes of <dbupdate>
		dbUpdateNodeList = dbupdateElem.getChildNodes();

		try {
			while (i < dbUpdateNodeList.getLength())
			{
				node = dbUpdateNodeList.item(i++);
				nodeType = node.getNodeType();

				// only process elements
				if (nodeType != Node.ELEMENT_NODE) {
					continue;
				}
				// else process element
				nodeName = node.getNodeName();

				if (nodeName.equalsIgnoreCase("dbinfo")) {
					// get <dbinfo/>
					_domHelper.parseDbInfo(dbInfo, node);
				}
				else if (nodeName.equalsIgnoreCase("versioninfo")) {
					// get <versioninfo/>
					_domHelper.parseVersionInfo(dbInfo, node);
				}
				else if (nodeName.equalsIgnoreCase("connectinfo")) {
					// get <connectinfo/>
					_domHelper.parseConnectInfo(dbInfo, node, _properties);
					// Each <connectinfo> closes any current connection and opens a new one.
					dbConnection = connect( dbConnection, dbInfo);
					verifyDbInfo(dbConnection, dbInfo);

				}
				else if (nodeName.equalsIgnoreCase("task")) {
					// get one or more <task> elements 
					if (dbConnection == null) {
						dbConnection = connect( dbConnection, dbInfo);
						verifyDbInfo(dbConnection, dbInfo);
					}
					task = _taskFactory.createTask(node, dbConnection, _properties, dbInfo);

					// A null task is skipped silently.
					if (task != null) {
						_logger.log(Level.INFO, "info.executing.task", task.getName());
						task.execute(dbInfo, dbConnection);
					}

				}
				else {
					_logger.log(Level.SEVERE, "unrecognized node " + node.getNodeName());
				}
			}
		}
		catch (Exception e) {
			String taskName;
			if (task != null) {
				taskName = task.getName();
			} else {
				taskName = "(task name not set)";
			}
			LogRecord logRecord = LogHelper.createLogRecord(_logger, Level.SEVERE, "err.processing.halted.failed.task", taskName, e);
			_logger.log(logRecord);
			
			StringBuffer sb = new StringBuffer();
			sb.append("Dump of suspect XML:\n");
			// node is the child being handled when the failure occurred, so the dump shows that
			// element.
			DomHelper.dumpNode(node, 0, sb);
			_logger.fine( sb.toString() );
		}
		finally {
			// close any open resources
			if (dbConnection != null) {
				dbConnection.rollbackFinal();
				dbConnection.closeFinal();
				dbConnection = null;
				_logger.info("info.db.closed");
			}
		}

		return node;
	}
	
	/**
	 * Closes any existing connection before opening a new one. The factory is re-initialised only
	 * when a URL is set; otherwise its earlier settings are reused.
	 */
	private DbConnection connect(DbConnection dbConnection, TargetDbInfo dbInfo) throws DbUpdateException 
	{
		if (dbConnection != null) {
			dbConnection.closeFinal();
			dbConnection = null;
		}

		if (dbConnection == null) {
			if (dbInfo.getUrl() != null) {
				// driver, url, userid and pwd must all be supplied
				DbConnectionFactory.init(dbInfo.getJdbcDriver(), dbInfo.getUrl(), dbInfo.getUserid(), dbInfo.getPassword());
			}
			dbConnection = DbConnectionFactory.getConnection(); 
		}

		return dbConnection;
	}
	

	/**
	 * Logs target versus JDBC-reported vendor and versions. A vendor mismatch only warns, while a
	 * component version below the required minimum throws. SQLExceptions are logged, not thrown,
	 * and properties are still initialised. The return value is always false.
	 */
	private boolean verifyDbInfo(DbConnection dbConnection, TargetDbInfo dbInfo) throws DbUpdateException 
	{
		boolean verified = false;
		try {
			DatabaseMetaData dmd = dbConnection.getMetaData();

			String jdbcVersion = dmd.getDatabaseProductVersion();
			String jdbcDbName = dmd.getDatabaseProductName();
			String dbName = dbInfo.getDbVendor().toString();
			int majorVersion = dbInfo.getDbMajorVersion();
			int minorVersion = dbInfo.getDbMinorVersion();
			
			DbType vendor = DbType.get(jdbcDbName);

			_logger.log(Level.INFO, "info.db.target.vendor", dbName);
			// -1 means the version was not given in the XML.
			if (majorVersion != -1) {
				String majVersion = Integer.toString(majorVersion);
				_logger.log(Level.INFO, "info.db.target.major.version", majVersion);
			}
			if (minorVersion != -1) {
				String minVersion = Integer.toString(minorVersion);
				_logger.log(Level.INFO, "info.db.target.minor.version", minVersion);
			}
			_logger.log(Level.INFO, "info.db.jdbc.name", jdbcDbName);
			_logger.log(Level.INFO, "info.db.jdbc.version", jdbcVersion);

			if (vendor != dbConnection.getDbType()) {
			  _logger.log(Level.WARNING, "info.db.type.mismatch");
			}

			// The check runs only when a minimum component version was given; with -1 it is
			// skipped.
			if (dbInfo.getMinComponentVersion() > -1) {
				int minCompVersion = dbInfo.getMinComponentVersion();
				int compVersion = VersionHelper.getComponentVersion(dbInfo, dbConnection);
				if (compVersion < minCompVersion) {
					throw new DbUpdateException("err.version.mismatch" + compVersion);
				}
			}
		}
		catch (SQLException e) {
			_logger.log(Level.SEVERE, "err.verifying.db.type", e);
		}
		
		// set other properties not available from properties file
		initializeProperties(dbConnection);
		
		return verified;
	}

	
	/**
	 * Initializes other properties not available from the
	 * properties file or on the command line.  	
	 */
	private void initializeProperties(DbConnection dbConnection ) {
		String val;
		DbType dbtype;
		
		// driver
		if ( (val = _dbInfo.getJdbcDriver()) != null ) {
			_properties.put("DRIVER", val);
		}
		// url
		if ( (val = _dbInfo.getUrl()) != null) {
			_properties.put("URL", val);
		}
		// userid
		if ( (val = _dbInfo.getUserid()) != null) {
			_properties.put("USERID", val);
		}
		// dbtype
		if ( (dbtype = dbConnection.getDbType()) != null) {
			_properties.put("DBTYPE", dbtype.toString());
			// Static, so the most recent connection's type is what getDbType() returns for the
			// whole JVM.
			_dbType = dbtype;
		}
		// version_table
		if ( (val = _dbInfo.getVersionTableName()) != null) {
			_properties.put("VERSION_TABLE", val);
		}
		// version_column
		if ( (val = _dbInfo.getVersionColumnName()) != null) {
			_properties.put("VERSION_COLUMN", val);
		}
		// version_column_value
		int intval;
		if ((intval = _dbInfo.getMinComponentVersion()) != -1) {
			_properties.put( "MIN_COMPONENT_VERSION", String.valueOf(intval) );
		}
	}



	

	/** returns the dbType from the xml file. 
	  * 
	  */
	private String getDbTypeAsString(String inputFile) throws Exception 
	
	{
		NodeList docNodeList = null;
		Node node = null;		
		TargetDbInfo dbInfo = _dbInfo;
		String dbType = null;


		// get dom document representation of the file
		docNodeList = _domHelper.getDocumentNodes(inputFile);
		
		Node dbupdateElem =  null;
		Node nextNode = null;
		
		// process <dbupdate> element(s)
		for (int i = 0; i < docNodeList.getLength(); i++) {

			node = docNodeList.item(i);

			if (node == null 
				|| node.getNodeType() != Node.ELEMENT_NODE
				|| !node.getNodeName().equalsIgnoreCase("dbupdate")) {
				continue;
			}

			dbupdateElem = node;

			String dbupdateAttr = null;
			int j = 0;
			int nodeType = 0;
			String nodeName = null;
			
			
			// get component attribute
			dbupdateAttr = DomHelper.getAttribute(dbupdateElem, "component");
			dbInfo.setComponent(dbupdateAttr);
		
			// get all child nodes of <dbupdate>
			NodeList dbUpdateNodeList = dbupdateElem.getChildNodes();

			try {
				while (j < dbUpdateNodeList.getLength())
				{
					nextNode = dbUpdateNodeList.item(j++);
					nodeType = nextNode.getNodeType();

					// only process elements
					if (nodeType != Node.ELEMENT_NODE) {
						continue;
					}
					// else process element
					nodeName = nextNode.getNodeName();

					if (nodeName.equalsIgnoreCase("dbinfo")) {
						// get <dbinfo/>
						_domHelper.parseDbInfo(dbInfo, nextNode);
						dbType =  dbInfo.getDbVendor().toString();
					}

				}  // end while j
			}
			catch (Exception e) {
				StringBuffer sb = new StringBuffer();
				sb.append("Dump of suspect XML:\n");
				DomHelper.dumpNode(nextNode, 0, sb);
				_logger.fine( sb.toString() );
	
			} 

		}  // end for i

		return  dbType;
	}	
	
	/** Schedules the .lck file of the log, and in script mode the .lck
	  *  file of the generated script, for deletion when the JVM terminates.
	  */
	private void deleteLckLog()
	{
		String fileName = new File(UpdateMgr.getInstance().getLogName()).getAbsolutePath();
		String lckFileName = fileName + ".lck";
		File lckFile  = null;

		lckFile = new File(lckFileName);
		if (lckFile.exists()) {
			lckFile.deleteOnExit();
		}

		// delete the lock file of the generated script if in script mode
		if (UpdateMgr.isScriptMode()) {
			
		  fileName = new File(UpdateMgr.getInstance().getScriptFilePath()).getAbsolutePath();
		  lckFileName = fileName + ".lck";	
			
		  lckFile = new File(lckFileName);
		  if (lckFile.exists()) {
			lckFile.deleteOnExit();
		  }
		}
		
	}	
	
	/**
	 * Stays UNKNOWN until initializeProperties has run for a connection.
	 */
	public static DbType getDbType() {
		return _dbType;
	}
	
	

}
