/*
 * Parses provisioning text into a DOM tree and writes it back in one fixed form. Walks start at
 * root and visit element children only, through firstNode, nextNode, firstChild and nextSibling,
 * while the is* checks sort elements by tag name. toString and nodeToString rebuild the text from
 * the static builders rather than from a DOM serializer. A parsed request and a reply built by
 * hand therefore come out character for character alike and can be compared as strings. Each
 * builder writes its attributes in a fixed order and keeps only the ones its form names.
 */
package com.symbol.xml;

import java.io.StringReader;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * A provisioning document read with the DOM parser, and the builders that write its nodes.
 * toString writes every node as the builders do, so builder text can be searched for in it.
 */
public class XmlDocument {
	/**
	 * Tag names shared by the is* checks and the builders, so the tag that is recognised and the
	 * tag that is written are the same string. Matching against them is case-sensitive.
	 */
	private static final String DOCUMENT = "wap-provisioningdoc";
	private static final String CHAR = "characteristic";
	private static final String CHAR_QUERY = "characteristic-query";
	private static final String CHAR_ERROR = "characteristic-error";
	private static final String CHAR_FILTERED = "characteristic-filtered";
	private static final String PARM = "parm";
	private static final String PARM_QUERY = "parm-query";
	private static final String PARM_ERROR = "parm-error";
	private static final String PARM_DERIVED = "parm-derived";

	/**
	 * Document element of the parsed text, or null after a failed parse. Every walk that begins
	 * from a null node starts here. toString writes only this element's children inside fixed
	 * document tags, so a root of any name comes back as wap-provisioningdoc.
	 */
	private Element root;

	/*
	 * Text that is null or not XML gives a document with no nodes.
	 */
	public XmlDocument(String xml)
	{
		// Any parse failure lands in the catch, including a null string, because StringReader
		// throws on null.
		try
		{
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))).getDocumentElement();
		}
		catch (Exception ex)
		{
			root = null;
		}
	}

	/*
	 * The first element under the given node; under the root when it is null.
	 */
	public Node firstNode(Node node)
	{
		return firstChild(node == null ? root : node);
	}

	public Node nextNode(Node node)
	{
		return nextSibling(node);
	}

	public Node firstChild(Node node)
	{
		// A null node gives null, so callers can pass in the result of a lookup that found
		// nothing, as XmlParser.children does with find's result.
		return node == null ? null : element(node.getFirstChild());
	}

	public Node nextSibling(Node node)
	{
		// Unlike firstChild, this needs a non-null node.
		return element(node.getNextSibling());
	}

	// Text, comments and other non-element nodes are skipped.
	private static Node element(Node node)
	{
		// Returns the node itself when it is already an element, so callers can pass getFirstChild
		// or getNextSibling straight in and get the first element or null.
		while (node != null && node.getNodeType() != Node.ELEMENT_NODE)
			node = node.getNextSibling();
		return node;
	}

	private static boolean is(Node node, String... names)
	{
		// Compares the exact tag name. A null node never matches, so the is* checks accept the
		// null that the walks return at their end.
		return node != null && Arrays.asList(names).contains(node.getNodeName());
	}

	public boolean isCharacteristic(Node node)
	{
		return is(node, CHAR, CHAR_QUERY, CHAR_ERROR, CHAR_FILTERED);
	}

	public boolean isParm(Node node)
	{
		return is(node, PARM, PARM_QUERY, PARM_ERROR, PARM_DERIVED);
	}

	public boolean isQuery(Node node)
	{
		return is(node, PARM_QUERY, CHAR_QUERY);
	}

	public boolean isSelected(Node node)
	{
		return is(node, PARM_ERROR, CHAR_ERROR);
	}

	public boolean isDerived(Node node)
	{
		return is(node, PARM_DERIVED, CHAR_FILTERED);
	}

	public String getType(Node node)
	{
		// getAttribute gives an empty string, not null, when the attribute is absent.
		// XmlParser.find relies on that when it calls equalsIgnoreCase on the type.
		return ((Element) node).getAttribute("type");
	}

	public String getParmName(Node node)
	{
		return ((Element) node).getAttribute("name");
	}

	public String getParmValue(Node node)
	{
		return ((Element) node).getAttribute("value");
	}

	/*
	 * The version attribute, null when absent.
	 */
	public String getFormat(Node node)
	{
		return format((Element) node);
	}

	private static String format(Element element)
	{
		// hasAttribute tells a missing version (null) apart from version="" (empty), and
		// nodeToString writes these two cases with different builders.
		return element.hasAttribute("version") ? element.getAttribute("version") : null;
	}

	/*
	 * The attributes other than type, as written, null when there are none.
	 */
	public String getAttr(Node node)
	{
		return attr(node);
	}

	private static String attr(Node node)
	{
		// Each attribute other than type becomes name="value", escaped by quote and joined by
		// single spaces, in the order the DOM attribute map lists them. Example: type="X" a="1"
		// b="2" gives a="1" b="2", and type alone gives null.
		StringBuilder result = new StringBuilder();
		NamedNodeMap attributes = node.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++)
		{
			Node attribute = attributes.item(i);
			if (!attribute.getNodeName().equals("type"))
				result.append(result.length() == 0 ? "" : " ")
						.append(attribute.getNodeName()).append(quote(attribute.getNodeValue()));
		}
		return result.length() == 0 ? null : result.toString();
	}

	@Override
	public String toString()
	{
		// Writes the fixed document tags around each top-level element, so a document with no root
		// or no elements gives just the open and close tags.
		StringBuilder result = new StringBuilder(documentOpen());
		for (Node node = firstNode(null); node != null; node = nextNode(node))
			result.append(nodeToString(node));
		return result.append(documentClose()).toString();
	}

	/*
	 * The document's text, behind an XML declaration when asked for.
	 */
	public String render(boolean declaration)
	{
		// No newline or space separates the declaration from the document text.
		return (declaration ? "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" : "") + toString();
	}

	/*
	 * A node and its members as the builders write them. A query or derived characteristic with no
	 * members takes its empty-element form; elements of no known kind are left out.
	 */
	public static String nodeToString(Node node)
	{
		Element element = (Element) node;
		String type = element.getAttribute("type");
		String name = element.getAttribute("name");
		String desc = element.getAttribute("desc");
		StringBuilder members = new StringBuilder();
		// Members are written first for every kind, because the characteristic forms must know
		// whether any exist. Parms ignore them. An unknown child writes nothing, so it and
		// everything under it drop out.
		for (Node child = element(node.getFirstChild()); child != null; child = element(child.getNextSibling()))
			members.append(nodeToString(child));
		boolean empty = members.length() == 0;

		switch (node.getNodeName())
		{
		case PARM:
			// Parm forms keep only name, value and desc as each form needs, and any other
			// attribute on the element is lost.
			return valueParm(name, element.getAttribute("value"));
		case PARM_QUERY:
			return queryParm(name);
		case PARM_ERROR:
			return selectedParm(name, element.getAttribute("value"), desc);
		case PARM_DERIVED:
			return derivedParm(name, desc);
		case CHAR:
			// Example: a characteristic with type="AppMgr" version="7.0" holding one parm
			// Action=DoNothing comes back as the same text. Without a version attribute the
			// version is left out rather than written empty.
			return (format(element) == null ? charOpen(type) : charOpenWithFormat(type, format(element)))
					+ members + charClose();
		case CHAR_ERROR:
			// desc is always written, and comes out empty when absent because getAttribute never
			// returns null. version is written only when present.
			return selectedCharOpen(type, format(element), desc) + members + selectedCharClose();
		case CHAR_FILTERED:
			return empty ? filteredCharEmpty(type, desc)
					: filteredCharOpen(type, desc) + members + filteredCharClose();
		case CHAR_QUERY:
			// Only this form carries over every non-type attribute; the other forms keep a fixed
			// set.
			String attr = attr(node);
			if (empty)
				return attr == null ? terminalCharEmpty(type) : terminalCharEmptyWithAttr(type, attr);
			return (attr == null ? terminalCharOpen(type) : terminalCharOpenWithAttr(type, attr))
					+ members + terminalCharClose();
		default:
			return "";
		}
	}

	// An attribute value in quotes, escaped as XML needs; null is written as empty.
	private static String quote(String value)
	{
		if (value == null) return "=\"\"";
		// Ampersands are replaced first, so the entities added for <, > and quotes are not escaped
		// a second time. Example: a<b"c gives ="a&lt;b&quot;c". Apostrophes stay as they are
		// because values are always wrapped in double quotes.
		return "=\"" + value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;") + "\"";
	}

	private static String typed(String tag, String type)
	{
		// Leaves the tag open so callers can append further attributes and then close it with > or
		// />.
		return "<" + tag + " type" + quote(type);
	}

	public static String documentOpen()
	{
		return "<" + DOCUMENT + ">";
	}

	public static String documentClose()
	{
		return "</" + DOCUMENT + ">";
	}

	public static String charOpen(String type)
	{
		return typed(CHAR, type) + ">";
	}

	public static String charOpenWithFormat(String type, String format)
	{
		return typed(CHAR, type) + " version" + quote(format) + ">";
	}

	public static String charClose()
	{
		return "</" + CHAR + ">";
	}

	public static String selectedCharOpen(String type, String format, String desc)
	{
		// A null format leaves version out entirely; XmlParser.bindingError passes null here.
		return typed(CHAR_ERROR, type) + (format == null ? "" : " version" + quote(format))
				+ " desc" + quote(desc) + ">";
	}

	public static String selectedCharClose()
	{
		return "</" + CHAR_ERROR + ">";
	}

	public static String terminalCharEmpty(String type)
	{
		return typed(CHAR_QUERY, type) + "/>";
	}

	public static String terminalCharEmptyWithAttr(String type, String attr)
	{
		return typed(CHAR_QUERY, type) + " " + attr + "/>";
	}

	public static String terminalCharOpen(String type)
	{
		return typed(CHAR_QUERY, type) + ">";
	}

	public static String terminalCharOpenWithAttr(String type, String attr)
	{
		return typed(CHAR_QUERY, type) + " " + attr + ">";
	}

	public static String terminalCharClose()
	{
		return "</" + CHAR_QUERY + ">";
	}

	public static String filteredCharEmpty(String type, String desc)
	{
		// The self-closing form that nodeToString picks for a filtered characteristic with no
		// members.
		return typed(CHAR_FILTERED, type) + " desc" + quote(desc) + "/>";
	}

	public static String filteredCharOpen(String type, String desc)
	{
		return typed(CHAR_FILTERED, type) + " desc" + quote(desc) + ">";
	}

	public static String filteredCharClose()
	{
		return "</" + CHAR_FILTERED + ">";
	}

	public static String valueParm(String name, String value)
	{
		return "<" + PARM + " name" + quote(name) + " value" + quote(value) + "/>";
	}

	public static String queryParm(String name)
	{
		return "<" + PARM_QUERY + " name" + quote(name) + "/>";
	}

	public static String selectedParm(String name, String value, String desc)
	{
		// Attributes always come in the order name, value, desc, each quoted, with null written as
		// an empty value.
		return "<" + PARM_ERROR + " name" + quote(name) + " value" + quote(value) + " desc" + quote(desc) + "/>";
	}

	public static String derivedParm(String name, String desc)
	{
		return "<" + PARM_DERIVED + " name" + quote(name) + " desc" + quote(desc) + "/>";
	}

	// The forms that the service's summary reply is written with.
	public static String header()
	{
		return documentOpen();
	}

	public static String footer()
	{
		return documentClose();
	}

	public static String open(String type)
	{
		return charOpen(type);
	}

	/**
	 * Overloads the private element(Node) by number of arguments; this one writes a value parm.
	 */
	public static String element(String name, String value)
	{
		return valueParm(name, value);
	}

	public static String close()
	{
		return charClose();
	}
}
