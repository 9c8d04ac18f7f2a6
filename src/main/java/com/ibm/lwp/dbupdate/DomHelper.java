/*
 * Reads the update input file as XML validated against a schema on the classpath, with the
 * instance itself registered as the SAX error handler that logs problems. Static helpers read one
 * attribute or a text child, or render a DOM subtree into a StringBuffer as indented tag text. The
 * parse methods copy the optional attributes of a connect, database or version element into a
 * TargetDbInfo, and some of them also into a property table.
 */
package com.ibm.lwp.dbupdate;

import com.ibm.lwp.dbupdate.persist.DbType;
import com.ibm.lwp.dbupdate.util.LogHelper;
import com.ibm.lwp.dbupdate.util.StringHelper;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class DomHelper implements ErrorHandler {
	private static Logger	 				_logger			= LogHelper.getLogger(DomHelper.class);
	// computes the value of the specified attribute
	public static String getAttribute(Node aNode, String label) {
		String value = null;
		// getAttributes returns null for nodes that are not elements, so callers must pass an
		// element or the next line fails.
		NamedNodeMap attMap = aNode.getAttributes();
		Node attNode = attMap.getNamedItem(label);
		if (attNode != null) {
			value = attNode.getNodeValue();
		}
		return value;
	}

	/**
	 * Returns the value of the last direct text child, because each match overwrites the one
	 * before. Mixed content "a<b/>c" gives "c", and a node with no text child gives null.
	 */
	public static String getText(Node aNode) {
		String value = null;
		NodeList nodelist = aNode.getChildNodes();

		for (int j = 0; j < nodelist.getLength(); j++) {
			Node textNode = nodelist.item(j);
			if (textNode.getNodeType() == Node.TEXT_NODE) {
				value = textNode.getNodeValue();
			}
		}

		return value;
	}

	/**
	 * Recursive entry method to print a node and its children.
	 * 
	 * @param root
	 *            the root node from which to print
	 * @param level
	 *            indentation level of the root node.
	 */
	public static void dumpRecursively(Node root, int level, StringBuffer sb) {
		int i = 0, j = 0;

		if (root == null)
			return;

		// print children first
		NodeList childNodes = root.getChildNodes();
		// Children are written at level + 1; dumpNode has already written this node's opening tag
		// before calling here.
		for (j = 0; j < childNodes.getLength(); j++) {
			Node child = childNodes.item(j);
			if (child != null)
				dumpNode(child, level + 1, sb);
		}
		// then the closing tag
		if (childNodes.getLength() > 0) {
			for (i = 0; i < level; i++)
				sb.append(" ");
			sb.append("</" + root.getNodeName() + ">" + "\n");
		}
	}

	public static void dumpNode(Node node, int level, StringBuffer sb) {
		int k = 0;
		switch (node.getNodeType()) {
		case Node.ELEMENT_NODE:
		// Comment nodes share this branch but are dropped at the next test, because their node
		// name is "#comment".
		case Node.COMMENT_NODE:
			// don't print comments
			if (node.getNodeName().startsWith("#comment"))
				break;
			// get indentation spaces
			for (k = 0; k < level; k++)
				sb.append(" ");

			sb.append("<" + node.getNodeName());

			NamedNodeMap attrs = node.getAttributes();
			// Element nodes always have an attribute map, possibly empty, so for them the tag is
			// always closed and the recursion always runs.
			if (attrs != null) {
				int numAttrs = attrs.getLength();
				for (int i = 0; i < numAttrs; i++) {
					// print attributes as name=value
					sb.append(" " + attrs.item(i).getNodeName() + "="
							+ attrs.item(i).getNodeValue());
				}
				// A node with no children ends its opening tag with "/>" and gets no separate
				// closing tag.
				if (!node.hasChildNodes())
					sb.append("/>" + "\n"); // close only if no children
				else
					sb.append(">" + "\n");

				dumpRecursively(node, level, sb);
			}
			break;
		case Node.TEXT_NODE:
			String text = StringHelper.stripWhitespace(node.getNodeValue());
			if (text.length() == 0 || text.equals("\n") || text.equals("\\r"))
				// skip empty text and newlines
				break;
			else {
				// Text is indented one level deeper than its parent, and no newline follows it.
				for (k = 0; k < level + 1; k++)
					sb.append(" ");
				// print the text value
				sb.append(text);
			}
			break;
		default:
			// Other node types, such as CDATA or processing instructions, are written as a marker
			// with the type number and class, and no newline follows it.
			sb.append("OTHER NODE " + node.getNodeType() + ": "
					+ node.getClass());
			break;
		}
	}

	public void error(SAXParseException e) {
		// These handlers only log and return, so recoverable validation errors do not stop the
		// parse.
		_logger.log(Level.SEVERE, "err.sax.error", e);
	}

	public void warning(SAXParseException e) {
		_logger.log(Level.WARNING, "err.sax.error", e);
	}

	public void fatalError(SAXParseException e) {
		_logger.log(Level.SEVERE, "err.sax.error", e);
	}

	public NodeList getDocumentNodes(String filename)
	throws FactoryConfigurationError, ParserConfigurationException,
	SAXException, java.io.IOException {

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Validation runs against XML Schema, using the schema set two lines below.
		factory.setValidating(true);
		// do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaLanguage","http://www.w3.org/2001/XMLSchema");
		// The schema source is the dbupdate.xsd stream loaded from the classpath by this class's
		// loader.
		factory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaSource",getClass().getClassLoader().getResourceAsStream("com/ibm/lwp/dbupdate/dbupdate.xsd"));

		DocumentBuilder parser = factory.newDocumentBuilder();
		parser.setErrorHandler(this);
		Document doc = parser.parse(filename);
		// Returns the document's top-level children, not the root element itself.
		NodeList nodes  = doc.getChildNodes();
		return nodes;
	}
	

	public void parseConnectInfo(TargetDbInfo dbInfo, Node node, Hashtable props ){
		// Each attribute is optional, and only the ones present overwrite dbInfo, so values set
		// earlier (for example by the Ant setters) survive when an attribute is absent.
		String driverName = getAttribute(node, "driver");
		if(null != driverName){
			dbInfo.setJdbcDriver(driverName);
			props.put("DRIVER", driverName);
		}
		String url = getAttribute(node, "url");
		if(null != url){
			dbInfo.setUrl(url);
			props.put("URL", url);
		}
		String userid = getAttribute(node, "userid");
		if(null != userid){
			dbInfo.setUserid(userid);
			props.put("USERID", userid);
		}
		String password = getAttribute(node, "password");
		if(null != password){
			dbInfo.setPassword(password);
			// no put for these.  this'll go out to the log/console and we don't want 
			// password info disclosed
		}
		String schema = getAttribute(node, "schema");
		if(null != schema){
			// schema specifier -> qualifier.  if we've got a value, we
			// actually append a "."
			dbInfo.setSchema(schema+".");
			// logically, there is a difference between the 'null schema qualifier' and
			// an empty schema qualifier.  for example, 'db2comm.lwp_detail' is different
			// than '.lwp_detail'.  'db2comm.' would be different yet.
			props.put("SCHEMA", dbInfo.getSchema());			
		}
		_logger.log(Level.INFO, dbInfo.connectInfoToString());
		
	}
	
	public void  parseDbInfo(TargetDbInfo dbInfo, Node node) {
		String vendor =  getAttribute(node, "vendor");
		if(null != vendor){
			dbInfo.setDbVendor(DbType.get(vendor));
		}
		String majorVersion = getAttribute(node, "majorVersion");
		if(null != majorVersion){
			// new Integer throws NumberFormatException for text that is not an integer, such as
			// "9.7", and nothing here catches it.
			dbInfo.setDbMajorVersion(new Integer(majorVersion));
		}
		String minorVersion = getAttribute(node, "minorVersion");
		if(null != minorVersion){
			dbInfo.setDbMinorVersion(new Integer(minorVersion));
		}
		_logger.log(Level.INFO, dbInfo.dbInfoToString());
	}

	public void  parseVersionInfo(TargetDbInfo dbInfo, Node node) {
		String tableName = getAttribute(node, "table");
		if(null != tableName){
			dbInfo.setVersionTableName(tableName);
		}
		String columnName = getAttribute(node, "column");
		if(null != columnName){
			dbInfo.setVersionColumnName(columnName );
		}
		String minVersionStr = getAttribute(node, "minVersion");
		// Unlike the two version attributes in parseDbInfo, an empty minVersion is skipped instead
		// of reaching Integer.parseInt.
		if(null != minVersionStr && minVersionStr.length() > 0){
			dbInfo.setMinComponentVersion(Integer.parseInt(minVersionStr));
		}
		_logger.log(Level.INFO, dbInfo.versionInfoToString());
	}	
}
