/*
 * Builds java.util.logging loggers named after a class's package, each bound to a resource bundle
 * named from that package. It can also send a logger's output to a file, or build records whose
 * message is a bundle key. getLogger(Object) and getLogger(Class) work out both names and then
 * call Logger.getLogger(name, bundle). createLogRecord copies the logger's bundle onto the record
 * so the key can be looked up when the record is formatted.
 */
package com.ibm.lwp.dbupdate.util;

import com.ibm.lwp.dbupdate.DbUpdateException;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class LogHelper {

    public static Logger getLogger(String name, String resourceBundleName) {

        return Logger.getLogger(name, resourceBundleName);
    }

    /**
     * For example, class a.b.util.LogHelper gives logger "a.b.util" with bundle "a.b.util.util";
     * Logger.getLogger throws MissingResourceException if that bundle cannot be found.
     */
    public static Logger getLogger(Class clazz) {
        String packageName = getPkgName(clazz);
        return getLogger(packageName, getRBName(packageName));
    }

    public static Logger getLogger(Object o) {
        return getLogger(o.getClass());
    }

    /**
     * Each call adds a new FileHandler and leaves earlier handlers attached; an IOException from
     * opening the file comes back wrapped in DbUpdateException.
     */
    public static void setLogFile(Logger logger, String logFileName) throws DbUpdateException {
        try {
            Handler fileHandler = new FileHandler(logFileName);
            fileHandler.setFormatter(new SimpleFormatter());
            logger.setLevel(Level.ALL);
            logger.addHandler(fileHandler);
        } catch (IOException exc) {
            throw new DbUpdateException(exc);
        }
    }

    /**
     * A class in the default package has no dot, so substring(0, -1) throws
     * StringIndexOutOfBoundsException.
     */
    private static String getPkgName(Class clazz) {

        String fullClassName = clazz.getName();
        return fullClassName.substring(0, fullClassName.lastIndexOf("."));
    }

    private static String getRBName(String packageName) {
        int idx = packageName.lastIndexOf(".");
        // Appends the last package segment with its leading dot, e.g. "a.b.util" gives
        // "a.b.util.util".
        return (packageName + packageName.substring(idx));
    }

    public static LogRecord createLogRecord(Logger l, Level level, String messageKey, String parm, Throwable thrown) {
        return createLogRecord(l, level, messageKey, new Object[] { parm }, thrown);
    }

    /**
     * The level must not be null, since the LogRecord constructor rejects it; the bundle is null
     * when the logger was created without one.
     */
    public static LogRecord createLogRecord(Logger l, Level level, String messageKey, Object[] parms, Throwable thrown) {
        LogRecord lr = new LogRecord(level, messageKey);
        lr.setParameters(parms);
        lr.setThrown(thrown);
        lr.setResourceBundle(l.getResourceBundle());
        return lr;
    }

}
