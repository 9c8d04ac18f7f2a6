/*
 * Strongly typed enumeration of operating systems, built on int ids that index a shared name
 * table. get maps an os.name-style string to one of five shared instances, and getCurrent applies
 * get to the os.name property, which is read once when the class loads. The instance predicates
 * compare ids, so a value read from get can be checked with == against the constants.
 */
package com.ibm.lwp.dbupdate.util;

/**
 * This class provides strongly typed, easy to use enumerators for OS things.
 * 
 */

public final class OSType {

    /**
     * The ids run from 0 to 4 and must stay in the same order as _names, because toString and get
     * index _names by id and getSupported walks from _WIN32_ID to the end.
     */
    private static final int _UNKNOWN_ID = 0;
    private static final int _WIN32_ID = _UNKNOWN_ID + 1;
    private static final int _AIX_ID = _WIN32_ID + 1;
    private static final int _LINUX_ID = _AIX_ID + 1;
    private static final int _OS400_ID = _LINUX_ID + 1;

    private int _id;

    private static final String[] _names = { "unknown", "win32", "aix", "linux", "OS/400" };
    /**
     * This is null if the property is unset, and get then returns UNKNOWN.
     */
    private static final String _currProp = System.getProperty("os.name");

    private OSType(int id) {
        this._id = id;
    }

    public String toString() {
        return _names[this._id];
    }

    /**
     * OS400 is neither Unix nor Windows here.
     */
    public boolean isUnix() {
        return this._id == _AIX_ID || this._id == _LINUX_ID;
    }

    public boolean isWindows() {
        return this._id == _WIN32_ID;
    }

    public boolean isUnknown() {
        return this._id == _UNKNOWN_ID;
    }

    public static String getCurrentProp() {
        return _currProp;
    }

    /**
     * this should probably cache the result...
     */
    public static OSType getCurrent() {
        return get(_currProp);
    }

    /**
     * Get the enum from a string.
     */
    public static OSType get(String name) {
        // Matching is case-insensitive after trimming; for example " Linux " gives LINUX, "OS/400"
        // gives OS400 and "Mac OS X" gives UNKNOWN.
        if (name == null)
            return OSType.UNKNOWN;
        name = name.trim();
        // Besides the canonical "win32", every os.name that starts with "Windows" matches.
        if (name.equalsIgnoreCase(_names[_WIN32_ID]) || name.regionMatches(true, 0, "Windows", 0, 7)) {
            return OSType.WIN32;
        } else if (name.equalsIgnoreCase(_names[_AIX_ID])) {
            return OSType.AIX;
        } else if (name.equalsIgnoreCase(_names[_LINUX_ID])) {
            return OSType.LINUX;
        } else if (name.equalsIgnoreCase(_names[_OS400_ID])) {
            return OSType.OS400;
        } else {
            return OSType.UNKNOWN;
        }
    }

    /**
     * Return a comma separated list of supported operating systems.
     */
    public static String getSupported() {
        StringBuffer buf = new StringBuffer("");
        // skip unknown
        for (int i = _WIN32_ID; i < _names.length; i++) {
            if (i != _WIN32_ID) {
                buf.append(',');
            }
            buf.append(_names[i]);
        }
        return buf.toString();
    }

    // static constants
    public static final OSType UNKNOWN = new OSType(_UNKNOWN_ID);
    /**
     * These are the only instances, since the constructor is private, so get and getCurrent always
     * return one of them.
     */
    public static final OSType WIN32 = new OSType(_WIN32_ID);
    public static final OSType AIX = new OSType(_AIX_ID);
    public static final OSType LINUX = new OSType(_LINUX_ID);
    public static final OSType OS400 = new OSType(_OS400_ID);

}
