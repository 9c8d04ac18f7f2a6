/*
 * Runs the update target of examples/build.xml on a fresh Derby database made by Updates. It then
 * checks the row the task inserted, the bumped version and the log file's text. A second run with
 * an update file that does not exist must fail the build, and the BuildException's message must
 * name that file.
 */
package com.ibm.lwp.dbupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Test;

public class AntUpdateMgrTest {
	private static final File LOG = new File("target/test-files/ant.log");

	/** The example build file, with the update file to apply. */
	private static Project project(String updateFile) {
		Project p = new Project();
		// Ant user properties set here take precedence over properties the build file defines, so
		// the target reads this update file and log path.
		p.setUserProperty("update.file", updateFile);
		p.setUserProperty("log.file", LOG.getPath());
		p.init();
		ProjectHelper.configureProject(p, new File("examples/build.xml"));
		return p;
	}

	@Test
	public void appliesTheFileAndWritesTheLogFile() throws Exception {
		String url = Updates.db("ant", "CREATE TABLE T (X INT)");
		String file = Updates.file("ant.xml", url,
				"<task name=\"ant task\" version=\"1\"><actions type=\"true\"><sql><stmt>INSERT INTO T VALUES (1)</stmt></sql></actions></task>");
		// Deleting the log first means the read below sees only this run's output.
		LOG.delete();

		project(file).executeTarget("update");

		assertEquals(Arrays.asList("1"), Updates.query(url, "SELECT X FROM T"));
		// Updates.db leaves V at 1, so applying the one version-1 task raises N to 2.
		assertEquals(Arrays.asList("2"), Updates.query(url, "SELECT N FROM V"));
		String log = new String(Files.readAllBytes(LOG.toPath()), "UTF-8");
		assertTrue(log, log.contains("Executing task ant task"));

		try {
			// The test never writes this path, so the update target is handed a file that does not
			// exist.
			project("target/test-files/missing.xml").executeTarget("update");
			fail("a missing update file must fail the build");
		} catch (BuildException e) {
			assertTrue(e.toString(), e.getMessage().contains("missing.xml"));
		}
	}
}
