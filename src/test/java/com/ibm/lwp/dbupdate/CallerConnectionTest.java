/*
 * Gives DbConnectionFactory.init a Derby connection the test opened itself, then has UpdateMgr
 * process a file whose task inserts into T. Unlike the files from Updates.file, this file holds no
 * connectinfo element. The checks then read through the same connection.
 */
package com.ibm.lwp.dbupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Hashtable;

import com.ibm.lwp.dbupdate.persist.DbConnectionFactory;

import org.junit.Test;

public class CallerConnectionTest {
	@Test
	public void updatesGoThroughTheCallersOwnConnection() throws Exception {
		String url = Updates.db("caller", "CREATE TABLE T (X INT)");
		String file = Updates.write("caller.xml", "<dbupdate component=\"test\"><dbinfo vendor=\"DB2J\"/>"
				+ "<versioninfo table=\"V\" column=\"N\"/><task name=\"caller task\" version=\"1\"><actions type=\"true\">"
				+ "<sql><stmt>INSERT INTO T VALUES (1)</stmt></sql></actions></task></dbupdate>");
		UpdateMgr.setLogName("target/test-files/caller.log");
		Connection conn = DriverManager.getConnection(url);

		DbConnectionFactory.init(conn);
		UpdateMgr.getInstance().process(file, new TargetDbInfo(), new Hashtable());

		// The run must leave the caller's connection open, because the query below reuses it.
		assertFalse(conn.isClosed());
		// T and V each hold one row, so the cross join gives one row: X from the task's insert,
		// and N raised from 1 to 2.
		ResultSet rs = conn.createStatement().executeQuery("SELECT X, N FROM T, V");
		rs.next();
		assertEquals(1, rs.getInt(1));
		assertEquals(2, rs.getInt(2));
	}
}
