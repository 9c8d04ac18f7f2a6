/*
 * Checks how addFetchFirst puts an Oracle ROWNUM limit into a query. The limit becomes the first
 * WHERE condition, and any existing condition follows it after AND, wrapped in parentheses. GROUP
 * BY and ORDER BY stay after the whole condition, and the expected strings keep the exact spacing
 * the method produces.
 */
package com.ibm.lwp.dbupdate.persist;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DbConnectionTest {
	@Test
	public void oracleRowLimitGoesInFrontOfTheWholeCondition() {
		assertEquals("SELECT A FROM ORDERS WHERE ROWNUM <= 5 ",
				DbConnection.addFetchFirst(DbType.ORACLE, 5, "SELECT A FROM ORDERS"));
		assertEquals("SELECT A FROM T WHERE ROWNUM <= 5  GROUP BY A",
				DbConnection.addFetchFirst(DbType.ORACLE, 5, "SELECT A FROM T GROUP BY A"));
		assertEquals("SELECT A FROM T WHERE ROWNUM <= 5 AND (X = 1 OR Y = 2) ORDER BY A",
				DbConnection.addFetchFirst(DbType.ORACLE, 5, "SELECT A FROM T WHERE X = 1 OR Y = 2 ORDER BY A"));
		assertEquals("SELECT A, COUNT(*) FROM T WHERE ROWNUM <= 5 AND (X = 1 OR Y = 2) GROUP BY A ORDER BY A",
				DbConnection.addFetchFirst(DbType.ORACLE, 5, "SELECT A, COUNT(*) FROM T WHERE X = 1 OR Y = 2 GROUP BY A ORDER BY A"));
	}
}
