/*
 * Keeps JDBC settings in static fields and hands out DbConnection wrappers. init(String, ...)
 * loads the driver, stores the URL and credentials, and opens one connection to detect the DbType.
 * init(Connection) instead stores a connection supplied by the caller; one of the two init methods
 * must run before getConnection. getConnection opens a new connection on each call, or wraps the
 * stored one in a ClientDbConnection; either way, auto-commit is turned off. shutdown stops an
 * embedded DB2J database through a special URL and is called from DbConnection.close.
 */
package com.ibm.lwp.dbupdate.persist;

import com.ibm.lwp.dbupdate.DbUpdateException;
import com.ibm.lwp.dbupdate.util.LogHelper;
import com.ibm.lwp.dbupdate.util.ResourceBundleHelper;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DbConnectionFactory
{
  private static String  _driverClass = null;
  private static String  _dbUrl              = null;
  private static String  _dbUsername         = null;
  private static String  _dbPassword         = null;
  /**
   * Built from the url as passed in, not the one fixupUrl returns.
   */
  private static String  _dbShutdownCmd      = null;
  private static DbType _dbType              = null;
  /**
   * When set, getConnection wraps this one connection instead of opening new ones, and shutdown
   * returns at once.
   */
  private static Connection staticConnection = null;
  /**
   * Set by the driver-based init for DB2J, DB2JS or DERBY when the URL lacks ":net:"; init does
   * not reset it to false.
   */
  private static boolean _embeddedCloudscape = false;

  private final static String JDBC_MICROSOFT_SQLSERVER = "jdbc:microsoft:sqlserver";
  private final static String CLOUDSCAPE_SHUTDOWN_SUFFIX = ";shutdown=true";
  /**
   * Added by fixupUrl to Microsoft SQL Server URLs that do not already contain it.
   */
  private final static String SQL_SERVER_CONNECTION_SUFFIX = ";SelectMethod=cursor";
  private static final Logger _logger = LogHelper.getLogger(DbConnectionFactory.class);
  private static ResourceBundleHelper _rbh =
	  new ResourceBundleHelper( _logger.getResourceBundle() );

  /**
   * SQLState of the exception expected from a shutdown request; an exception with this state is
   * not logged.
   */
  private final static String CS_DB_CLOSED = "08006";

   private DbConnectionFactory()
   {
   }

   public static void init(String className, String url,String username,String password)
      throws DbUpdateException
   {
      _driverClass  = className;
      _dbUrl        = fixupUrl(url);
      _dbUsername   = username;
      _dbPassword   = password;
      _dbShutdownCmd=  url + CLOUDSCAPE_SHUTDOWN_SUFFIX;

      loadDriverClass();
      // This connection is used only to detect the database type, then closed.
      Connection c = getJdbcConnection();
      // A failure to read metadata yields UNKNOWN here rather than an exception, so init still
      // completes.
      _dbType = getDbType(c);
      try
      {
         c.close();
      }
      catch (SQLException sqle)
      {
         _logger.log(Level.WARNING,"warn.close.exception",sqle);
      }
      if ((_dbType == DbType.DB2J || _dbType == DbType.DB2JS || _dbType == DbType.DERBY) && _dbUrl.indexOf(":net:")==-1)
    	      _embeddedCloudscape = true;
      return;
   }

   private static String fixupUrl(String url) {
	   if (url.startsWith(JDBC_MICROSOFT_SQLSERVER) &&
			url.indexOf(SQL_SERVER_CONNECTION_SUFFIX) == -1)
           return url.concat(SQL_SERVER_CONNECTION_SUFFIX);

	   return url;
   }

   /**
    * Does not touch the driver, URL or credential fields, and getConnection uses this connection
    * for every call.
    */
   public static void init(Connection c)  throws DbUpdateException
   {
      staticConnection = c;
      _dbType = getDbType(c);
      return;
   }

   /**
    * A connection failure is wrapped in DbUpdateException with a fixed message.
    */
   private static Connection getJdbcConnection() throws DbUpdateException
   {
      try
	  {
		 Connection conn = DriverManager.getConnection(_dbUrl,
		                                               _dbUsername,
		                                               _dbPassword);
  	     return conn;
      }
	  catch (SQLException sqle)
	  {
	     throw new DbUpdateException("Error establishing JDBC Connection",sqle);
	  }
   }
   public static DbConnection getConnection()
       throws DbUpdateException
   {
     DbConnection conn = null;
     try
     {
        if ( staticConnection == null )
        {
           conn =  new DbConnection(getJdbcConnection(),_dbType);
        }
        else
        {
           conn = new ClientDbConnection(staticConnection, _dbType);
        }

		// Also turns off auto-commit on a connection supplied by the caller, so that shared
		// connection is changed too.
		if ( conn != null )
           conn.setAutoCommit(false);
     }
     catch (SQLException sqle)
     {
        // The localized message names the URL, user name and cause; runtime failures below get the
        // same message.
        String errMsg =  _rbh.getString("err.NgDBCFDrvrMgrImpl.connect",
                                      _dbUrl,
                                      _dbUsername,
                                      sqle.getMessage());
        throw new DbUpdateException(errMsg,sqle);
     }
     catch (RuntimeException re)
     {
        String errMsg =  _rbh.getString("err.NgDBCFDrvrMgrImpl.connect",
                                      _dbUrl,
                                      _dbUsername,
                                      re.getMessage());
        throw new DbUpdateException(errMsg,re);
     }

     return conn;
   }
  /**
   * Acts only for DB2J without a stored connection; opening the shutdown URL is expected to fail
   * with state CS_DB_CLOSED once the database stops, and only other failures are logged.
   */
  public static void shutdown()
  {
  	if (_dbType != DbType.DB2J || staticConnection != null)
  		return;
  	try
  	{
  	    DriverManager.getConnection(_dbShutdownCmd,_dbUsername,_dbPassword);
  	}
  	catch (SQLException sqlEx)
  	{
        
        if (!CS_DB_CLOSED.equals(sqlEx.getSQLState()) )
        {
            _logger.log(Level.SEVERE,"err.shutdown.sql", sqlEx);
        }
  	}
  	catch (RuntimeException re)
  	{
	       _logger.log(Level.SEVERE,"err.shutdown.runtime", re);
  	}
  	return;
  }
  public static boolean isEmbedded()
  {
    return _embeddedCloudscape;
  }

   /**
    * Returns UNKNOWN when the metadata cannot be read, logging the error instead of throwing it.
    */
   private static DbType getDbType( Connection conn )
      throws DbUpdateException
   {
      DatabaseMetaData dbmd = null;
      DbType  dbType = DbType.UNKNOWN;
      try
      {
         dbmd = conn.getMetaData();
         dbType = DbType.get(dbmd.getDatabaseProductName());
      }
      catch (SQLException sqle)
      {
         _logger.log(Level.SEVERE,"err.determining.dbtype",sqle);
      }

      return dbType;
   }

   /**
    * Loads and instantiates the class named by _driverClass so DriverManager can find the driver;
    * any failure, including a missing class, is logged and rethrown as DbUpdateException.
    */
   private static synchronized void loadDriverClass()
	   throws DbUpdateException
   {
       try
       {
          Class.forName(_driverClass).newInstance();
       }
       catch (Exception ex)
       {
          _logger.log(Level.SEVERE,"err.NgDBCFDrvrMgrImpl.loading.class",_driverClass);
          String errMsg = _rbh.getString("err.NgDBCFDrvrMgrImpl.loading.class",
                                         _driverClass,
	                                 ex.getMessage());
          throw new DbUpdateException(errMsg,ex);
      }

   }
}
