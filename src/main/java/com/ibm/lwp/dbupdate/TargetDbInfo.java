/*
 * Holds what is known about the target database for an update run: the expected vendor and
 * version, the version table and column with the minimum component version, and the JDBC
 * connection settings. The setters are package-private, so only code in this package fills it,
 * through the parse methods Processor calls for dbinfo, versioninfo and connectinfo elements.
 * Processor reads it to connect, to check the database and to copy values into its properties
 * table. Processor uses one instance for every dbupdate element, so values from one element carry
 * into the next unless overwritten.
 */
package com.ibm.lwp.dbupdate;

import com.ibm.lwp.dbupdate.persist.DbType;

public class TargetDbInfo {

  private String _component = null;
  private DbType _dbVendor = null;
  /**
   * -1 means not given; Processor logs the major and minor versions only when they differ from -1.
   */
  private int _dbMajorVersion = -1;
  private int _dbMinorVersion = -1;

  private String _versionTableName = null;
  private String _versionColumnName = null;
  /**
   * -1 means no minimum: verifyDbInfo checks the database's component version only when this is
   * above -1, and MIN_COMPONENT_VERSION is put into the properties only when it is not -1.
   */
  private int    _minComponentVersion = -1;

  private String _jdbcDriver = null;
  /**
   * When this is null, Processor.connect skips DbConnectionFactory.init and takes a connection
   * from the factory as it was last set up.
   */
  private String _url = null;
  private String _userid = null;
  private String _password = null;
  private String _schema = "";
  /**
   * Read by Processor in script mode to write the USE statement for a sqlserver target.
   */
  private String _dbName = null;

  public String getComponent() {
    return _component;
  }

  public DbType getDbVendor() {
    return _dbVendor;
  }

  public int getDbMajorVersion() {
    return _dbMajorVersion;
  }

  public int getDbMinorVersion() {
    return _dbMinorVersion;
  }

  public String getJdbcDriver() {
    return _jdbcDriver;
  }

  public int getMinComponentVersion() {
    return _minComponentVersion;
  }

  public String getPassword() {
    return _password;
  }

  public String getSchema() {
    return _schema;
  }

  public String getUrl() {
    return _url;
  }

  public String getUserid() {
    return _userid;
  }

  public String getVersionColumnName() {
    return _versionColumnName;
  }

  public String getVersionTableName() {
    return _versionTableName;
  }
  
  public String getDBName()
  {
	  return _dbName;
  }

  void setComponent(String val) {
    _component = val;
  }

  void setDbVendor(DbType val) {
    this._dbVendor = val;
  }

  void setDbMajorVersion(int val) {
    _dbMajorVersion = val;    
  }

  void setDbMinorVersion(int val) {
    _dbMinorVersion = val;     
  }

  void setJdbcDriver(String val) {
    _jdbcDriver = val;
  }
  
  void setMinComponentVersion(int val) {
    _minComponentVersion = val;
  }

  void setPassword(String val) {
    _password = val;
  }

  void setSchema(String val) {
    _schema = val;
  }

  void setUrl(String val) {
    _url = val;
  }
  
  void setUserid(String val) {
    _userid = val;
  }
  
  void setVersionColumnName(String val) {
    _versionColumnName = val;
  }

  void setVersionTableName(String val) {
    _versionTableName = val;
  }

  void setDbName(String val) {
    _dbName = val;
  }

  String dbInfoToString() {

    StringBuffer sb = new StringBuffer();
    // The vendor must be set before this is called; a null vendor throws NullPointerException
    // here.
    sb.append("dbVendor: '").append(_dbVendor.toString());
    sb.append("'  dbMajorVersion: '").append(_dbMajorVersion);
    sb.append("'  dbMajorVersion: '").append(_dbMajorVersion);
    sb.append("'  dbMinorVersion '").append(_dbMinorVersion).append("'");
    
    return sb.toString();
  }
  
  String versionInfoToString() {

    StringBuffer sb = new StringBuffer();
    sb.append("versionTableName: '").append(_versionTableName);
    sb.append("'  versionColumnName: '").append(_versionColumnName);
    sb.append("'  minComponentVersion: '").append(_minComponentVersion).append("'");
    return sb.toString();
  }

  String connectInfoToString() {

    StringBuffer sb = new StringBuffer();
    sb.append("JDBC driver: '").append(_jdbcDriver);
    sb.append("'  url: '").append(_url);
    sb.append("'  userid: '").append(_userid);
    sb.append("'  schema: '").append(_schema).append("'");
    return sb.toString();
  }

}
