package com.ibm.lwp.dbupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;
import org.xml.sax.SAXParseException;

public class DomHelperTest {
	private final List<String> errors = new ArrayList<String>();

	private void parse(String path) throws Exception {
		// DomHelper is given a file: URL built from the absolute path, not a bare path.
		new DomHelper().getDocumentNodes("file:" + new File(path).getAbsolutePath());
	}

	@Test
	public void reportsWhatTheSchemaDoesNotAllow() throws Exception {
		Logger.getLogger("com.ibm.lwp.dbupdate").addHandler(new Handler() {
			public void publish(LogRecord r) {
				// getMessage returns the record's unformatted message, here the key itself. The
				// thrown value is cast to SAXParseException to read its line number.
				if ("err.sax.error".equals(r.getMessage()) && r.getLevel() == Level.SEVERE)
					errors.add("line " + ((SAXParseException) r.getThrown()).getLineNumber());
			}
			public void flush() {}
			public void close() {}
		});

		parse("examples/update.xml");
		assertEquals(new ArrayList<String>(), errors);

		parse(Updates.write("broken.xml", "<dbupdate><dbinfo vendor=\"DB2J\"/>\n"
				+ "<task><actions><sql><stmt>SELECT 1 FROM V</stmt></sql></actions></task>\n"
				+ "<unknown/></dbupdate>"));
		assertTrue(errors.toString(), errors.contains("line 2"));
		assertTrue(errors.toString(), errors.contains("line 3"));
	}
}
