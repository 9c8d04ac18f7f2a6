/*
 * Runs a dbupdate XML file against a database while exercising custom log handlers and formatting.
 * main takes the file name, user id and password, attaches a console handler and an INFO-only file
 * handler, both using MyFormatter, to the class logger, writes sample records, then calls process.
 * process validates the file against the bundled dbupdate.xsd and passes the dbupdate element to
 * processDbUpdate. processDbUpdate walks its children in order: dbinfo, versioninfo and
 * connectinfo fill the shared TargetDbInfo and property table, and each task element is built by
 * TaskFactory and run on the one shared connection. The first failure stops the walk, and the
 * connection is closed at the end.
 */
package com.ibm.lwp.dbupdate;

import com.ibm.lwp.dbupdate.persist.DbConnection;
import com.ibm.lwp.dbupdate.persist.DbConnectionFactory;
import com.ibm.lwp.dbupdate.persist.DbType;
import com.ibm.lwp.dbupdate.util.LogHelper;

import java.io.File;
import java.io.IOException;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

public class TestLogger implements ErrorHandler {
    // Payload passed as a log record parameter; MyFormatter renders it specially
    private class LogInfo {
        int i = 5;
        String msg;
        public LogInfo(String s) {
            msg = s;
        }
        public String getMsg() {
            // MyFormatter shows this form, so a LogInfo built from "JAY" prints as "for you: JAY";
            // toString gives the bare message to formatters that substitute it into a placeholder.
            return "for you: " +msg;
        }
        public String toString() {
            return msg;
        }
    }
    
    private class MyFormatter extends Formatter {
        /**
         * A record whose first parameter is a LogInfo prints the timestamp, a newline and the
         * special line, ignoring level and message text; any other record prints the timestamp,
         * the level name and the message after formatMessage fills in its parameters.
         */
        public String format(LogRecord lr) {
            Object[] o = lr.getParameters();
            if (o != null && o[0] instanceof LogInfo) {
                LogInfo p = (LogInfo)o[0];
                return df.format(new Date(lr.getMillis())) +"\n"+ "--> Special Log Msg: " +p.getMsg() +"\n\n";
            }
            return df.format(new Date(lr.getMillis())) +lr.getLevel().getName() + ": " + formatMessage(lr) +"\n";
        }
    }
    
    private class ScriptLogger extends FileHandler {
        public synchronized void publish(LogRecord record) { 
           super.publish(record);
        }
        
        public ScriptLogger(String s) throws IOException, SecurityException {
            super(s);
        } 
        // only INFO records are written
        public boolean isLoggable(LogRecord record) {
            // Compares with Level.INFO exactly, so WARNING and SEVERE records are dropped too,
            // whatever level is set on the handler itself.
            if (record.getLevel() == Level.INFO) return true;
            else return false;
        }        
    }

    
	/**
	 * Logger obtained for UpdateMgr's class rather than this one; main attaches its handlers to
	 * it.
	 */
	private static Logger _logger = LogHelper.getLogger(UpdateMgr.class); 	
	private TaskFactory _taskFactory = TaskFactory.getInstance();
	/**
	 * Passed to TaskFactory for every task and its workers; the parse methods add connection, type
	 * and version entries as they go.
	 */
	private Hashtable _properties = new Hashtable();
	/**
	 * Opened lazily by verifyConnection, cleared by parseConnectInfo and closed at the end of
	 * processDbUpdate.
	 */
	private DbConnection _connection = null;
	private TargetDbInfo _dbInfo = null;
	
    /**
     * Timestamp prefix for every record MyFormatter writes, ending in a space before the level.
     */
    static DateFormat df = new SimpleDateFormat("[MM/dd/yy HH:mm:ss.SSS z] ");



	/**
	 * Creates a new TestLogger for the given targetDbInfo.
	 */
	public TestLogger(TargetDbInfo targetDbInfo, Hashtable properties) {
		super();
		// Both objects are kept as given; later parsing writes into them.
		_dbInfo     = targetDbInfo;
		_properties = properties;
	}

	/**
	 * executes the dbUpdate
	 * @param targetFilename
	 */
	protected void process(String targetFilename) {
		// Seeds driver, URL and user id first, so tasks can read them even when the file has no
		// connectinfo.
		initializeProperties();
		
		Document doc = null;
		
		try {
			String uri = "file:" + (new File(targetFilename)).getAbsolutePath();
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
   			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
   			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
   			factory.setValidating(true);
   			// Validation uses W3C XML Schema, with the schema read from dbupdate.xsd on the class
   			// path.
   			factory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaLanguage", "http://www.w3.org/2001/XMLSchema");
   			factory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaSource", 
   					getClass().getClassLoader().getResourceAsStream("com/ibm/lwp/dbupdate/dbupdate.xsd"));
   			DocumentBuilder builder = factory.newDocumentBuilder();
   			// The three handler methods below only log, so validation errors and warnings do not
   			// stop the parse by themselves.
   			builder.setErrorHandler(this); 
			doc =  builder.parse(uri);
			
			NodeList nl = doc.getChildNodes();
			_logger.finest("Element has " + nl.getLength() + " children");
			Node child;
			String rootName;
			
			for ( int i = 0; i < nl.getLength(); i++ ) {
				child = nl.item(i);
				if ( null == child ) continue;
				// Find the <dbupdate> element and process it
				// Other root elements exist, e.g., the DOCTYPE element, but we can ignore them based on the fact
				// they are not an "element" type.
				if ( child.getNodeType() == Node.ELEMENT_NODE ) {
					rootName = child.getNodeName();
					if ( rootName.equalsIgnoreCase("dbupdate") ) 
						processDbUpdate(child);
				}
			}
		} catch ( Exception e ) {
			// Exceptions from parsing or processing are logged here and not rethrown.
			_logger.log(Level.SEVERE, "err.processing.update", e);
		}
	}
	
	/**
	 * Processes a dbupdate node
	 * Node el The <code>dbupdate</code> node
	 * @return The node at which we stopped processing
	 */
	private Node processDbUpdate(Node el) throws DbUpdateException {
		TargetDbInfo targetDbInfo = _dbInfo;
		Node retnode = null;
		
		targetDbInfo.setComponent(DomHelper.getAttribute(el, "component"));

		NodeList children = el.getChildNodes();
		Node child;
		String nodeName;
		Task  task = null;
		try {
			// Children are handled in document order, so connectinfo must precede the tasks that
			// need its settings; a task met with no open connection connects with whatever is
			// already known.
			for ( int i = 0; i < children.getLength(); ) {
				// retnode is set before the child is handled, so after a failure it names the
				// element being processed; i advances in the same statement.
				child = children.item(i++);
				retnode = child;
				if ( child.getNodeType() == Node.ELEMENT_NODE ) {
					nodeName = child.getNodeName();
					if ( nodeName.equalsIgnoreCase("dbinfo")) {
						parseDbInfo(targetDbInfo, child);
					} else if ( nodeName.equalsIgnoreCase("versioninfo")) {
						parseVersionInfo(targetDbInfo, child);
					} else if ( nodeName.equalsIgnoreCase("connectinfo")) {
						parseConnectInfo(targetDbInfo, child);
						// Reconnects at once, since parseConnectInfo closed any earlier
						// connection, then checks the database type and the minimum component
						// version.
						verifyConnection(targetDbInfo);
						verifyDbInfo(targetDbInfo);
					} else if ( nodeName.equalsIgnoreCase("task")) {
						// make sure we have a connection and valid info
						if ( null == _connection ) {
                            verifyConnection(targetDbInfo);
                            verifyDbInfo(targetDbInfo);
                        }

						// Null means the task's version did not match and it was skipped; an
						// exception from a task leaves the loop and no later child is processed.
						task = _taskFactory.createTask(child, _connection, _properties, targetDbInfo);
						
						if ( task != null ) {
							_logger.fine("Executing task " + task.getName());
							task.execute(targetDbInfo, _connection);
						}
					} else {
						_logger.fine("unrecognized node " + child.getNodeName());
					}
				}
			}
		} catch ( Exception e ) {
			// Logs the failure and dumps the element where processing stopped; the exception is
			// not rethrown.
			_logger.log(Level.SEVERE, "err.processing.halted.failed.task", e);
			StringBuffer b = new StringBuffer();
			DomHelper.dumpNode(retnode, 0, b);
			_logger.log(Level.INFO, b.toString());
		} finally {
			try {					
				// Closed whether processing completed or halted.
				if ( null != _connection ) {
					_connection.close();
					_logger.info("info.db.closed");
				}
			} catch ( SQLException e ) {
				_logger.log(Level.SEVERE, "err.on.close", e);
			}
		}
		return retnode;
	}

	/**
	 * Test the main connection.
	 */
	private void verifyConnection(TargetDbInfo targetDbInfo) throws DbUpdateException {
		// Only the first call, or the first after parseConnectInfo cleared the connection, sets up
		// DbConnectionFactory with the current driver, URL and credentials and opens a new
		// connection.
		if ( null == _connection ) {
			DbConnectionFactory.init(targetDbInfo.getJdbcDriver(), targetDbInfo.getUrl(), targetDbInfo.getUserid(), 
					targetDbInfo.getPassword());
			_connection = DbConnectionFactory.getConnection(); 
		}
	}
	
	/**
		 * Given a target DB Type (e.g., ORACLE, DB2) verify that the currently
		 * connected DB maches.
		 * Log an appropriate message in either case. Must have a connection to 
		 * the DB.
		 */
		private boolean verifyDbInfo( TargetDbInfo targetDbInfo ) throws DbUpdateException {
			boolean retVal = false;
			DatabaseMetaData dmd;
			try {
			    String dbVersion;
				String vendorName;
				String jdbcDriverName;
				String targetMajorVersion;
				String targetMinorVersion;
				DbType dbType;
				dmd = _connection.getMetaData();
				// use this as the version because it is more 
				// descriptive.
				dbVersion = dmd.getDatabaseProductVersion();
				jdbcDriverName = dmd.getDatabaseProductName();
				vendorName = targetDbInfo.getDbVendor().toString();
				int majorVersion = targetDbInfo.getDbMajorVersion();
				int minorVersion = targetDbInfo.getDbMinorVersion();
				targetMajorVersion = Integer.toString(majorVersion);
				targetMinorVersion=Integer.toString(minorVersion);
				// Maps the product name reported by the driver to a DbType for comparison with the
				// connection's own type.
				dbType = DbType.get(jdbcDriverName);
				
				_logger.log(Level.INFO, "info.db.target.vendor", vendorName);
				_logger.log(Level.INFO, "info.db.target.major.version", targetMajorVersion);
				_logger.log(Level.INFO, "info.db.target.minor.version", targetMinorVersion);
				_logger.log(Level.INFO, "info.db.jdbc.name", jdbcDriverName);
				_logger.log(Level.INFO, "info.db.jdbc.version", dbVersion);
				
				// A mismatch only logs a warning, and processing continues.
				if ( dbType != _connection.getDbType() ) {
					_logger.warning("info.db.type.mismatch");
				}
				// Example: with minVersion 5 and the database at 3, this throws DbUpdateException
				// with message "err.version.mismatch3", which halts processDbUpdate.
				if ( targetDbInfo.getMinComponentVersion() > -1 ) {
					int componentVersion = VersionHelper.getComponentVersion( targetDbInfo, _connection );
					if ( componentVersion < targetDbInfo.getMinComponentVersion() ) {
						throw new DbUpdateException("err.version.mismatch" + componentVersion);
					}
				}
			} catch ( SQLException e ) {
				// An SQLException from the metadata calls is logged and swallowed, so the caller
				// carries on.
				_logger.log(Level.SEVERE, "err.verifying.db.type", e);
			}
			return retVal;
		}
	
	/**
	 * Parse <connectinfo> entry.
	 * Sets driver, url, userid, password and schema; all but the password
	 * are also stored in the set of properties.
	 */
		private void parseConnectInfo(TargetDbInfo targetDbInfo, Node el) {
			String v;
			
			v = DomHelper.getAttribute(el, "driver");
			if ( v != null ) {
				targetDbInfo.setJdbcDriver(v);
				_properties.put("DRIVER", v);
			}
			
			v = DomHelper.getAttribute(el, "url");
			if ( v != null ) {
				targetDbInfo.setUrl(v);
				_properties.put("URL", v);
			}

			v = DomHelper.getAttribute(el, "userid");
			if ( v != null ) {
				targetDbInfo.setUserid(v);
				_properties.put("USERID", v);
			}

			v = DomHelper.getAttribute(el, "password");
			if ( v != null ) {
				targetDbInfo.setPassword(v);
			}

			v = DomHelper.getAttribute(el, "schema");
			if ( v != null ) {
				// The schema is stored with a trailing '.' so it can be
				// prefixed directly to table names.
				targetDbInfo.setSchema(v + '.');
				// SCHEMA gets the dotted form as well, so "APP" is stored as "APP.".
				_properties.put("SCHEMA", targetDbInfo.getSchema());
			}

			// When connect info changes we must reconnect.
			if ( null != _connection ) {
				// Clearing the field makes verifyConnection open a new connection with the new
				// settings.
				_connection.closeFinal();
				_connection = null;
			}
			
		}
	
	/**
		 * Parse <dbinfo> entry.
		 * Must set dbtype, major and minor version.
		 */
		private void parseDbInfo(TargetDbInfo targetDbInfo, Node el) {
			String v;
			
			v = DomHelper.getAttribute(el, "vendor");
			if ( v != null ) {
				DbType vendor = DbType.get(v);
				targetDbInfo.setDbVendor(vendor);
				// DBTYPE holds the DbType's string form, not the raw attribute text.
				_properties.put("DBTYPE", vendor.toString());
			}
			v = DomHelper.getAttribute(el, "majorVersion");
			// A non-numeric value throws NumberFormatException, which halts processDbUpdate
			// through its catch.
			if ( v != null ) targetDbInfo.setDbMajorVersion(new Integer(v));
			v = DomHelper.getAttribute(el, "minorVersion");
			if ( v != null ) targetDbInfo.setDbMinorVersion(new Integer(v));
		}
	/**
	 * Parse <versioninfo> 
	 * Must set table, column and minVersion
	 */
		private void parseVersionInfo(TargetDbInfo targetDbInfo, Node el) {
			String v;
			
			v = DomHelper.getAttribute(el, "table");
			if ( v != null ) {
				targetDbInfo.setVersionTableName(v);
				_properties.put("VERSION_TABLE", v);
			}
			
			v = DomHelper.getAttribute(el, "column");
			if ( v != null ) {
				targetDbInfo.setVersionColumnName(v);
				_properties.put("VERSION_COLUMN", v);
			}

			v = DomHelper.getAttribute(el, "minVersion");
			// An empty minVersion is ignored like a missing one; a non-numeric one throws
			// NumberFormatException.
			if ( v != null && v.length() > 0 )  {
				targetDbInfo.setMinComponentVersion(Integer.parseInt(v));
				_properties.put("MIN_COMPONENT_VERSION", v);
			}
		}

	/*
	 *  (non-Javadoc)
	 * @see org.xml.sax.ErrorHandler#error(org.xml.sax.SAXParseException)
	 */
	public void error(SAXParseException exception)  {
		_logger.log(Level.SEVERE, "err.sax.error", exception);
	}
	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.ErrorHandler#warning(org.xml.sax.SAXParseException)
	 */
	public void warning(SAXParseException exception) {
		// Warnings are logged at SEVERE, the same as errors and fatal errors.
		_logger.log(Level.SEVERE, "err.sax.error", exception);
	}
 	/*
 	 *  (non-Javadoc)
 	 * @see org.xml.sax.ErrorHandler#fatalError(org.xml.sax.SAXParseException)
 	 */
 	public void fatalError(SAXParseException exception) {
 		_logger.log(Level.SEVERE, "err.sax.error", exception);
 	}

	/**
	 * Seeds the properties with the connection info already known.
	 */
	private void initializeProperties() {
		String v;

		v = _dbInfo.getJdbcDriver();
		if ( v != null ) _properties.put("DRIVER", v);
		v = _dbInfo.getUrl();
		if ( v != null ) _properties.put("URL", v);
		v = _dbInfo.getUserid();
		if ( v != null ) _properties.put("USERID", v);
	}
        
    public static void main(String[] args) throws java.io.IOException {
    	// Expects exactly three arguments, in the order file name, user id, password; any other
    	// count logs the usage key and returns.
    	if ( args.length != 3 ) {
    		_logger.severe("err.commandline.usage");
    		return;
    	} 
    	
    	TargetDbInfo info = new TargetDbInfo();
		info.setPassword(args[2]);
		info.setUserid(args[1]);
	    String fileName = args[0];
	    TestLogger lwpTool = new TestLogger(info, new Hashtable());

            // Setting the root logger to FINEST lets fine and finest records through loggers that
            // inherit their level.
            LogManager.getLogManager().getLogger("").setLevel(Level.FINEST);
            ConsoleHandler ch = new ConsoleHandler();
            ScriptLogger sl = lwpTool.new ScriptLogger("c:/script.sql");

            sl.setFormatter(lwpTool.new MyFormatter());
            ch.setFormatter(lwpTool.new MyFormatter());

            
            // With parent handlers off, this logger's records go only to the two handlers added
            // next and are not printed again by the root console handler.
            _logger.setUseParentHandlers(false);
            _logger.addHandler(ch);
            _logger.addHandler(sl);
            
                
            _logger.fine("this is fine");
            _logger.info("this is info");
            _logger.warning("this is warning");
            // Shows parameter substitution: after the date prefix the console prints "INFO: hi 4
            // bye".
            _logger.log(Level.INFO, "hi {0} bye", new Object[]{4});
            
            _logger.info("this is my msg");
            // A single LogInfo parameter takes MyFormatter's special path, printing "--> Special
            // Log Msg: for you: JAY", and as an INFO record it also reaches the script file.
            _logger.log(Level.INFO, "test of record: {0}.", lwpTool.new LogInfo("JAY"));

            sl.close();
            lwpTool.process(fileName);
    	}
}
