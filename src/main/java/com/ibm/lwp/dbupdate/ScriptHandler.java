package com.ibm.lwp.dbupdate;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.LogRecord;

/**
 * ScriptHandler
 * filters and handles LogInfo objects that implement UpdateConsts.SCRIPT_LOG_LEVEL
 */
public class ScriptHandler extends FileHandler {

  /* pass throughs to the superclass */
  public ScriptHandler( String pattern, boolean append) throws IOException {
    super( pattern, append );
  }

  private State state = State.getInstance();
 
  /** 
   *  checks the LogRecord to see if it needs to be written to a file. 
   */
  public synchronized void publish( LogRecord lr ) 
  {
    Object[] parms = lr.getParameters();

    if (parms == null ) {
      return;
    }

    if ( !(parms[0] instanceof LogInfo)) {
        return;
    }

    LogInfo li = (LogInfo)parms[0];
    int logDirective = li.getDirective();
    if ( logDirective < UpdateConsts.MAX_BEGIN_DIRECTIVE ) {
      state.pushState(logDirective);
    } else if ( logDirective < UpdateConsts.MAX_END_DIRECTIVE ) {
      state.popState();
    }
    super.publish( lr );
  }


  /**
   * checks the Level in the LogRecord to see if it needs processing.
   */
  public boolean isLoggable( LogRecord lr ) {
    if (lr.getLevel() == UpdateConsts.SCRIPT_LOG_LEVEL) {
      Object[] parms = lr.getParameters();
      if (parms != null && parms[0] != null) {
        if ((parms[0]) instanceof LogInfo) {
          return true;
        }
      }
    }

    return false;
  }
}
