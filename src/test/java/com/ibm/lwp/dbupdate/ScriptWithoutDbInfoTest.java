/*
 * Sets UpdateMgr's script file name and component number directly, then processes an update file
 * that has no dbinfo element. The script written must still end with the processed line.
 */
package com.ibm.lwp.dbupdate;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;

public class ScriptWithoutDbInfoTest {
	@Test
	public void writesTheHeaderForAFileWithoutDbInfo() throws Exception {
		String file = Updates.write("nodbinfo.xml", "<dbupdate component=\"test\"><versioninfo table=\"V\" column=\"N\"/></dbupdate>");
		File script = new File("target/test-files/nodbinfo.sql");
		script.delete();
		UpdateMgr.setLogName("target/test-files/nodbinfo.log");
		// _compNumber is static, so the value set here stays for any later test in the same JVM.
		UpdateMgr.getInstance()._scriptFileName = script.getPath();
		UpdateMgr._compNumber = 1;

		UpdateMgr.getInstance().process(file, new TargetDbInfo(), new Hashtable());

		List<String> lines = Files.readAllLines(script.toPath());
		// Second to last because the script's last line is the line of asterisks, as in
		// ScriptModeTest.
		assertEquals("-- processed '" + new File(file).getAbsolutePath() + "'", lines.get(lines.size() - 2));
	}
}
