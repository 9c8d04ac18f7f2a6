/*
 * Command-line entry point and singleton: it parses arguments into a TargetDbInfo and static
 * fields, sets up logging handlers, and hands the update file to a Processor. main fills those
 * fields first, then process calls configure before building the Processor, so the handlers exist
 * before any work is logged. Script mode is switched on in configure when a script file name is
 * set. It is shared through a static flag, which VersionHelper reads so that it logs SQL instead
 * of running it.
 */
package com.ibm.lwp.dbupdate;

import com.ibm.lwp.dbupdate.util.LogHelper;

import java.io.IOException;
import java.util.Hashtable;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * UpdateMgr is the main class that is the front door to the utility  
 *
 */
public class UpdateMgr {
	private static final boolean TEST_EXTERNAL_FACTORY_INIT = false;
	private static final int NUMBER_OF_REQUIRED_PROPERTIES = 5;

	private static Logger _logger = LogHelper.getLogger(UpdateMgr.class);
	private static boolean _scriptMode = false;
	private static String[] _args = null;
	private Processor _processor = null;
	public static boolean _initialized = false;

	private String _scriptName;
	private String _append;

	static String _logFileName = null;
	String _scriptFileName = null;

	private static Boolean appendToScript;
	static boolean _appendToScript = false;
	static int _compNumber = 0;
	static String fileName;

	private static UpdateMgr _instance = null;

	/**
	 * Lazily creates the single instance on first call; the static setters reach instance fields
	 * through it.
	 */
	public static UpdateMgr getInstance() {
		if (_instance == null)
			_instance = new UpdateMgr();

		return _instance;

	}

	private UpdateMgr() {

	}

	public static void main(String[] args) {
		TargetDbInfo databaseInfo = new TargetDbInfo();

		// i is advanced inside the loop: each flag consumes itself and, for value flags, the next
		// argument, so a value flag given last makes args[i++] throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < args.length;) {
			String arg = args[i++];
			if (arg.equalsIgnoreCase("-userId"))
				databaseInfo.setUserid(args[i++]);
			else if (arg.equalsIgnoreCase("-userPassword"))
				databaseInfo.setPassword(args[i++]);
			else if (arg.equalsIgnoreCase("-jdbcDriver"))
				databaseInfo.setJdbcDriver(args[i++]);
			else if (arg.equalsIgnoreCase("-updateFileName"))
				fileName = args[i++];
			else if (arg.equalsIgnoreCase("-url"))
				databaseInfo.setUrl(args[i++]);
			else if (arg.equalsIgnoreCase("-databaseName"))
				databaseInfo.setDbName(args[i++]);
			else if (arg.equalsIgnoreCase("-logFileName"))
				setLogName(args[i++]);
			else if (arg.equalsIgnoreCase("-scriptFileName"))
				setScriptFilePath(args[i++]);
			else if (arg.equalsIgnoreCase("-appendToScript")) {
				// Only the exact lowercase string "true" turns appending on; "TRUE" or anything
				// else leaves it false.
				if (args[i++].compareTo("true") == 0)
					_appendToScript = true;
			}
			else if (arg.equalsIgnoreCase("-compNumber"))
				 setCompNumber(args[i++]);
			else {
				
				// An unknown flag is logged with the usage text, but the loop continues and the
				// run still goes ahead.
				String separator = System.getProperty("line.separator");

				_logger.log(Level.SEVERE, "error.unsupported.arg", arg);

				StringBuffer sb = new StringBuffer();
				sb.append("Accepted and required arguments: ");
				sb.append(separator);
				sb.append("  -userId user id");
				sb.append(separator);
				sb.append("  -userPassword user password");
				sb.append(separator);
				sb.append("  -jdbcDriver jdbc driver class");
				sb.append(separator);
				sb.append("  -databaseName name of the database to update");
				sb.append(separator);
				sb.append("  -logFileName log to detail the running of the processor");
				sb.append(separator);
				sb.append("  -scriptFileName  script");
				sb.append(separator);
				sb.append("  -appendToScript directory");
				sb.append(separator);
				sb.append("  -compNumber file");
				sb.append(separator);
				_logger.log(Level.SEVERE, sb.toString());

			}
		}
		_args= args;
		try {
			Hashtable staticProps = new Hashtable();

			// fileName stays null if -updateFileName was not given, and is passed on as it is.
			getInstance().process(fileName, databaseInfo,staticProps);

		}
		catch (Exception e) {
			// Any exception from processing ends the JVM with exit code 1.
			_logger.log(Level.SEVERE, "err.ended.with.errors", e);
			System.exit(1);
		}
	}

	public void process(String fileName, TargetDbInfo db, Hashtable staticProperties) throws Exception {

		// Must run first so the handlers and the script-mode flag are in place before the
		// Processor does any work.
		configure();
		_processor = new Processor(db,staticProperties);
		_processor.process(fileName);

	}
	
	public void configure() {

		// ALL on the logger leaves filtering to each handler's level: INFO for the console, FINER
		// for the log file and FINEST for the script.
		_logger.setLevel(Level.ALL);

		// log to the console through our own handler only, not the parent handlers
		if (!_initialized) {

			// Guarded by _initialized, so repeated configure calls add only one console handler.
			ConsoleHandler consoleHandler = new ConsoleHandler();
			consoleHandler.setLevel(Level.INFO);
			consoleHandler.setFormatter(new LogFormatter());
			_logger.setUseParentHandlers(false);
			_logger.addHandler(consoleHandler);
			_initialized = true;
		}
		try {
			// Script output is enabled when a script file name was given, by the -scriptFileName
			// flag or by the Ant task's scriptFile.
			if (_scriptFileName != null && _scriptFileName != "") {
				// Receives the append flag set by -appendToScript or setAppendToScript.
				Handler newHandler = new ScriptHandler(_scriptFileName, _appendToScript);
				newHandler.setFormatter(new ScriptFormatter());
				newHandler.setLevel(UpdateConsts.SCRIPT_LOG_LEVEL);
				_logger.addHandler(newHandler);
				// Set only after the handler was built, so an IOException from its constructor
				// leaves script mode off.
				_scriptMode = true;
			}

			// With no log file name, this call adds no file handler; it only sets the name to
			// "default.log", which a later configure call would then use.
			if (_logFileName == null) {
				 setLogName("default.log");
			}
			else {

				FileHandler fh = new FileHandler(_logFileName);
				fh.setLevel(Level.FINER);
				fh.setFormatter(new LogFormatter());
				_logger.addHandler(fh);
			}
			
		}

		catch (IOException ioEx) {
			// Handler creation failures are logged and not rethrown, so processing continues with
			// whatever handlers were already added.
			_logger.log(Level.SEVERE, "Error creating script logger", ioEx);

		}
	}

	public static boolean isScriptMode() {
		return _scriptMode;
	}

	public static void setLogName(String fileName) {
		_logFileName = fileName;

	}

	public String getLogName() {
		return _logFileName;

	}

	/**
	 * Integer.valueOf throws NumberFormatException on non-numeric text, and main does not catch
	 * it.
	 */
	private static void setCompNumber(  String number) {
			_compNumber = Integer.valueOf(number);

	}

	//set the value of append 
	public void setAppendToScript(boolean append) {

		_appendToScript = append;

	}

	public int getCompNumber() {
		return _compNumber;

	}

	/**
	 * A static setter that writes the instance field of the singleton, creating the singleton if
	 * needed.
	 */
	private static void  setScriptFilePath(String filePath) {
		getInstance()._scriptFileName = filePath;

	}
	
	
	public String getScriptFilePath() {
		return _scriptFileName;
	}

}
