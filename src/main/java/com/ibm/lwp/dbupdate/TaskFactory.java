/*
 * Builds a Task from a task element, or returns null when the element's version attribute does not
 * match the component version currently recorded in the database. It then reads nextVersion and
 * defaultAction. Each actions child becomes an ordered list of workers made by WorkerFactory,
 * assigned by the child's type attribute. One shared instance is reached through getInstance.
 */
package com.ibm.lwp.dbupdate;

import com.ibm.lwp.dbupdate.persist.DbConnection;
import com.ibm.lwp.dbupdate.util.LogHelper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class TaskFactory {
    private static TaskFactory _instance = new TaskFactory();

    static TaskFactory getInstance() { return _instance; }
    Logger _logger = LogHelper.getLogger(this);

    Task createTask(Node el, DbConnection connection, Hashtable properties, TargetDbInfo targetInfo) throws DbUpdateException {
    	Task taskRet = new Task();

    	//check versioning info
    	String minVersion = DomHelper.getAttribute(el, "version");
    	taskRet.setName(DomHelper.getAttribute(el, "name"));
    	
    	if (minVersion != null) {
			// A non-numeric version throws NumberFormatException out of createTask.
			taskRet.setVersion(new Integer(Integer.parseInt(minVersion)));
			int requestedVersion = taskRet.getVersion().intValue();
			int componentVersion = VersionHelper.getComponentVersion(targetInfo, connection);
			// Requires an exact match: with version 3, a database at 3 proceeds, while one at 2 or
			// 4 returns null and the caller skips the task.
			if ( componentVersion != requestedVersion ) {
				//skip task. Not at proper version.
				String taskName = taskRet.getName();
				if ( null == taskName || taskName.length() == 0 )
					taskName = "<no task name>";
				_logger.log(Level.INFO, "info.skip.task", new Object[] {taskName, Integer.toString(componentVersion), Integer.toString(requestedVersion)});
				return null;
			} else {
				_logger.fine("task meets required version " + requestedVersion);
			}
		}

		//check nextVersioning info	       	    	
		String nextVersion = DomHelper.getAttribute(el, "nextVersion");
		if (nextVersion != null) {
			taskRet.setNextVersion(new Integer(Integer.parseInt(nextVersion)));
		}
		
        String defaultAction = DomHelper.getAttribute(el, "defaultAction");
        if (defaultAction != null) {
            // Any other value, compared without case, leaves the Task default of FALSE_ACTION.
            if (defaultAction.equalsIgnoreCase("trueAction"))
                taskRet.setDefaultAction(Task.TRUE_ACTION);
            else if (defaultAction.equalsIgnoreCase("falseAction"))
                taskRet.setDefaultAction(Task.FALSE_ACTION);
        }

        taskRet.setName(DomHelper.getAttribute(el, "name"));
        
		NodeList children = el.getChildNodes();
		Node child;
		String actionType;
		// Never changed here, so every foe flag set below is true.
		boolean foe = true;
		ArrayList l;
		_logger.finest("Element has " + children.getLength() + " children");
		for ( int i = 0; i < children.getLength(); i++ ) {
			child = children.item(i);
			if ( child.getNodeType() == Node.ELEMENT_NODE ) {
				// Workers are built for every element child before its name is checked.
				l = getWorkers(child, connection, properties);
				String nodeName = child.getNodeName();
				_logger.finest("Element node has name " + nodeName);
				
				_logger.finest("Element node is: " + nodeName);
			
				if ( nodeName.equalsIgnoreCase("actions") ) {
					actionType = DomHelper.getAttribute(child, "type");
					// A second actions element of the same type replaces the earlier list rather
					// than adding to it.
					if ( actionType.equalsIgnoreCase("precondition")) {
						taskRet.setPreconditions(l);
						taskRet.setFoePrecondition(foe);
					} else if ( actionType.equalsIgnoreCase("true") ) {
						taskRet.setTrueActions(l);
						taskRet.setFoeTrueActions(foe);
					} else if ( actionType.equalsIgnoreCase("false") ) {
						taskRet.setFalseActions(l);
						taskRet.setFoeFalseActions(foe);
					}
				}
			}
		}
    	return taskRet;
    }
    
    private ArrayList getWorkers(Node el, DbConnection connection, Hashtable properties) throws DbUpdateException {
    	ArrayList l = new ArrayList();
		NodeList children = el.getChildNodes();
		Node child;
		_logger.finest("Element has " + children.getLength() + " children");
		// Only element children become workers, kept in document order, which is the order
		// executeWork runs them; text and comment nodes are skipped.
		for ( int i = 0; i < children.getLength(); i++ ) {
			child = children.item(i);
			if ( child.getNodeType() == Node.ELEMENT_NODE ) {
				_logger.finest("Element has name " + child.getNodeName());
				l.add(WorkerFactory.getInstance().createWorker(child, connection, properties));
			}
		}
		return l;
	}
}
