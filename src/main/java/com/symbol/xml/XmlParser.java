/*
 * Static helpers over XmlDocument, used when requests are handled and error replies are built.
 * Most calls build a new XmlParser2 over the given document and return the result of one of its
 * methods. tagNames, children and find work directly through XmlDocument's walk, and bindingError
 * uses its builders. createErrorNode and buildErrorMessage are aliases of errorDoc and
 * errorResult. The characteristic handlers call them in that order to fill lastError: the first
 * gives an error document, and the second turns it into the message.
 */
package com.symbol.xml;

import java.util.ArrayList;

import org.w3c.dom.Node;

/**
 * Static entry points that the service and its characteristics call; each works through XmlParser2
 * where one of its methods fits.
 */
public class XmlParser
{
	private static final String VERSION = "2.0";

	public static String version()
	{
		return VERSION;
	}

	public static String[] rootNames(XmlDocument doc)
	{
		return new XmlParser2(doc).getNodeNames();
	}

	/*
	 * Types of the top-level characteristic queries; none for an ordinary request.
	 */
	public static String[] tagNames(XmlDocument doc)
	{
		// Only the root's direct children are checked, so a nested characteristic-query is not
		// listed. Example: a document holding characteristic-query type="AppMgr" gives {"AppMgr"}.
		ArrayList<String> types = new ArrayList<String>();
		for (Node node = doc.firstNode(null); node != null; node = doc.nextNode(node))
			if (doc.isCharacteristic(node) && doc.isQuery(node)) types.add(doc.getType(node));
		return types.toArray(new String[types.size()]);
	}

	/*
	 * Names of the parms, queries left out, of the first characteristic of the type at any depth;
	 * an empty array when there is none.
	 */
	public static String[] children(XmlDocument doc, String type)
	{
		ArrayList<String> names = new ArrayList<String>();
		// When no characteristic matches, node is null and firstChild(null) returns null. The loop
		// then never runs and the array is empty.
		Node node = find(doc, doc.firstNode(null), type);
		for (Node child = doc.firstChild(node); child != null; child = doc.nextSibling(child))
			if (doc.isParm(child) && !doc.isQuery(child)) names.add(doc.getParmName(child));
		return names.toArray(new String[names.size()]);
	}

	private static Node find(XmlDocument doc, Node node, String type)
	{
		// Depth-first and pre-order: a characteristic is tested before its members, and its
		// members before later siblings. Elements that are not characteristics are skipped along
		// with everything inside them. Types match ignoring case, so "appmgr" finds type="AppMgr".
		for (; node != null; node = doc.nextSibling(node))
		{
			if (!doc.isCharacteristic(node)) continue;
			if (doc.getType(node).equalsIgnoreCase(type)) return node;
			Node found = find(doc, doc.firstChild(node), type);
			if (found != null) return found;
		}
		return null;
	}

	public static String getValue(XmlDocument doc, String type, String name)
	{
		return new XmlParser2(doc).getValue(doc, type, name);
	}

	public static String getText(XmlDocument doc, String type)
	{
		return new XmlParser2(doc).getFormat(type);
	}

	public static XmlDocument replace(XmlDocument doc, String name, String value)
	{
		return new XmlParser2(doc).removeField(name, value);
	}

	public static XmlDocument versionReply(XmlDocument doc, String type, String version)
	{
		return new XmlParser2(doc).setValue(type, version);
	}

	public static String[] subTags(XmlDocument doc, String type)
	{
		return new XmlParser2(doc).getQueries(type);
	}

	public static String[] attrs(XmlDocument doc, String type)
	{
		return new XmlParser2(doc).getChildQueries(type);
	}

	public static XmlDocument merge(XmlDocument doc, String type, XmlDocument part)
	{
		return new XmlParser2(doc).substitute(type, part);
	}

	public static String[] names(XmlDocument doc, String type)
	{
		return new XmlParser2(doc).getParmQueries(doc, type);
	}

	public static String responses(XmlDocument doc, String[] names, String[] values)
	{
		return new XmlParser2(doc).replaceAll(names, values);
	}

	public static XmlDocument errorDoc(XmlDocument doc, String type, String desc)
	{
		return new XmlParser2(doc).toDocument(doc, type, desc);
	}

	public static XmlDocument createErrorNode(XmlDocument doc, String type, String desc)
	{
		// Alias of errorDoc under the name the characteristic handlers call.
		return errorDoc(doc, type, desc);
	}

	public static String errorText(XmlDocument doc, String type, String desc)
	{
		return new XmlParser2(doc).serialize(doc, type, desc);
	}

	public static String errorResult(XmlDocument doc, String type, String name, String value, String desc)
	{
		return new XmlParser2(doc).rebuild(doc, type, name, value, desc);
	}

	public static String buildErrorMessage(XmlDocument doc, String type, String name, String value, String desc)
	{
		// Alias of errorResult, and takes the document that createErrorNode returned.
		return errorResult(doc, type, name, value, desc);
	}

	/*
	 * A document with one error characteristic of the type, holding one error parm per entry.
	 */
	public static XmlDocument bindingError(XmlDocument doc, String type, String desc, String[] names,
			String[] values, String[] descs)
	{
		// names, values and descs each need at least names.length entries, or the loop throws
		// ArrayIndexOutOfBoundsException. The built text is parsed back, so callers get nodes
		// rather than a string. Example: type T, desc d and one entry N, V, e give an error
		// characteristic with type="T" desc="d" and no version, holding one parm-error with name
		// N, value V and desc e.
		StringBuilder xml = new StringBuilder(XmlDocument.documentOpen());
		xml.append(XmlDocument.selectedCharOpen(type, null, desc));
		for (int i = 0; i < names.length; i++)
			xml.append(XmlDocument.selectedParm(names[i], values[i], descs[i]));
		xml.append(XmlDocument.selectedCharClose()).append(XmlDocument.documentClose());
		return new XmlDocument(xml.toString());
	}
}
