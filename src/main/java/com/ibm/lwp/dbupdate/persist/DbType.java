/*
 * Defines a fixed set of database types as type-safe constants whose integer ids index _names. get
 * maps a product name, such as JDBC metadata reports, to a type by substring tests whose order
 * matters. getSupported lists every name except UNKNOWN. Every instance gets the comment marker
 * "--" and the terminator ";", because the constructor's switch has only a default branch.
 */
package com.ibm.lwp.dbupdate.persist;

public final class DbType {
	private static final int _UNKNOWN_ID = 0;
	private static final int _DB2_ID = 1;
	private static final int _DB2J_ID = 2;
	private static final int _ORACLE_ID = 3;
	private static final int _SQLSERVER_ID = 4;
	private static final int _DB2JS_ID  = 5;
        private static final int _DERBY_ID = 6;

	/**
	 * Order must match the _ID constants, since toString and get index this array by id.
	 */
	private static final String _names[] =
		{
			"UNKNOWN",
			"DB2",
			"DB2J",
			"ORACLE",
			"SQLSERVER",
			"DB2JS",
                        "DERBY"
		};
	public static final DbType UNKNOWN = new DbType(_UNKNOWN_ID);
	public static final DbType DB2 = new DbType(_DB2_ID);
	public static final DbType DB2J = new DbType(_DB2J_ID);
	public static final DbType ORACLE = new DbType(_ORACLE_ID);
	public static final DbType SQLSERVER = new DbType(_SQLSERVER_ID);
	public static final DbType DB2JS = new DbType(_DB2JS_ID);
        public static final DbType DERBY = new DbType(_DERBY_ID);

	private String _commentDeliminator = null;
	private String _sqlCmdLineTerminator = null;
	private int _id;

	private DbType(int id)
	{
		_id = id;
		switch (_id)
		{
		default :
			_commentDeliminator = "--";
			_sqlCmdLineTerminator = ";";
			break;
		}
	}

	public String toString()
	{
		return _names[_id];
	}

	public boolean isUnknown()
	{
		return _id == _UNKNOWN_ID;
	}

	public int getInt()
	{
		return _id;
	}

	/**
	 * Tests run in this order and the first match wins: a name containing DB2J is tested before
	 * DB2, because "DB2J" also contains "DB2", and a DB2J name ending in S gives DB2JS.
	 */
	public static DbType get(String dbName)
	{
		if (dbName == null)
			return UNKNOWN;

		DbType retType = UNKNOWN;

		dbName = dbName.trim();
		String dbUpName = dbName.toUpperCase();

		if (dbUpName.lastIndexOf(_names[_DB2J_ID]) != -1)
		{
			if (dbUpName.endsWith("S"))
				retType = DB2JS;
			else
				retType = DB2J;
		}
                else if ( dbUpName.lastIndexOf(_names[_DERBY_ID]) != -1)
                {
                        // A name containing DERBY yields DB2J, not DERBY, so it gets the DB2J
                        // rewrites and shutdown handling.
                        retType = DB2J;
                }
		else if (dbUpName.lastIndexOf(_names[_DB2_ID]) != -1)
		{
			retType = DB2;
		}
		else if (dbUpName.lastIndexOf(_names[_ORACLE_ID]) != -1)
		{
			retType = ORACLE;
		}
		else if (dbUpName.lastIndexOf("CLOUDSCAPE") != -1)
		{
			// Any remaining name containing CLOUDSCAPE maps to DB2JS.
			retType = DB2JS;
		}
		else if (dbUpName.lastIndexOf("SQL SERVER") != -1)
		{
			// Both the spaced "SQL SERVER" and "SQLSERVER" map to SQLSERVER.
			retType = SQLSERVER;
		}
		else if (dbUpName.lastIndexOf(_names[_SQLSERVER_ID]) != -1)
		{
			retType = SQLSERVER;
		}
		return retType;
	}

	/**
	 * Starts at index 1 to skip UNKNOWN and yields "DB2,DB2J,ORACLE,SQLSERVER,DB2JS,DERBY".
	 */
	public static String getSupported()
	{
		StringBuffer buff = new StringBuffer("");
		int stringNdx = 1;
		for (int i = stringNdx; i < _names.length; i++)
		{
			if (i != stringNdx)
				buff.append(',');
			buff.append(_names[i]);
		}
		return buff.toString();
	}

	public String getCommentDeliminator()
	{
		return _commentDeliminator;
	}

	public String getSqlLineTerminator()
	{
		return _sqlCmdLineTerminator;
	}

}
