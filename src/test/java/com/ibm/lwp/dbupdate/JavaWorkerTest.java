/*
 * Runs four tasks whose true actions call Java workers. It checks RecordingWorker.CALLS for the
 * order of lifecycle calls, the final version, and the CATALOG rows left after TestJavaWorker
 * runs. RecordingWorker fails whenever it is given no args.
 */
package com.ibm.lwp.dbupdate;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;

import sample.workers.RecordingWorker;

public class JavaWorkerTest {
	/**
	 * Builds a task whose name and version both come from version, with the given java elements
	 * inside its true actions.
	 */
	private static String task(int version, String java) {
		return "<task name=\"task " + version + "\" version=\"" + version + "\"><actions type=\"true\">" + java + "</actions></task>";
	}

	@Test
	public void runsCustomWorkersWithTheirArgsAndFailOnError() throws Exception {
		String url = Updates.db("java", "CREATE TABLE CATALOG (GUID INT)", "INSERT INTO CATALOG VALUES (5), (7), (17)");
		String worker = "<java class=\"sample.workers.RecordingWorker\"";
		String file = Updates.file("java.xml", url,
				task(1, worker + "><arg key=\"name\" value=\"first\"/></java><java class=\"com.ibm.lwp.dbupdate.TestJavaWorker\"/>")
				+ task(2, worker + " failOnError=\"false\"/>")
				+ task(3, worker + "/>")
				+ task(3, worker + "><arg key=\"name\" value=\"after halt\"/></java>"));
		UpdateMgr.setLogName("target/test-files/java.log");

		UpdateMgr.getInstance().process(file, new TargetDbInfo(), new Hashtable());

		// Task 1 calls init, preInvoke, execute and postInvoke, getting schema APP and type DB2J.
		// Tasks 2 and 3 fail in execute. Task 2's failure does not stop the run, but task 3's
		// does, so the second version-3 task never reaches init.
		assertEquals(Arrays.asList("init first", "preInvoke", "execute APP. DB2J", "postInvoke",
				"init null", "preInvoke", "fail", "init null", "preInvoke", "fail"), RecordingWorker.CALLS);
		// Tasks 1 and 2 raise V from 1 to 2 to 3; task 3 fails and leaves it at 3.
		assertEquals(Arrays.asList("3"), Updates.query(url, "SELECT N FROM V"));
		// CATALOG began as 5, 7, 17, and each value ends 10 higher.
		assertEquals(Arrays.asList("15", "17", "27"), Updates.query(url, "SELECT GUID FROM CATALOG ORDER BY GUID"));
	}
}
