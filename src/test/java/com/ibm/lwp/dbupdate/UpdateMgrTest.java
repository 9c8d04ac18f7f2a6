/*
 * Drives UpdateMgr through main and process on Derby databases built by Updates. It checks that
 * preconditions choose a task's true or false actions. It checks that a task whose version no
 * longer matches is skipped, and that nextVersion sets the stored version. It checks that a
 * failing statement halts the file unless its sql element has failOnError false. It also checks
 * that a driver class that cannot be loaded is logged while processing still completes.
 */
package com.ibm.lwp.dbupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class UpdateMgrTest {
	/**
	 * ROWS returns V's single row, so a precondition using it selects the true actions.
	 */
	private static final String ROWS = "<stmt>SELECT N FROM V</stmt>";
	/**
	 * NO_ROWS returns nothing, since N never drops below 0; &lt; escapes < inside the XML.
	 */
	private static final String NO_ROWS = "<stmt>SELECT N FROM V WHERE N &lt; 0</stmt>";

	/**
	 * A null precondition or falseSql leaves that actions block out of the task.
	 */
	private static String task(String attrs, String precondition, String trueSql, String falseSql) {
		return "<task " + attrs + ">"
				+ (precondition == null ? "" : "<actions type=\"precondition\"><sql>" + precondition + "</sql></actions>")
				+ "<actions type=\"true\"><sql>" + trueSql + "</sql></actions>"
				+ (falseSql == null ? "" : "<actions type=\"false\"><sql>" + falseSql + "</sql></actions>")
				+ "</task>";
	}

	@BeforeClass
	public static void logToTarget() {
		// The process calls in this class log here; the main call below passes its own log file.
		UpdateMgr.setLogName("target/test-files/update-mgr.log");
	}

	private static String insert(int value) {
		return "<stmt>INSERT INTO T VALUES (" + value + ")</stmt>";
	}

	@Test
	public void appliesTasksInVersionOrderAndBumpsTheVersion() throws Exception {
		String url = Updates.db("main", "CREATE TABLE T (X INT)");
		// Trace: V is 1. Task one's precondition returns a row, so it inserts 1, and V becomes 2.
		// The second version-1 task is then skipped. Task two's precondition returns no rows, so
		// it inserts 4, and nextVersion sets V to 5.
		String file = Updates.file("main.xml", url,
				task("name=\"one\" version=\"1\"", ROWS, insert(1), insert(2))
				+ task("name=\"skipped\" version=\"1\"", null, insert(99), null)
				+ task("name=\"two\" version=\"2\" nextVersion=\"5\"", NO_ROWS, insert(3), insert(4)));

		UpdateMgr.main(new String[] { "-updateFileName", file, "-logFileName", "target/test-files/main.log" });

		assertEquals(Arrays.asList("1", "4"), Updates.query(url, "SELECT X FROM T ORDER BY X"));
		assertEquals(Arrays.asList("5"), Updates.query(url, "SELECT N FROM V"));
		String log = new String(Files.readAllBytes(Paths.get("target/test-files/main.log")), "UTF-8");
		// The skip message must name both the component's version and the task's version.
		assertTrue(log, log.contains("Skipping task skipped: the component is at version 2, the task needs version 1."));
		assertTrue(log, log.contains("woker.execute"));
	}

	@Test
	public void failingStatementHaltsUnlessFailOnErrorIsFalse() throws Exception {
		String url = Updates.db("fail", "CREATE TABLE T (X INT)");
		String bad = "<stmt>INSERT INTO NO_SUCH_TABLE VALUES (1)</stmt>";
		// The second task has no version attribute; the halt after bad means its insert of 7 never
		// runs.
		String halts = Updates.file("halts.xml", url,
				task("name=\"bad\" version=\"1\"", null, bad, null)
				+ task("name=\"later\"", null, insert(7), null));
		String goesOn = Updates.file("goes-on.xml", url,
				"<task name=\"tolerant\" version=\"1\"><actions type=\"true\">"
				+ "<sql failOnError=\"false\">" + bad + "</sql><sql>" + insert(8) + "</sql></actions></task>");

		// The handler must be attached before process, or the halt message would not be collected.
		List<String> messages = Updates.messages();
		UpdateMgr.getInstance().process(halts, new TargetDbInfo(), new Hashtable());
		// The halted run leaves V at 1 and T empty.
		assertEquals(Arrays.asList("1"), Updates.query(url, "SELECT N FROM V"));
		assertEquals(Arrays.asList(), Updates.query(url, "SELECT X FROM T"));
		assertTrue(messages.toString(), messages.contains("Processing halted: task bad failed."));

		// Same database: the tolerant task's version 1 still matches V. Its failing sql is passed
		// over, the insert of 8 runs, and V becomes 2.
		UpdateMgr.getInstance().process(goesOn, new TargetDbInfo(), new Hashtable());
		assertEquals(Arrays.asList("2"), Updates.query(url, "SELECT N FROM V"));
		assertEquals(Arrays.asList("8"), Updates.query(url, "SELECT X FROM T"));
	}

	@Test
	public void wrongDriverClassIsLoggedWithThePersistMessage() throws Exception {
		// The file holds only dbinfo and a connectinfo naming a class that cannot be loaded.
		String file = Updates.write("driver.xml", "<dbupdate component=\"test\"><dbinfo vendor=\"DB2J\"/>"
				+ "<connectinfo driver=\"no.such.Driver\" url=\"jdbc:derby:target/test-db/none\"/></dbupdate>");
		List<String> messages = Updates.messages();

		UpdateMgr.getInstance().process(file, new TargetDbInfo(), new Hashtable());

		assertTrue(messages.toString(), messages.contains("Could not load the JDBC driver class no.such.Driver."));
		// Processing completed is still logged after the driver failure.
		assertTrue(messages.toString(), messages.contains("Processing completed."));
	}
}
