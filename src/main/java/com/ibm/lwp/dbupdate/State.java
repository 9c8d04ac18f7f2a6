package com.ibm.lwp.dbupdate;

import java.util.EmptyStackException;
import java.util.Stack;

/**
 * A single process-wide stack of directive codes, shared by ScriptHandler and ScriptFormatter.
 */
public class State extends Stack {
  private States _states = new States();
	private static State _state = new State();

	public static State getInstance() {
		return _state;
	}
  
  /*
   * Returns the current state of the output file. 
   */
  public int currentState() {
    // 295 ("UNDEFINED") is returned when the stack is empty.
    int currentState = 295;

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

  public int popState() {
    return ((Integer)this.pop()).intValue();
  }

	public boolean isIn(int state) {
		// search() uses equals and returns a 1-based position, or -1 when the value is absent.
		if (this.search(_states.get(state)) > 0) {
			return true;
		}
		return false;
	}

  private class States {
    /**
     * Caches Integer objects for codes 0 to 300. A code above 300 or below 0 throws
     * ArrayIndexOutOfBoundsException.
     */
    private Object[] _ints = new Object[301];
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
	 * Maps a directive code to its label. 3 and 225 map to empty strings, and unlisted codes map
	 * to "unknown".
	 */
	public static String toString(int directive) {
    String s = "unknown";
    switch (directive) {
      case 3 :
        s = "";
        break;
      case 5 :
        s = "Begin Update";
        break;
      case 10 :
        s = "Start Task";
        break;
      case 15 :
        s = "BEGIN_ACTION_PREC";
        break;
      case 16 :
        s = "BEGIN_ACTION_TRUE";
        break;
      case 17 :
        s = "BEGIN_ACTION_FALSE";
        break;
      case 20 :
        s = "BEGIN_SQLWORKER";
        break;
      case 30 :
        s = "BEGIN_JAVACLASS";
        break;
      case 105 :
        s = "End Update";
        break;
      case 115 :
        s = "END_ACTION_PREC";
        break;
      case 116 :
        s = "END_ACTION_TRUE";
        break;
      case 117 :
        s = "END_ACTION_FALSE";
        break;
      case 120 :
        s = "END_SQLWORKER";
        break;
      case 130 :
        s = "END_JAVACLASS";
        break;
      case 110 :
        s = "End Task";
        break;
      case 205 :
        s = "DB_INFO";
        break;
      case 210 :
        s = "CONNECT_INFO";
        break;
      case 215 :
			s = "VERSION_INFO";
        break;
      case 220 :
			s = "SQLSTMT";
        break;
      case 225 :
        s = "";
        break;
      case 295 :
        s = "UNDEFINED";
        break;
      case 300 :
        s = "ERROR";
        break;
    }
		return s;
	}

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
