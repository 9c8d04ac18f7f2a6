package com.ibm.lwp.dbupdate;

import com.ibm.lwp.dbupdate.persist.DbConnection;
import com.ibm.lwp.dbupdate.persist.DbConnectionFactory;
import com.ibm.lwp.dbupdate.util.LogHelper;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds Worker instances from the nodes of the update file.
 */
class WorkerFactory {
    private static WorkerFactory _instance = new WorkerFactory();
	private static Logger _logger = LogHelper.getLogger(WorkerFactory.class);

	static WorkerFactory getInstance() {
        return _instance;
    }

	/**
	 * Creates a Worker based on the XML file contents
	 * @param childNode
	 * @param conn
	 * @param staticProps
	 * @return
	 */
	Worker createWorker(Node childNode, DbConnection conn, Hashtable staticProps) throws DbUpdateException {
		Worker w = null;
		String nodeName = childNode.getNodeName();
		if (nodeName.equalsIgnoreCase("sql")) {
			w = createSqlWorker(childNode, conn, staticProps);
		} else if (nodeName.equalsIgnoreCase("java")) {
			// Java workers ignore the passed connection and take a new one from
			// DbConnectionFactory.
			w = createJavaWorker(childNode, DbConnectionFactory.getConnection(), staticProps);
		} else {
			// An unknown element is only logged, and null is returned to the caller.
			_logger.log(Level.SEVERE, "err.unkown.node.type", nodeName);
		}

		return w;
	}

	/**
	 * Creates a SqlWorker based on the XML file contents
	 * @param sqlNode
	 * @param conn
	 * @param staticProps
	 * @return
	 */
	private SqlWorker createSqlWorker(Node sqlNode, DbConnection conn, Hashtable staticProps) {
		NodeList stmts = sqlNode.getChildNodes();

		//default is to fail on errors
		boolean failOnError = true;
		String errAttr = DomHelper.getAttribute(sqlNode, "failOnError");
		if (errAttr != null)
			failOnError = new Boolean(errAttr).booleanValue();

		// Count the stmt elements that have text
		int num = 0;
		// Only element children named stmt that have non-null text are counted. The second pass
		// below must use the same test, or the array will be misfilled.
		for (int i = 0; i < stmts.getLength(); i++) {
			Node child = stmts.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE
				&& child.getNodeName().equalsIgnoreCase("stmt")
				&& DomHelper.getText(child)!= null) {
				num++;
			}
		}

		// Copy them over to a String array
		String[] strStmts = new String[num];
		// With no statements, the SqlWorker receives an empty array rather than null.
		if (num > 0) {
			int counter = 0;
			for (int i = 0; i < stmts.getLength(); i++) {
				Node child = stmts.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE
					&& child.getNodeName().equalsIgnoreCase("stmt")
					&& DomHelper.getText(child)!= null) {
					strStmts[counter] = DomHelper.getText(child);
					_logger.finest(" SQLWorker creation, stmt =  " + strStmts[counter]);
					counter++;
				}
			}
		}

		SqlWorker w = new SqlWorker(staticProps, conn, strStmts);
		w.setFailOnError(failOnError);
		return w;
	}

	/**
	 * Creates a Worker based on the XML file contents
	 * @param javaNode
	 * @param conn
	 * @param staticProps
	 * @return
	 */
	private Worker createJavaWorker(Node javaNode, DbConnection conn,  Hashtable staticProps) throws DbUpdateException {

		//default is to fail on errors
		boolean failOnError = true;
		String errAttr = DomHelper.getAttribute(javaNode, "failOnError");
		if (errAttr != null)
			failOnError = new Boolean(errAttr).booleanValue();

		// A missing class attribute leads to Class.forName(null), which throws
		// NullPointerException and is not caught here.
		String className = DomHelper.getAttribute(javaNode, "class");
		Worker w = null;
		try {
			// The class must be a Worker subclass with an accessible no-argument constructor.
			// Otherwise a ClassCastException or one of the errors below occurs.
			w = (Worker) Class.forName(className).newInstance();
		} catch (ClassNotFoundException cnfEx) {
			_logger.log(Level.SEVERE, "err.class.not.found", className);
			throw new DbUpdateException("err.class.not.found" + className,cnfEx);
		} catch (InstantiationException instEx) {
			_logger.log(Level.SEVERE, "err.could.not.instantiate", className);
			throw new DbUpdateException("err.could.not.instantiate" + className, instEx);
		} catch (IllegalAccessException iaEx) {
			_logger.log(Level.SEVERE, "err.illegal.access", className);
			throw new DbUpdateException("err.illegal.access" + className, iaEx);
		}
		
		w.setStaticProps(staticProps);
		w.setConnection(conn);
		NodeList args = javaNode.getChildNodes();
		int len = args.getLength();
		for (int i = 0 ; i < len; i++) {
			Node child = args.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE
				&& child.getNodeName().equalsIgnoreCase("arg")) {
				// Arg elements become local properties, and a missing key or value attribute is
				// stored as whatever getAttribute returns.
				w.addProperty(DomHelper.getAttribute(child, "key"), DomHelper.getAttribute(child, "value"));
			}
		}
		// The created worker is returned wrapped in a JavaWorker rather than directly. Task reads
		// failOnError from the wrapper, so it gets the attribute's value.
		JavaWorker jw = new JavaWorker(w, className);
		jw.setFailOnError(failOnError);
		return jw;
	}
}
