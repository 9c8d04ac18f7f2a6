/*
 * Wraps a JDBC connection together with the detected database type. Transaction and statement
 * calls pass through, and SQL is rewritten for the target database. prepareStatement runs
 * fixStatementForDbSpecifics, which swaps function names and syntax for each type; for DB2J and
 * SQLSERVER it also calls checkSelectStatement. addFetchFirst adds a row limit in each database's
 * own syntax. The plain methods throw SQLException, while the ...Final variants log a warning
 * instead, so cleanup code can go on.
 */
package com.ibm.lwp.dbupdate.persist;

import com.ibm.lwp.dbupdate.DbUpdateException;
import com.ibm.lwp.dbupdate.util.LogHelper;
import com.ibm.lwp.dbupdate.util.StringHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DbConnection
{
   /**
    * Null after close or closeFinal; commit and rollback then do nothing, but getMetaData,
    * createStatement, prepareStatement and the auto-commit methods need it to be set.
    */
   private Connection _connection = null;
   /**
    * Chooses the SQL rewrites and decides whether closing also shuts down the embedded database
    * through DbConnectionFactory.shutdown.
    */
   private DbType _dbType = null;
   private Logger _logger = LogHelper.getLogger(this);

   private final static String SELECT_TOP_KEYWORD = "SELECT TOP ";
   /**
    * Extra StringBuffer capacity for the ROWNUM text; only a sizing hint, since the buffer grows
    * if needed.
    */
   private final static int ORACLE_FETCH_FIRST_CLAUSE_SIZE = 30;
   private final static String FETCH_FIRST_PREFIX = " FETCH FIRST ";
   private final static String FETCH_FIRST_SUFFIX = " ROW ONLY";
   private final static String OPTIMIZE_PREFIX = " OPTIMIZE FOR ";
   private final static String OPTIMIZE_SUFFIX = " ROWS";
   private final static String ORDER_KEYWORD = " ORDER BY";
   private final static String GROUP_KEYWORD = " GROUP BY";
   private final static String WHERE_KEYWORD = " WHERE ";
   private final static String SELECT_KEYWORD = "SELECT ";
   /**
    * Extra StringBuffer capacity for the DB2 FETCH FIRST and OPTIMIZE FOR text; only a sizing
    * hint.
    */
   private final static int DB2_FETCHFIRST_STMT_SIZE = 70;

   protected DbConnection(Connection conn, DbType dbType) throws DbUpdateException
   {
      _connection = conn;
      _dbType = dbType;
   }

   public void commit() throws SQLException
   {
      if ( _connection != null )
         _connection.commit();
   }

   public DbType getDbType()
   {
      return _dbType;
   }

   /**
    * Logs a commit failure instead of throwing it, so it can run in cleanup paths without hiding
    * an earlier exception.
    */
   public void commitFinal()
   {
      try
      {
         if ( _connection != null )
            _connection.commit();
      }
      catch (SQLException se)
      {
         _logger.log(Level.WARNING,"warn.commit.exception", se);
      }
   }

   public void rollback() throws SQLException
   {
      if ( _connection != null )
         _connection.rollback();
   }

  /**
   * Rollback counterpart of commitFinal: a failure is logged as a warning, not thrown.
   */
  public void rollbackFinal()
  {
     try
     {
        if ( _connection != null )
           _connection.rollback();
     }
     catch (SQLException se)
     {
        _logger.log(Level.WARNING,"warn.rollback.exception", se);
     }
  }

   /**
    * The finally block runs even when close throws, so the field is cleared and a DB2J shutdown is
    * tried before the SQLException reaches the caller.
    */
   public void close() throws SQLException
   {
      try
      {
         if ( _connection != null )
            _connection.close();
      }
      catch (SQLException se)
      {
         throw se;
      }
      finally
      {
         _connection = null;

         if (_dbType == DbType.DB2J)
        	 DbConnectionFactory.shutdown();
      }
   }

   /**
    * Same steps as close, but a failed close is logged rather than thrown.
    */
   public void closeFinal()
   {
      try
      {
         if ( _connection != null )
            _connection.close();
      }
      catch (SQLException se)
      {
         _logger.log(Level.WARNING,"warn.close.exception",se);
      }
      finally
      {
         _connection = null;

         if (_dbType == DbType.DB2J)
        	 DbConnectionFactory.shutdown();
      }
   }

   public DatabaseMetaData getMetaData() throws SQLException
   {
      return _connection.getMetaData();
   }

   public Statement createStatement() throws SQLException
   {
      return _connection.createStatement();
   }

   public Statement createStatement(int resultSetType, int resultSetConcurrency)
      throws SQLException
   {
      return _connection.createStatement(resultSetType,resultSetConcurrency);
   }

	/**
	 * Applies the row limit for this connection's own type.
	 */
	public String addFetchFirst(long nbr_rows, String sql)
	{
      return addFetchFirst(_dbType,nbr_rows,sql);
	}

	/**
	 * Returns sql with a row limit for targetDb; DB2J, DB2JS, DERBY and UNKNOWN get sql back
	 * unchanged.
	 */
	public static String addFetchFirst(DbType targetDb, long nbr_rows, String sql)
	{
		if (targetDb == DbType.DB2)
		{
			StringBuffer  buff = new StringBuffer( sql.length() + DB2_FETCHFIRST_STMT_SIZE );

			buff.append( sql );
			buff.append( FETCH_FIRST_PREFIX );
			// The limit is one more than requested, e.g. nbr_rows 50 turns "SELECT a FROM t" into
			// "SELECT a FROM t FETCH FIRST 51 ROW ONLY OPTIMIZE FOR 51 ROWS".
			buff.append( nbr_rows + 1 );
			buff.append( FETCH_FIRST_SUFFIX );
			buff.append( OPTIMIZE_PREFIX    );
			buff.append( nbr_rows + 1 );
			buff.append( OPTIMIZE_SUFFIX    );

			sql = buff.toString();
		}
      else if (targetDb == DbType.DB2J)
      {
      }
      else if (targetDb == DbType.ORACLE)
      {
	    StringBuffer buff =
	       new StringBuffer(sql.length() + ORACLE_FETCH_FIRST_CLAUSE_SIZE);

	    // Keywords are found in an upper-cased copy so the search ignores case, but the pieces are
	    // cut from the original sql, so the statement keeps its own case.
	    String uc_sql = sql.toUpperCase();
            int wh_ndx = uc_sql.indexOf(WHERE_KEYWORD);
            // A WHERE found at index 0 takes the no-WHERE path below.
            if ( wh_ndx > 0)
            {
               int where_end_ndx = wh_ndx + WHERE_KEYWORD.length();
               // The WHERE conditions, up to GROUP BY or ORDER BY, are bracketed behind the limit,
               // e.g. "... WHERE a=1 OR b=2" becomes "... WHERE ROWNUM <= 50 AND (a=1 OR b=2)";
               // unlike DB2, the count is not increased by one.
               int terminal_ndx = uc_sql.indexOf(GROUP_KEYWORD, where_end_ndx);
               // GROUP BY is looked for first, so when both clauses exist the bracket closes
               // before GROUP BY and ORDER BY also stays outside it.
               if ( terminal_ndx == -1 )
               {
                  terminal_ndx = uc_sql.indexOf(ORDER_KEYWORD, where_end_ndx);
               }
               if ( terminal_ndx == -1 )
               {
                  // With neither clause, the bracket runs to the end of the statement.
                  terminal_ndx = sql.length();
               }
               buff.append(sql.substring(0,where_end_ndx));
               buff.append("ROWNUM <= ");
                  	       	    buff.append(nbr_rows);
                  	       	    buff.append(" AND (");
                  	       	    buff.append(sql.substring(where_end_ndx,terminal_ndx));
                  	       	    buff.append(")");
                  	       	    buff.append(sql.substring(terminal_ndx,sql.length()));
            }
            else
            {
               // Without WHERE, the limit goes before GROUP BY or ORDER BY, or at the end if there
               // is neither.
               int terminal_ndx = uc_sql.indexOf(GROUP_KEYWORD);
               if ( terminal_ndx == -1 )
               {
                  terminal_ndx = uc_sql.indexOf(ORDER_KEYWORD);
               }
               if ( terminal_ndx == -1 )
               {
                  terminal_ndx = sql.length();
               }
               // E.g. nbr_rows 10 turns "SELECT a FROM t ORDER BY a" into "SELECT a FROM t WHERE
               // ROWNUM <= 10  ORDER BY a", with two spaces before ORDER.
               buff.append(sql.substring(0,terminal_ndx));
	       buff.append(" WHERE ROWNUM <= ");
	       buff.append(nbr_rows);
   	       buff.append(" ");
	       buff.append(sql.substring(terminal_ndx,sql.length()));
	    }
            sql = buff.toString();
	}
	else if (targetDb == DbType.SQLSERVER)
	{
	   // Replaces everything up to and including the first "SELECT " with "SELECT TOP n ", e.g.
	   // nbr_rows 5 turns "select a from t" into "SELECT TOP 5 a from t"; text before that SELECT
	   // is dropped, and sql without SELECT is left unchanged.
	   String uc_sql = sql.toUpperCase();
           int selectNdx = uc_sql.indexOf(SELECT_KEYWORD);
	   if ( selectNdx > -1 )
	   {
	      sql = SELECT_TOP_KEYWORD + nbr_rows + " " + sql.substring(selectNdx + SELECT_KEYWORD.length());
	   }
	}
	return sql;
	}

	/**
	 * Only DB2J, ORACLE and SQLSERVER statements are rewritten; other types pass through as given.
	 */
	private String fixStatementForDbSpecifics(String sql)
	{
		if (_dbType == DbType.DB2J)
		{
                    sql = StringHelper.replace(sql,"CURRENT TIMESTAMP","CURRENT_TIMESTAMP");
                    sql = StringHelper.replace(sql,"UCASE","UPPER");
                    sql = StringHelper.replace(sql,"LCASE","LOWER");
                    // Only DB2J gets "!=" rewritten to "<>".
                    sql = StringHelper.replace(sql,"!=","<>");
                    sql = checkSelectStatement(sql);
		}
		else if (_dbType == DbType.ORACLE)
		{
                    sql = StringHelper.replace(sql,"UCASE","UPPER");
                    sql = StringHelper.replace(sql,"LCASE","LOWER");
                    sql = StringHelper.replace(sql,"CURRENT TIMESTAMP","CURRENT_TIMESTAMP");
		}
		else if (_dbType == DbType.SQLSERVER)
		{
		    sql = StringHelper.replace(sql,"CURRENT TIMESTAMP","CURRENT_TIMESTAMP");
		    sql = StringHelper.replace(sql,"UCASE","UPPER");
                    sql = StringHelper.replace(sql,"LCASE","LOWER");
		    // Only SQLSERVER turns casts to DATE into DATETIME.
		    sql = StringHelper.replace(sql," AS DATE"," AS DATETIME");
		    // For SQLSERVER this returns sql unchanged, because checkSelectStatement acts only for
		    // DB2J, DB2JS and DERBY.
		    sql = checkSelectStatement(sql);
		}
		return sql;
	}

	// Adds ORDER BY columns that are missing from the select list to the select list.
	private String checkSelectStatement(String sql)
	{
	  if ( (_dbType != DbType.DB2J) &&
	       (_dbType != DbType.DB2JS) && 
	       (_dbType != DbType.DERBY) )
	    return sql;

	  String newSql = sql;

	  String uc_sql = sql.toUpperCase();

	  // The statement is returned unchanged when there is no ORDER BY, an OVER clause, no SELECT
	  // or FROM, a * in the select list, or another SELECT after the first FROM.
	  if (uc_sql.indexOf(" ORDER BY ") == -1)
	    return newSql;

	  if (uc_sql.indexOf(" OVER ") > -1)
	    return newSql;

	  int selNdx  = uc_sql.indexOf("SELECT ");
	  int froNdx1 = uc_sql.indexOf(" FROM ");

	  if ( (selNdx == -1) || (froNdx1 == -1) )
	    return newSql;

	  String selClause = uc_sql.substring(selNdx,froNdx1);

	  if (selClause.indexOf("*") > -1)
	  return newSql;

	  if (uc_sql.substring(froNdx1).indexOf("SELECT ") > -1)
	    return newSql;

	  // Select items are split on commas and spaces, so "a AS x" gives the separate tokens A, AS
	  // and X, and the word SELECT is a token too; each ORDER BY token is matched against these
	  // single tokens.
	  String selItems = selClause.replace(',',' ');
	  StringTokenizer tkz = new StringTokenizer(selItems," ");
	  Vector selList = new Vector();
	  while (tkz.hasMoreTokens())
	    selList.add(tkz.nextToken().trim());

          int obyNdx = uc_sql.indexOf(" ORDER BY ");
	  // 10 is the length of " ORDER BY ", so orderItems starts at the first sort column.
	  String orderItems = uc_sql.substring(obyNdx + 10);
	  
	  orderItems = orderItems.replace(',',' ');
          tkz = new StringTokenizer(orderItems," ");
          Vector fixList = new Vector();

          while (tkz.hasMoreTokens())
          {
	     String orderItem = tkz.nextToken().trim();

	     if ( !orderItem.equals("ASC") && !orderItem.equals("DESC")  )
	     if (!selList.contains(orderItem))
	        fixList.add(orderItem);
	  }
	  
	  if (fixList.isEmpty())
	    return newSql;

          // The original sql is split here so the existing select list keeps its case; the added
          // columns come from the upper-cased copy.
          int orgNdx = sql.toUpperCase().indexOf(" FROM ");
	  String newSelClause = sql.substring(0,orgNdx);
	  String newFroClause = sql.substring(orgNdx);

	  StringBuffer buff = 
	    new StringBuffer(sql.length() + (fixList.size() * 15));
	      
          buff.append(newSelClause);

	  // E.g. "SELECT a FROM t ORDER BY b DESC" gives fixList [B] and becomes "SELECT a, B  FROM t
	  // ORDER BY b DESC".
	  for(int i=0;i<fixList.size();i++)
	  {
	    buff.append(", ");
	    buff.append(fixList.get(i));
	  }
	  
	  buff.append(" ");
          buff.append(newFroClause);

	  newSql = buff.toString();

	return newSql;
	}

	/**
	 * The rewritten SQL is prepared with prepareCall, so callers get a CallableStatement even for
	 * plain queries.
	 */
	public CallableStatement prepareStatement(String sql)
		throws SQLException
	{
		String fixedSql = fixStatementForDbSpecifics(sql);
		return _connection.prepareCall(fixedSql);
	}

	/**
	 * Same rewrite as the one-argument form, passing the cursor type and concurrency through.
	 */
	public CallableStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
		throws SQLException
	{
		String fixedSql = fixStatementForDbSpecifics(sql);
		return _connection.prepareCall(fixedSql, resultSetType, resultSetConcurrency);
	}

	public boolean getAutoCommit()
		throws SQLException
	{
		return _connection.getAutoCommit();
	}

	/**
	 * getConnection sets this to false on each new connection, so work is saved only by an
	 * explicit commit.
	 */
	public void setAutoCommit(boolean autoCommit)
		throws SQLException
	{
		_connection.setAutoCommit(autoCommit);
	}

}
