/*
 * Runs UpdateMgr.main with a script file name on a sqlserver update file. It checks that the
 * task's SQL is written to the script, after a comment header and a USE line for the database name
 * given. The Derby database must keep version 1 and an empty T, because none of the written
 * statements are run against it.
 */
package com.ibm.lwp.dbupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ScriptModeTest {
	@Test
	public void writesTheScriptAndLeavesTheDatabaseAsItWas() throws Exception {
		String url = Updates.db("script", "CREATE TABLE T (X INT)");
		String file = Updates.file("script.xml", "sqlserver", url,
				"<task name=\"one\" version=\"1\">"
				+ "<actions type=\"precondition\"><sql><stmt>SELECT N FROM V</stmt></sql></actions>"
				+ "<actions type=\"true\"><sql><stmt>INSERT INTO T VALUES (1)</stmt></sql></actions>"
				+ "<actions type=\"false\"><sql><stmt>INSERT INTO T VALUES (2)</stmt><stmt>INSERT INTO T VALUES (3)</stmt></sql></actions>"
				+ "</task><task name=\"two\" version=\"2\"><actions type=\"true\"><sql><stmt>DROP TABLE T</stmt></sql></actions></task>");
		File script = new File("target/test-files/script.sql");
		// Deleting the script first means readAllLines sees only this run's output.
		script.delete();

		UpdateMgr.main(new String[] { "-updateFileName", file, "-scriptFileName", script.getPath(),
				"-compNumber", "1", "-databaseName", "SALES", "-logFileName", "target/test-files/script.log" });

		List<String> lines = Files.readAllLines(script.toPath());
		// The two spaces in USE  SALES are matched exactly as written.
		assertTrue(lines.toString(), lines.get(0).startsWith("--") && lines.contains("USE  SALES"));
		String path = new File(file).getAbsolutePath();
		List<String> body = lines.subList(lines.indexOf("USE  SALES") + 1, lines.size());
		// Task one is written with its false-branch inserts and an update of APP.V to version 2.
		// Task two's DROP TABLE does not appear.
		assertEquals(Arrays.asList("", "", "-- ******************", "-- processing '" + path + "'",
				"-- Start Task 'one'", "INSERT INTO T VALUES (2);", "INSERT INTO T VALUES (3);",
				"update APP.V set N=2;", "-- End Task 'one'", "", "",
				"-- processed '" + path + "'", "-- ******************"), body);
		// Version still 1 and T still empty: the script was written, not executed.
		assertEquals(Arrays.asList("1"), Updates.query(url, "SELECT N FROM V"));
		assertEquals(Arrays.asList(), Updates.query(url, "SELECT X FROM T"));
	}
}
