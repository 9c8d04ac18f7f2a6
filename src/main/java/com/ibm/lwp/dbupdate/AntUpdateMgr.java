/*
 * Ant task that collects connection settings, an input file and a property table through its
 * attribute setters, then hands them to process on the UpdateMgr fetched when the task is built.
 * Ant calls the setters before execute, so all values are in place by then. Any exception from the
 * update is rethrown as BuildException, which fails the build.
 */
package com.ibm.lwp.dbupdate;

import java.util.Hashtable;

import org.apache.tools.ant.BuildException;

public class AntUpdateMgr extends org.apache.tools.ant.Task {
	TargetDbInfo	_dbInfo = new TargetDbInfo();
	String			_inputFile = null;
	Hashtable 		_properties = new Hashtable();
	UpdateMgr		_mgr = UpdateMgr.getInstance();

	public void execute() {
		try {
			_mgr.process(_inputFile, _dbInfo, _properties);
		}
		catch (Exception e) {
			throw new BuildException(e);
		}
	}
	
	public void setProperties (Hashtable props){
		// Replaces the whole table rather than merging into the empty default.
		_properties = props;
	}
	public void setDbPwd(String pwd) {
		_dbInfo.setPassword(pwd);
	}
	public void setDbUser(String userid) {
		_dbInfo.setUserid(userid);
	}
	public void setJdbcDriver(String driver) {
		 _dbInfo.setJdbcDriver(driver);
	}
	public void setJdbcUrl(String url) {
		_dbInfo.setUrl(url);
	}
	
	public void setInputFile(String inputFile) {
		_inputFile = inputFile;
	}
	
	public void setLogFileName(String logFileName) {
		// Static setter on UpdateMgr, not on the _mgr instance.
		UpdateMgr.setLogName(logFileName);
	}
	public void setScriptFile(String scriptFileName) {
		_mgr._scriptFileName = scriptFileName;
	}
	public void setAppendScriptFile(String append) {
		// parseBoolean gives true only for "true" in any letter case; null or any other text gives
		// false.
		_mgr.setAppendToScript(Boolean.parseBoolean(append));
	}

}
