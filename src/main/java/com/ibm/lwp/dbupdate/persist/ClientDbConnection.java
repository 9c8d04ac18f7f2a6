package com.ibm.lwp.dbupdate.persist;

import com.ibm.lwp.dbupdate.DbUpdateException;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Wraps the shared connection passed to DbConnectionFactory.init(Connection); close calls are
 * no-ops so callers never close it.
 */
class ClientDbConnection extends DbConnection
{
   public ClientDbConnection(Connection conn) throws DbUpdateException
   {
      super(conn, DbType.DB2J);
   }

   public void close() throws SQLException
   {
   }

   public void closeFinal()
   {
   }
}
