package sample.workers;

import java.util.ArrayList;
import java.util.List;

import com.ibm.lwp.dbupdate.DbUpdateException;
import com.ibm.lwp.dbupdate.Worker;

/** A caller's worker: records each call it gets, and fails when it was given no args. */
public class RecordingWorker extends Worker {
	/**
	 * Static and never cleared, so records from every run add up.
	 */
	public static final List<String> CALLS = new ArrayList<String>();

	public void init() {
		CALLS.add("init " + getProperty("name"));
	}

	public void preInvoke() {
		CALLS.add("preInvoke");
	}

	public boolean execute() throws DbUpdateException {
		// Having no arg elements leaves the local properties empty, which is how tests make this
		// worker fail.
		if (getLocalProps().isEmpty()) {
			CALLS.add("fail");
			throw new DbUpdateException("no args");
		}
		// Records the schema and DB type exactly as the worker received them.
		CALLS.add("execute " + getSchema() + " " + getDBType());
		return true;
	}

	public void postInvoke() {
		CALLS.add("postInvoke");
	}
}
