package com.ibm.lwp.dbupdate;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * formats the LogInfo information into the format specified. 
 */
public class ScriptFormatter extends Formatter {

  private static final String CRLF = System.getProperty("line.separator");
  private String _commentDelim  = null;
  private String _cmdLineTerminator = null;
  private State _state = null;
  private boolean _initialized = false;

  /**
   *   formats the LogInfo information into the format specified. 
   */
  public String format(LogRecord rec) {

	if (!_initialized) {
		init();
	}  
    
    Object[] parms = rec.getParameters();
  
    // without parameters there is no LogInfo to format
    if (parms == null) {
      return "INVALID LogInfo";
    }
  
    // we had better have only 1 parameter
    if (!(parms[0] instanceof LogInfo) ) {
      return "INVALID LogInfo";
    }

    // get the LogInfo object
    LogInfo li = (LogInfo)parms[0];
    
    // formatted LogInfo to be returned
    StringBuffer sb = new StringBuffer();
    
    // get the directive from LogInfo
    int directive = li.getDirective();
  
    switch (directive) {
	  case UpdateConsts.BEGIN_UPDATE:
	    // Begin Update
	    sb.append(CRLF);
	    sb.append(_commentDelim);
	    sb.append("******************");
	    sb.append(CRLF);	
		sb.append(_commentDelim);
		sb.append(li.getMessage());
		sb.append(CRLF);	
		break;

	  case UpdateConsts.HEADER:
		// header block, written only for the first component
		   if (UpdateMgr.getInstance().getCompNumber() == 1) {
			   sb.append(_commentDelim);
			   sb.append("Acme Corp. Confidential");
			   sb.append(CRLF); 
			   sb.append(_commentDelim);
			   sb.append(CRLF);
			   sb.append(_commentDelim);
			   sb.append("(C) Copyright Acme Corp. 2004");
			   sb.append(CRLF); 
			   sb.append(_commentDelim);
			   sb.append("The source code for this program is not published or otherwise ");
			   sb.append(CRLF);   
			   sb.append(_commentDelim);
			   sb.append("divested of its trade secrets, irrespective of what has been ");
			   sb.append(CRLF);   
			   sb.append(_commentDelim);
			   sb.append("deposited with the U.S. Copyright Office.");
			   sb.append(CRLF);   
			   sb.append(CRLF); 
		   }
		break;	
	  case UpdateConsts.BEGIN_TASK:
	  case UpdateConsts.END_TASK:
		sb.append(_commentDelim);
        sb.append(State.toString(directive));	  
		sb.append(" '");
        sb.append(li.getMessage());
        sb.append("'");
        // add a blank line in front of END_TASK
        if (directive == UpdateConsts.END_TASK) {
          // End Task
          sb.append(CRLF);
          sb.append(CRLF);
        }
        sb.append(CRLF);
        break;

	  case UpdateConsts.SQLSTMT:
        // Statements logged while BEGIN_ACTION_PREC is anywhere on the state stack are left out of
        // the script.
        if (!_state.isIn(UpdateConsts.BEGIN_ACTION_PREC)) {
          // only care about SQL staements not inside of action
          sb.append(li.getMessage());
          sb.append(_cmdLineTerminator);
          sb.append(CRLF);
        }
        break;
	  case UpdateConsts.END_UPDATE:
        sb.append(_commentDelim);
		sb.append(li.getMessage());
        sb.append(CRLF);
        sb.append(_commentDelim);		
		sb.append("******************");	
		sb.append(CRLF);		
        break;
	  // USE <dbname> statement, written without a line terminator
	  case UpdateConsts.SQL_USE_DB:
		  sb.append(li.getMessage());
		  sb.append(CRLF);
		  sb.append(CRLF);
		  break;
      default :
        break;
    }

  	return sb.toString(); 
  }

  /** 
   * Obtains the comment delimiter and the SQL line terminator
   * for the DbType of the Processor.
   */
    private void init() {
	
	if (!_initialized) {
		_commentDelim = Processor.getDbType().getCommentDeliminator() + " "; 
		_cmdLineTerminator = Processor.getDbType().getSqlLineTerminator();
		_state = State.getInstance();
		_initialized = true;
	}

    }


}
