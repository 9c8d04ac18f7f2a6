/*
 * Runs each SQL string of the worker in array order, either against the database or, in script
 * mode, as a record for the generated script. In script mode each statement becomes an SQLSTMT
 * LogInfo at SCRIPT_LOG_LEVEL, which ScriptHandler and ScriptFormatter write out with the line
 * terminator unless BEGIN_ACTION_PREC is on the shared State stack. In live mode SELECTs run as
 * queries and everything else runs as an update that is committed at once.
 */
package com.ibm.lwp.dbupdate;

import com.ibm.lwp.dbupdate.persist.DbConnection;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Locale;
import java.util.logging.Level;

/** 
 * Description
 * executes SQL statements, or writes them to the script in script mode.
 */
final class SqlWorker extends Worker {
    
  private String[] _sqlString    = null;
  /**
   * Kept in a field so toString and the error message name the statement that was running.
   */
  private String   _currentSqlCmd = null;

  // default constructor
  SqlWorker() {
  }

  SqlWorker(Hashtable props, 
            DbConnection dbConnection, 
            String[] sql) {
    super( props, dbConnection );
    _sqlString = sql;
  }
  
  /** 
   * Execute an SQL statement
   */
  public boolean execute() throws DbUpdateException 
  {
    Statement statement   = null;
    ResultSet resultSet   = null;
    boolean rc  = false;

    // rc only ever moves from false to true: it ends true if any SELECT found a row or any update
    // ran, and stays false in script mode or when every SELECT came back empty.
    for (int i=0; i < _sqlString.length; i++) {

      _currentSqlCmd = _sqlString[i];

	if (UpdateMgr.isScriptMode() ) {
		// script Mode: write the statement to the script
		LogInfo li = getLogInfo();

		li.setDirective(UpdateConsts.SQLSTMT);
		li.setMessage(_currentSqlCmd);
		_logger.log(UpdateConsts.SCRIPT_LOG_LEVEL, null, li);	
	} else {
      try {
        statement = getConnection().createStatement();
        // Uppercasing with a fixed locale and then trimming lets leading spaces and lowercase
        // still match, so "  select 1 from t" runs as a query.
        if ( _currentSqlCmd.toUpperCase(Locale.ENGLISH).trim().startsWith("SELECT")) {
          _logger.log(Level.FINE, "  Executing SQL: " + _currentSqlCmd);
          boolean success = statement.executeQuery(_currentSqlCmd).next();
          _logger.log(Level.FINE, "  Success: " + success);
          if (success) {
            rc =  true;
          }
        } else {
          int updCnt = statement.executeUpdate(_currentSqlCmd);
          _logger.log(Level.FINE, "  Executing SQL Update: " + _currentSqlCmd);
          _logger.log(Level.FINE, "  Number of Rows affected: " + updCnt);
          rc =  true;

          // Each non-SELECT is committed right after it runs, before the next string in the array
          // is started.
          this.getConnection().commit();            
        }
        
      } catch (Exception e) {
        // Any failure rolls back, logs and throws DbUpdateException, which ends the loop;
        // Processor.processDbUpdate catches it and stops the rest of that dbupdate element.
        getConnection().rollbackFinal();
        _logger.log(Level.SEVERE, "err.executing.sql", new String[] {_currentSqlCmd, e.toString()});
        throw new DbUpdateException(UpdateResources.getString("err.executing.sql", _currentSqlCmd, e.toString()), e);
      } finally {
        // Close everything
        try { 
          if ( statement != null ) {
            statement.close();
          }
        } catch (Exception e) {
          // Ignore error on close
        }
        try { 
          if ( resultSet != null ) {
            resultSet.close();
          }
        } catch (Exception e) {
          // Ignore error on close
        }
      }
    }
    }

    return rc;
  }

  /** 
   * Returns a string representation of this token.
   */
  public String toString() {
    return  "SQLWorker, statement = '" + _currentSqlCmd + "'";
  }

}
