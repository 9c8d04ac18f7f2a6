/*
 * Keeps one process-wide stack of directive codes that tracks which script blocks are open.
 * ScriptHandler pushes a code for each begin directive and pops one for each end directive before
 * the record is written, and ScriptFormatter asks isIn whether to leave out SQL statements, so
 * both must use the instance from getInstance. Codes are boxed through a cache of MAX_STATES
 * slots, so each code must lie from zero to MAX_STATES minus one.
 */
package com.ibm.lwp.dbupdate;

import java.util.EmptyStackException;
import java.util.Stack;

public class State extends Stack {
  private States _states = new States();
	/**
	 * Built when the class loads; every caller shares this stack, so pushes and pops from all
	 * writers must stay balanced.
	 */
	private static State _state = new State();

	public static State getInstance() {
		return _state;
	}
  
  /*
   * Returns the current state of the output file. 
   */
  public int currentState() {
    // UNDEFINED is returned when the stack is empty.
    int currentState = UpdateConsts.UNDEFINED;

    try {    
      Integer currState = (Integer)this.peek();
      currentState = currState.intValue();
    }
    catch (EmptyStackException ese) {
    }

    return currentState;
  }

  public void pushState(int newState) {
    this.push(_states.get(newState));
  }

  /**
   * Pops whatever is on top without checking it against the end directive; an end record on an
   * empty stack throws EmptyStackException.
   */
  public int popState() {
    return ((Integer)this.pop()).intValue();
  }

	/**
	 * search compares with equals and returns a distance from the top starting at 1, or -1 if
	 * absent, so a match anywhere counts: with BEGIN_UPDATE, BEGIN_TASK, BEGIN_ACTION_PREC pushed,
	 * isIn(BEGIN_ACTION_PREC) gives 1 and isIn(BEGIN_TASK) gives 2, both true.
	 */
	public boolean isIn(int state) {
		if (this.search(_states.get(state)) > 0) {
			return true;
		}
		return false;
	}

  private class States {
    /**
     * Creates one Integer per code on first use and reuses it afterwards; a code outside the array
     * throws ArrayIndexOutOfBoundsException.
     */
    private Object[] _ints = new Object[UpdateConsts.MAX_STATES];
    public Integer get(int n) {
      Object o = _ints[n];
      if (o == null) {
        o = new Integer(n);
        _ints[n] = o;
      }
      return (Integer)o;
    }
  }

  public static void main(String[] args) {
    new State().test();
  }

	/**
	 * Maps a directive code to its label. HEADER and SQL_USE_DB map to empty strings, and unlisted
	 * codes map to "unknown".
	 */
	public static String toString(int directive) {
    String s = "unknown";
    switch (directive) {
      case UpdateConsts.HEADER :
        s = "";
        break;
      case UpdateConsts.BEGIN_UPDATE :
        s = "Begin Update";
        break;
      case UpdateConsts.BEGIN_TASK :
        s = "Start Task";
        break;
      case UpdateConsts.BEGIN_ACTION_PREC :
        s = "BEGIN_ACTION_PREC";
        break;
      case UpdateConsts.BEGIN_ACTION_TRUE :
        s = "BEGIN_ACTION_TRUE";
        break;
      case UpdateConsts.BEGIN_ACTION_FALSE :
        s = "BEGIN_ACTION_FALSE";
        break;
      case UpdateConsts.BEGIN_SQLWORKER :
        s = "BEGIN_SQLWORKER";
        break;
      case UpdateConsts.BEGIN_JAVACLASS :
        s = "BEGIN_JAVACLASS";
        break;
      case UpdateConsts.END_UPDATE :
        s = "End Update";
        break;
      case UpdateConsts.END_ACTION_PREC :
        s = "END_ACTION_PREC";
        break;
      case UpdateConsts.END_ACTION_TRUE :
        s = "END_ACTION_TRUE";
        break;
      case UpdateConsts.END_ACTION_FALSE :
        s = "END_ACTION_FALSE";
        break;
      case UpdateConsts.END_SQLWORKER :
        s = "END_SQLWORKER";
        break;
      case UpdateConsts.END_JAVACLASS :
        s = "END_JAVACLASS";
        break;
      case UpdateConsts.END_TASK :
        s = "End Task";
        break;
      case UpdateConsts.DB_INFO :
        s = "DB_INFO";
        break;
      case UpdateConsts.CONNECT_INFO :
        s = "CONNECT_INFO";
        break;
      case UpdateConsts.VERSION_INFO :
			s = "VERSION_INFO";
        break;
      case UpdateConsts.SQLSTMT :
			s = "SQLSTMT";
        break;
      case UpdateConsts.SQL_USE_DB :
        s = "";
        break;
      case UpdateConsts.UNDEFINED :
        s = "UNDEFINED";
        break;
      case UpdateConsts.ERROR :
        s = "ERROR";
        break;
    }
		return s;
	}

  /**
   * Pushes 1, 2, 2, 2, prints state 2, then pops and prints 2, 2, 2, 1 in last-in, first-out
   * order.
   */
  private void test() {
    this.push(_states.get(1));
    this.push(_states.get(2));
    this.push(_states.get(2));
    this.push(_states.get(2));
    System.out.println("state = " + this.currentState());

    System.out.println(((Integer)this.pop()).intValue());
    System.out.println(((Integer)this.pop()).intValue());
    System.out.println(((Integer)this.pop()).intValue());
    System.out.println(((Integer)this.pop()).intValue());
  }

}
