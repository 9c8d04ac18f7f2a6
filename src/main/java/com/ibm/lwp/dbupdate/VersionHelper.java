/*
 * Reads and writes a component's version number in the version table named by a TargetDbInfo.
 * getComponentVersion first checks that the table and column names are set, then selects the
 * column and returns the first row's value. setComponentVersion builds an update of that column.
 * In script mode it logs the update as an SQLSTMT record for the script handler rather than
 * executing it.
 */
package com.ibm.lwp.dbupdate;

import com.ibm.lwp.dbupdate.persist.DbConnection;
import com.ibm.lwp.dbupdate.util.LogHelper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

public class VersionHelper {
	private static final Logger _logger = LogHelper.getLogger(VersionHelper.class);
	/**
	 * @param di
	 * @param conn
	 * @return int value of the current component version
	 */
	public static int getComponentVersion(TargetDbInfo di, DbConnection conn) throws DbUpdateException {
		// Returned unchanged when the query yields no rows.
		int retVal = -1;
		validateVersionInfo(di);

		try {
			StringBuffer buf = new StringBuffer("select ");
			buf.append(di.getVersionColumnName());
			buf.append(" from ");
			// The schema is prepended with no separator, so it must carry its own dot: schema
			// "APP.", table "VERSION" and column "VER" give "select VER from APP.VERSION".
			buf.append(di.getSchema());
			buf.append(di.getVersionTableName());
			Statement s = conn.createStatement();
			ResultSet rs = s.executeQuery(buf.toString());
			if (rs.next()) {
				retVal = rs.getInt(1);
			}
			rs.close();
			s.close();
		}
		catch (SQLException sqlEx) {
			// The message is the key with the exception text appended directly after it.
			throw new DbUpdateException("err.retrieving.component.version" + sqlEx);
		}
		return retVal;
	}

	/**
	 * @param di
	 * @param conn
	 * @param version
	 * @throws DbUpdateException
	 */
	public static void setComponentVersion(TargetDbInfo di, DbConnection conn, int version) throws DbUpdateException {
		StringBuffer stmt = new StringBuffer("update ");
		stmt.append(di.getSchema());
		stmt.append(di.getVersionTableName());
		stmt.append(" set ").append(di.getVersionColumnName());
		// For example, version 7 gives "update APP.VERSION set VER=7"; there is no where clause,
		// so every row is set.
		stmt.append("=").append(version);

		if (UpdateMgr.isScriptMode()) {
			LogInfo li = new LogInfo();
			li.setDirective(UpdateConsts.SQLSTMT);
			li.setMessage(stmt.toString());
			// The message is null and the LogInfo travels as the record's first parameter, which
			// is where formatters such as TraceFormatter look for it.
			_logger.log(UpdateConsts.SCRIPT_LOG_LEVEL, null, li);
		}
		else {
			try {
				Statement s = conn.createStatement();
				int numRowsUpdated = s.executeUpdate(stmt.toString());
				s.close();
				// Zero rows updated, as with an empty version table, is treated as a failure.
				if (numRowsUpdated <= 0)
					throw new DbUpdateException("err.update.version" + version);
			}
			catch (SQLException sqlEx) {
				throw new DbUpdateException("err.update.component.version" + sqlEx.toString());
			}
		}
	}

	/**
	 * @param di
	 */
	private static void validateVersionInfo(TargetDbInfo di) throws DbUpdateException {
		String versionTbl = di.getVersionTableName();
		String versionCol = di.getVersionColumnName();

		// Rejects null names before any SQL is built.
		if (versionTbl == null || versionCol == null)
			throw new DbUpdateException("err.missing.component.version");
	}
}
