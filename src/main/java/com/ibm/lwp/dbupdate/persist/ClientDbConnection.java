/*
 * Wraps the connection handed to DbConnectionFactory.init(Connection); its empty close and
 * closeFinal leave that shared connection open for later callers.
 */
package com.ibm.lwp.dbupdate.persist;

import com.ibm.lwp.dbupdate.DbUpdateException;

import java.sql.Connection;
import java.sql.SQLException;

class ClientDbConnection extends DbConnection
{
   public ClientDbConnection(Connection conn, DbType dbType) throws DbUpdateException
   {
      super(conn, dbType);
   }

   public void close() throws SQLException
   {
   }

   public void closeFinal()
   {
   }
}
