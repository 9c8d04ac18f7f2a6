package com.ibm.lwp.dbupdate;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/** Test helper: Derby databases under target/test-db, update files under target/test-files, and the log's messages. */
class Updates {
	static final String DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";

	/** A new database holding the version table V (column N) at version 1, then the given statements. */
	static String db(String name, String... sql) throws Exception {
		// The directory is wiped first: with create=true, Derby would otherwise reopen the old
		// database and its rows.
		File dir = new File("target/test-db/" + name);
		delete(dir);
		String url = "jdbc:derby:" + dir.getPath() + ";create=true";
		// The version table is made before the caller's statements run, so they may refer to V.
		try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement()) {
			s.execute("CREATE TABLE V (N INT)");
			s.execute("INSERT INTO V VALUES (1)");
			for (String stmt : sql)
				s.execute(stmt);
		}
		return url;
	}

	/** An update file for the database at url, with the given tasks. */
	static String file(String name, String url, String tasks) throws Exception {
		return file(name, "DB2J", url, tasks);
	}

	static String file(String name, String vendor, String url, String tasks) throws Exception {
		// The url goes into an attribute unescaped, so it must not contain a quote, < or &.
		return write(name, "<dbupdate component=\"test\"><dbinfo vendor=\"" + vendor + "\"/>"
				+ "<versioninfo table=\"V\" column=\"N\"/>"
				+ "<connectinfo driver=\"" + DRIVER + "\" url=\"" + url + "\" schema=\"APP\"/>"
				+ tasks + "</dbupdate>");
	}

	static String write(String name, String xml) throws Exception {
		File f = new File("target/test-files/" + name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), xml.getBytes("UTF-8"));
		return f.getPath();
	}

	/** The first column of every row, as strings. */
	static List<String> query(String url, String sql) throws Exception {
		List<String> rows = new ArrayList<String>();
		// Each query opens its own connection, so it sees what the update process committed.
		try (Connection c = DriverManager.getConnection(url); ResultSet rs = c.createStatement().executeQuery(sql)) {
			while (rs.next())
				rows.add(rs.getString(1));
		}
		return rows;
	}

	/** Collects the formatted messages that reach the program's logger from now on. */
	static List<String> messages() {
		// The handler is never removed, so every list keeps collecting for the rest of the run.
		// formatMessage fills in the bundle text and parameters, which is why the tests compare
		// full sentences.
		final List<String> messages = new ArrayList<String>();
		Logger.getLogger("com.ibm.lwp.dbupdate").addHandler(new Handler() {
			public void publish(LogRecord r) {
				// Records without a message are skipped.
				if (r.getMessage() != null)
					messages.add(new SimpleFormatter().formatMessage(r));
			}
			public void flush() {}
			public void close() {}
		});
		return messages;
	}

	/**
	 * Children are deleted before their directory, because File.delete fails on a non-empty one. A
	 * missing path gives null children and is ignored.
	 */
	static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}
}
