package com.symbol.xml;

import android.util.Log;

import java.util.ArrayList;

import org.w3c.dom.Node;

public class XmlParser2
{
	/**
	 * debug gates the Log.d calls. With it false, only the error log in getParmQueries is written.
	 */
	private static boolean debug = false;

    private XmlDocument helper;
	/*
	 * Constructor: wraps the given XML document
	 */
	public XmlParser2(XmlDocument xdoc)
	{
        // A null document is accepted; the methods that read it then return null.
        try
        {
            helper	= xdoc;
        }
        catch (Exception ex)
        {
        ex.getMessage();
        }
    }
	
	/*
	 * Renders the document, replacing every node of the type with the content of newParms.
	 * Without newParms the document is returned unchanged.
	 */
	public XmlDocument substitute(String type, XmlDocument newParms)
	{
        try
        {
        	if (helper == null) return null;
        	// Without a replacement the wrapped document object itself is returned.
        	if (newParms == null) return helper;

        	// Each top-level node is rendered separately between one shared document open and
        	// close.
        	StringBuilder newXML = new StringBuilder(XmlDocument.documentOpen());

        	Characteristic ch;
            Node node = helper.firstNode(null);
            for (; node != null;)
            {
            	ch = new Characteristic(node);
            	newXML.append(ch.render(type, newParms));
            	node = helper.nextNode(node);
            }
            newXML.append(XmlDocument.documentClose());
            
            return new XmlDocument(newXML.toString());
        }
        catch (Exception ex)
        {
        	return null;
        }
	}

	public XmlDocument setValue(String type, String value)
	{
        try
        {
        	if (helper == null) return null;

        	StringBuilder newXML = new StringBuilder(XmlDocument.documentOpen());

        	Characteristic ch;
            Node node = helper.firstNode(null);
            for (; node != null;)
            {
            	ch = new Characteristic(node);
            	// The top-level match ignores case, and the new format applies only to that node,
            	// not to nested ones. Rendering with a null key takes no key branch, so every node
            	// keeps its own flags.
            	if (helper.getType(node).equalsIgnoreCase(type)) ch.setFormat(value);
            	newXML.append(ch.renderWithValue(null, null));
            	node = helper.nextNode(node);
            }
            newXML.append(XmlDocument.documentClose());
            
            return new XmlDocument(newXML.toString());
        }
        catch (Exception ex)
        {
        	return null;
        }
	}
	
	public String getValue(XmlDocument xml, String type, String name)
	{
        try
        {
        	if (xml == null) return null;

            Node node = xml.firstNode(null);

            for (; node != null;)
            {
            	// Only the first top-level node whose type matches, ignoring case, is examined.
            	// null means no such node exists.
            	if (xml.getType(node).equalsIgnoreCase(type))
            	{
            		Node nodeChild = xml.firstChild(node);
            		String result = "";
            		for (; nodeChild != null;)
            		{
            			// Only direct children of the node are searched. If several parms share
            			// the name, the last one wins. A found node with no such parm yields ""
            			// rather than null.
            			if (xml.isParm(nodeChild) && xml.getParmName(nodeChild).equalsIgnoreCase(name))
            				result = xml.getParmValue(nodeChild);
            			nodeChild = xml.nextSibling(nodeChild);
            		}
            		return result;
            	}
            	
            	node = xml.nextNode(node);
            }
            return null;
        }
        catch (Exception ex)
        {
        	return null;
        }
	}
	/*
	 * Name: rebuild
	 * Output: 	text of the whole document in which the node of the type renders
	 * 			the parameter called name with the given value and description desc
	 * Parms: 	document, node name, parameter name, value, description
	 */
	public String rebuild(XmlDocument xdoc, String type, String name, String value, String desc)
	{
        try
        {
        	String result = XmlDocument.documentOpen();
        	Characteristic ch;
            Node node = xdoc.firstNode(null);
            for (; node != null;)
            {
            	// The name match ignores case and applies to top-level nodes only. Below a match,
            	// renderChildren recurses through all members; every other top-level node is
            	// rendered with its stored values.
            	if (xdoc.getType(node).equalsIgnoreCase(type))
            	{
                	ch = new Characteristic(node);
                	// renderChildren passes the three strings on to Parm.render. So the parm
                	// called name gets value as its value and desc as its description.
                	result = result + ch.renderChildren(name, value, desc);
            	}
            	else
            	{
                	ch = new Characteristic(node);
                	result = result + ch.renderWithValue(null, null);
            	}
            	node = xdoc.nextNode(node);
            }
            result = result + XmlDocument.documentClose();
            return result;
        }
        catch (Exception ex)
        {
        	return null;
        }
	}

	/*
	 * Replace any tokens as named by names with entries as provided by values
	 */
	public String replaceAll(String[] names, String[] values)
	{
        try
        {
        	if (helper == null) return null;
        	// Tokens and values are paired by position. Arrays of different length give null, and
        	// a null array ends in the catch with null.
        	if (names.length != values.length) return null;
            
        	// obtain initial XML document
        	String str = helper.toString();
        	
        	// search on tokens and replace with data
        	for (int i = 0; i < names.length; i++)
        	{
        		// String.replace takes the query text and the value text literally, so '$' and '\'
        		// in a value stay as they are. Pairs are applied in array order, each pass working
        		// on the result of the previous one. Exported parms are rendered as queryParm text,
        		// which this replaces with the valueParm text for the same name.
        		str = str.replace(XmlDocument.queryParm(names[i]), XmlDocument.valueParm(names[i], values[i]));
        	}
            return str;
        }
        catch (Exception ex)
        {
        	return null;
        }
	}
	
	/*
	 * Cursor form: obtain a list of top level fields
	 * Name: 	getNodeNames
	 * Output: 	array of field names
	 * Parms: 	none
	 */
	public String[] getNodeNames()
	{
        try
        {
        	ArrayList<String> nodelist = new ArrayList<String>();

        	if (helper == null) return null;
            
            Node node = helper.firstNode(null);
            // An empty document gives null rather than an empty array.
            if (node == null)
            	return null;
           for (; node != null;)
           {
        	  nodelist.add(helper.getType(node));
        	  node = helper.nextNode(node);
           }
           
           return nodelist.toArray(new String[nodelist.size()]);
        }
        catch (Exception ex)
        {
            return null;
        }
    }
	
	/*
	 * Cursor form: obtain the selected entities as found in a XML stream
	 * Name:	getParmQueries
	 * Output:	array of query parameter names for the selected Node
	 * Parms:	Node Name to locate
	 */
	public String [] getParmQueries(XmlDocument xdoc, String type)
	{
        Node node;
        String [] ret = null;

        try
        {
            for (node = xdoc.firstNode(null); node != null; node = xdoc.nextNode(node))
            {
            	// Only the first case-insensitive match counts, and only its exported parms are
            	// listed. null means no match or a failure.
            	if (xdoc.getType(node).equalsIgnoreCase(type))
            	{
            		Characteristic ch = new Characteristic(node);
           			ret = ch.parmNames();
            		return ret;
            	}
            }
            return ret;
        }
        catch (Exception ex)
        {
        	Log.e("XmlParser", "getParmQueries: Exception: " + ex);
            return ret;
        }
    }

	/*
	 * Cursor form: obtain the selected entities as found in a XML stream
	 * Name: getQueries
	 * Output: array of the type names of the children of the named node
	 */
	public String [] getQueries(String type)
	{
        Node node;
        String [] ret = null;
        
        try
        {
        	if (helper == null) return null;
            
            for (node = helper.firstNode(null); node != null; node = helper.nextNode(node))
            {
            	// Only the first case-insensitive match counts. Its direct child characteristics
            	// are listed; parms are excluded.
            	if (helper.getType(node).equalsIgnoreCase(type))
            	{
            		Characteristic ch = new Characteristic(node);
           			ret = ch.childNames();
                    return ret;
            	}
            }
            return ret;
        }
        catch (Exception ex)
        {
            return ret;
        }
    }
	
	/*
	 * Cursor form: obtain the selected entities as found in a XML stream
	 * Parameters: type: the type of the parent node whose children are to be selected
	 * Output: string array of the rendered children, each wrapped as a document
	 */
	public String [] getChildQueries(String type)
	{
        Node node;
        String [] ret = null;
        
        try
        {
            // A null helper ends in the catch and yields null. Each child of the first match
            // becomes its own document and is rendered with a null key, so no value is applied.
            for (node = helper.firstNode(null); node != null; node = helper.nextNode(node))
            {
            	if (helper.getType(node).equalsIgnoreCase(type))
            	{
            		Characteristic ch = new Characteristic(node);
            		ret = ch.childRenders(null, null);
                    return ret;
            	}
            }
            
            return ret;
            
        }
        catch (Exception ex)
        {
            return ret;
        }
    }
	
	/**
	 * removeField
	 * This method removes all references to a named field with the given value in the XML document 
	 * @param field: name of the field to be removed
	 * @param sValue: value of the field to be removed
	 * @return Document
	 */
	public XmlDocument removeField(String field, String sValue) 
	{
        if (helper == null) return null;
        
        String sData = helper.toString();
        // String.replace is literal and removes every occurrence of exactly the valueParm(field,
        // sValue) text. The same field with another value stays. There is no try block here, so
        // any exception reaches the caller, unlike the other methods.
        sData = sData.replace(XmlDocument.valueParm(field, sValue), "");
        
        return new XmlDocument(sData);
	}
	
	/**
	 * serialize
	 * This function emits a writeable XML string from a given XML Document
	 * 
	 * @param xdoc
	 * @param moduleTag
	 * @param moduleContent
	 * @return String
	 */
	public String serialize(XmlDocument xdoc, String moduleTag, String moduleContent)
	{
        try
        {
        	String result = XmlDocument.documentOpen();
        	
        	Characteristic ch;
            Node node;
            for (node = xdoc.firstNode(null); node != null; node = xdoc.nextNode(node))
            {
            	ch = new Characteristic(node);
            	// Every top-level node is rendered with the same key and value, so a matching node
            	// at any depth takes moduleContent as its description.
            	result = result + ch.renderWithValue(moduleTag, moduleContent);
            }
            result = result + XmlDocument.documentClose();
              return result;
        }
        catch (Exception ex)
        {
            return null;
        }
    }
	/**
	 * toDocument
	 * This function emits an XML document from a given XML Document
	 * 
	 * @param xdoc
	 * @param moduleTag
	 * @param moduleContent
	 * @return Document
	 */
	
	public XmlDocument toDocument(XmlDocument xdoc, String moduleTag, String moduleContent)
	{
        try
        {
        	// If serialize fails it returns null, and that null is passed to the XmlDocument
        	// constructor.
        	String serialized = serialize(xdoc, moduleTag, moduleContent);
        	
        	return new XmlDocument(serialized);
        }
        catch (Exception ex)
        {
        	return null;
        }
	}
	
	
	/**
	 * getFormat
     * This is a search utility returning the format of a named entity
	 *
	 * @param key
	 * @return String
	 */
    public String getFormat(String key)
    {
        try
        {
            for (Node node = helper.firstNode(null); node != null; node = helper.nextNode(node))
            {
            	if (helper.getType(node).equalsIgnoreCase(key))
    	  		{
    	  			return new Characteristic(node).getFormat();
    	  		}
            }
            return null;
        }
        catch (Exception ex)
        {
            return null;
        }
    }
    
    /*
	 **********************************************************************************************
		This class describes a characteristic node of the document together with its parameters
		and its child characteristics
	 **********************************************************************************************
	 */
    public class Characteristic
		{
			/**
			 * Members are kept in two lists, but each one carries an index in a single shared
			 * sequence that fixes the render order.
			 */
			private ArrayList<Characteristic> children;
			private ArrayList<Parm> parms;
			private String type;
			private String desc = "";
			private String attr = "";
			
			private boolean selected;
			private boolean filtered;
			private boolean terminal;
			
			private boolean endTag = false;
			
			private String format = "";
			
			private int index = 0;
			
			
			/*
			 **************************************************************************************
			 * Constructor
			 * Entity describes an XML node which defines a type
			 * Has an array of parameters and an array of child types
			 **************************************************************************************
			 */
			public Characteristic(Node nodeGiven)
			{
				int id;
				
				try
				{
					// Only characteristic nodes are read. For any other node, type and both lists
					// stay null, and the render methods return null from their catch.
					if (helper.isCharacteristic(nodeGiven))
					{
						// Flags and attributes are read through helper, the document given to the
						// outer parser. This holds even when the node comes from an XmlDocument
						// passed into a method.
						this.type = helper.getType(nodeGiven);
						this.selected = helper.isSelected(nodeGiven);
						this.filtered = helper.isDerived(nodeGiven);
						
	                	// A selected or derived node must carry a "desc" attribute. Without it
	                	// getNamedItem returns null and the exception ends the constructor.
	                	// children and parms then stay unset, so rendering this node's members
	                	// fails and the render methods return null.
	                	if (this.selected || this.filtered)
	                		this.desc = nodeGiven.getAttributes().getNamedItem("desc").getNodeValue();
	                	
	                	this.terminal = helper.isQuery(nodeGiven);
	                	
	                	this.attr = helper.getAttr(nodeGiven);
	                	
	                	this.format = helper.getFormat(nodeGiven);
	                	
	                	String sNode = XmlDocument.nodeToString(nodeGiven);
	                	if (debug) Log.d("XmlParser", "CharacteristicObject: nodeString: " + sNode);
	                	// The node text is scanned up to its first '>'; a '/' just before it means
	                	// the source element was self-closed. For example `<characteristic
	                	// type="a"/>` gives endTag true, while `<characteristic type="a">...`
	                	// gives false. endTag decides whether the render methods emit an
	                	// empty-element form and whether they append a close tag.
	                	id = sNode.indexOf(">");
	                	if (sNode.charAt(id - 1) == '/') this.endTag = true;
	                		else this.endTag = false;
	                	if (debug) Log.d("XmlParser", "CharacteristicObject: endTag: " + this.endTag);
	                	
	                	this.children = new ArrayList<Characteristic>();
	                	this.parms = new ArrayList<Parm>();
	                	
	            		Node nodeChild = helper.firstChild(nodeGiven);
	            		for (; nodeChild != null;)
	            		{
		            		if (helper.isParm(nodeChild)) this.addParm(new Parm(nodeChild));
		            		else if (helper.isCharacteristic(nodeChild)) this.addChild(new Characteristic(nodeChild));
		            		nodeChild = helper.nextSibling(nodeChild);
	            		}
	            		
	                	
						return;
					}
					
		        	return;
		        	
				}
		        catch (Exception ex)
		        {
		            if (debug) Log.d("XmlParser", "CharacteristicObject: Exception: " + ex);
		        	ex.getMessage();
		        	return;
		        }
			}
			
			/*
			 *************************************************************************
			 * command: 
			 * Find the length of the list of children and parameters associated with
			 * this node. Since each element may be rendered in any order
			 *************************************************************************
			 */
			private int childCount()
			{
				// The sum bounds the shared index sequence: valid member indices run from 0 to
				// childCount()-1.
				return this.parms.size() + this.children.size(); 
			}

			public String getType()
			{
	            String ret = null;
	            try
	            {
					ret = this.type;
	            }
	            catch (Exception ex) {}
	            return ret;
			}
			/*
			 *************************************************************************
			 * command: Render this node and its members; a node whose type equals the
			 * 			keyWord is replaced by the content of replacement.
			 * 
			 * Input:	keyWord = name of the node to replace
			 * 			replacement = document whose content replaces that node
			 * Output:	XML text describing the parse tree for this item
			 *************************************************************************
			 */
			public String render(String keyWord, XmlDocument replacement)
			{
	            String ret = null;
	            try
	            {
		            StringBuilder result= new StringBuilder();
	            	
	        		// If this is to be the generation of the selected Node then include other fields
	            	if (this.selected && !this.terminal && !this.filtered && !this.type.equals(keyWord))
	            	{
	            		result.append(XmlDocument.selectedCharOpen(this.type, this.format, this.desc));
	            	}
	            	else if (this.terminal && !this.selected && !this.filtered && !this.type.equals(keyWord)
	            				&& endTag)
	            	{
	            		if (this.attr == null)
		            		result.append(XmlDocument.terminalCharEmpty(this.type));
	            		else
		            		result.append(XmlDocument.terminalCharEmptyWithAttr(this.type, this.attr));
	            		// A self-closed terminal node returns at once, so neither members nor a
	            		// close tag are rendered for it.
	            		return result.toString();
	            	}
	            	else if (this.terminal && !this.selected && !this.filtered && !this.type.equals(keyWord)
	            				&& !endTag)
	            	{
	            		if (this.attr == null)
		            		result.append(XmlDocument.terminalCharOpen(this.type));
	            		else
		            		result.append(XmlDocument.terminalCharOpenWithAttr(this.type, this.attr));
	            	}
	            	else if (!this.terminal && !this.selected && this.filtered && !this.type.equals(keyWord))
	            	{
	            		if (endTag)
		            		result.append(XmlDocument.filteredCharEmpty(this.type, this.desc));
	            		else
		            		result.append(XmlDocument.filteredCharOpen(this.type, this.desc));
	            	}
	            	else if (!this.type.equals(keyWord) && !this.filtered)
	            	{
	            		// A null format gives the plain open form. Otherwise the format comes from
	            		// helper.getFormat or from setFormat.
	            		if (this.format == null)
		            		result.append(XmlDocument.charOpen(this.type));
	            		else
		            		result.append(XmlDocument.charOpenWithFormat(this.type, this.format));
	            	}
	            	else if (this.type.equals(keyWord))
	            	{
	            		// Replace the node named by keyWord with the content of replacement
	            		
	            		String str = replacement.toString();
	            		// The replacement document's own open and close wrappers are stripped, so
	            		// its content nests inside the surrounding output. The matched node's own
	            		// tags and members are dropped. The name match here is case-sensitive and
	            		// is tested at every depth.
	            		str = str.replace(XmlDocument.documentOpen(), "");
	            		str = str.replace(XmlDocument.documentClose(), "");
	            		return result.append(str).toString();
	            	}

	            	// Members are emitted by index, not list by list, so the source interleaving
	            	// of parms and child characteristics is kept. For each slot the parms are
	            	// searched first, then the children. A slot with no match in either list emits
	            	// nothing.
	            	int nTotal = this.childCount();
	            	for (int i = 0; i < nTotal; i++)
	            	{
	            		boolean bFound = false;

	            		for (int j = 0; j < this.parms.size(); j++)
	            		{
	            			if (this.parms.get(j).index == i)
	            			{
				        		// The derived flag takes precedence over selected. Only selected,
				        		// non-derived parms render with both their value and description.
				        		if (!this.parms.get(j).isSelected() && !this.parms.get(j).isDerived())
				        			result.append(this.parms.get(j).renderSimple()); 
				        		else if (this.parms.get(j).isDerived())
				        			result.append(this.parms.get(j).renderDerived());
				        		else
				        			result.append(this.parms.get(j).renderValue());
				        		bFound = true;
				        		break;
	            			}
	            		}

	            		if (!bFound)
	            		{
	            			for (int k = 0; k < this.children.size(); k++)
	            			{
	    	            		if (this.children.get(k).index == i)
	    	            		{
	    	    	        		result.append(this.children.get(k).render(keyWord, replacement));
	    	                		break;
	    	            		}
	            			}
	            		}
	            	}

	            	// Close tag. Selected and plain nodes were opened with their open form above, so
	            	// they are closed even when the source element was self-closed.
	            	if (!this.type.equals(keyWord) && this.selected && !this.terminal && !this.filtered)
	            	{
			        	result.append(XmlDocument.selectedCharClose());
	            	}
	            	else if (!this.type.equals(keyWord) && this.terminal && !this.selected && !endTag && !this.filtered)
	            	{
			        	result.append(XmlDocument.terminalCharClose());
	            	}
	            	else if (!this.type.equals(keyWord) && !this.filtered)
	            	{
			        	result.append(XmlDocument.charClose());
	            	}
	            	else if (!this.type.equals(keyWord) && this.filtered && !endTag)
	            	{
			        	result.append(XmlDocument.filteredCharClose());
	            	}
		            
	    			ret = result.toString();
	            }
	            catch (Exception ex) {}
	    		return ret;
			}
						
			
			/*
			 *************************************************************************
			 * command: 
			 * Render the contents of this node according to the names and values
			 * provided in the parameter list and the child list. Invoke self render
			 * in order to accumulate any child members
			 * 
			 * Input:	Field Key, e.g., cursor, script, etc.
			 * 			value to apply to the node named by the key
			 *************************************************************************
			 */
			public String renderWithValue(String key, String value)
			{
	            String ret = null;
	            try
	            {
		            StringBuilder result= new StringBuilder();
		            
		            boolean bFormCharOpen = false;
	            	
	            	// The node named by the key takes the given value as its description
	            	if (this.type.equals(key) && !this.terminal)
	            	{
	            		result.append(XmlDocument.selectedCharOpen(this.type, this.format, value));
	            	}
	        		// If this is to be the generation of the selected Node then include other fields
	            	else if (this.selected && !this.terminal && !this.filtered)
	            	{
	            		result.append(XmlDocument.selectedCharOpen(this.type, this.format, this.desc));
	            	}
	            	else if (this.type.equals(key) && this.terminal)
	            	{
		            	if (this.endTag)
		            		result.append(XmlDocument.filteredCharEmpty(this.type, value));
		            	else
		            		result.append(XmlDocument.filteredCharOpen(this.type, value));
	            	}
	            	else if (!this.selected && !this.terminal && this.filtered)
	            	{
	            		if (this.endTag)
		            		result.append(XmlDocument.filteredCharEmpty(this.type, this.desc));
	            		else
		            		result.append(XmlDocument.filteredCharOpen(this.type, this.desc));
	            	}
	            	
	            	else if (this.terminal && !this.selected && !this.filtered && this.endTag)
	            	{
	            		if (this.attr == null)
		            		result.append(XmlDocument.terminalCharEmpty(this.type));
	            		else
		            		result.append(XmlDocument.terminalCharEmptyWithAttr(this.type, this.attr));
	            		// Same early return as in render: a self-closed terminal node renders no
	            		// members and no close tag.
	            		return result.toString();
	            	}
	            	else if (this.terminal && !this.selected && !this.filtered && this.endTag == false)
	            	{
	            		if (this.attr == null)
		            		result.append(XmlDocument.terminalCharOpen(this.type));
	            		else
		            		result.append(XmlDocument.terminalCharOpenWithAttr(this.type, this.attr));
	            	}
	            	else
	            	{
	            		// This is the fallback for every remaining flag combination. bFormCharOpen
	            		// records that the plain open form was used, for the close step below.
	            		if (this.format == null)
		            		result.append(XmlDocument.charOpen(this.type));
		        		else
			        		result.append(XmlDocument.charOpenWithFormat(this.type, this.format));
			        	bFormCharOpen = true;
			        	if (debug) Log.d("XmlParser", "ToXML: bFormCharOpen=" + bFormCharOpen);
	            	}

	            	int nTotal = this.childCount();
	            	for (int i = 0; i < nTotal; i++)
	            	{
	            		boolean bFound = false;

	            		for (int j = 0; j < this.parms.size(); j++)
	            		{
	            			if (this.parms.get(j).index == i)
	            			{
				        		if (!this.parms.get(j).isSelected() && !this.parms.get(j).isDerived())
				        			result.append(this.parms.get(j).renderSimple()); 
				        		else if (this.parms.get(j).isDerived())
				        			result.append(this.parms.get(j).renderDerived());
				        		else
				        			result.append(this.parms.get(j).renderValue());
				        		bFound = true;
				        		break;
	            			}	// if
	            		}	// for

	            		if (!bFound)
	            		{
	            			for (int k = 0; k < this.children.size(); k++)
	            			{
	    	            		if (this.children.get(k).index == i)
	    	            		{
	    	    	        		result.append(this.children.get(k).renderWithValue(key, value));
	    	                		break;
	    	            		}	// if
	            			}	
	            		}	
	            	}	// for

	            	if (debug) Log.d("XmlParser", "ToXML: append formCharClose: builder.toString()=" + result.toString());
	            	
	            	// Close tag
	            	if ((this.type.equals(key) || this.selected) && !this.terminal && !this.filtered)
	            	{
			        	result.append(XmlDocument.selectedCharClose());
	            	}
	            	else if ((this.type.equals(key) || this.filtered) && !this.selected && this.endTag == false)
	            	{
			        	result.append(XmlDocument.filteredCharClose());
	            	}
	            	else if (this.terminal && !this.selected && this.endTag == false && !this.filtered)
	            	{
			        	result.append(XmlDocument.terminalCharClose());
	            	}
	            	else if (!this.endTag)
	            	{
			        	result.append(XmlDocument.charClose());
	            	}
	            	// A self-closed node still needs the form characteristic opened above closed
	            	else if (bFormCharOpen && this.endTag)
	            	{
			        	result.append(XmlDocument.charClose());
		            	if (debug) Log.d("XmlParser", "ToXML: append formCharClose: bFormCharOpen=" + bFormCharOpen);
	            	}
			        
	    			ret = result.toString();
	            }
	        	
	            // Normal return
	        	catch (Exception ex) {}
	        	
	            return ret;
			}
			
			public String renderChildren(String name, String value, String desc)
			{
	            String ret = null;
	            try
	            {
		            StringBuilder result= new StringBuilder();

		            // Open tag and parameter list
	            	if (this.selected && !this.terminal && !this.filtered)
	            		result.append(XmlDocument.selectedCharOpen(this.type, this.format, this.desc));
	            	else if (!this.selected && !this.terminal && this.filtered)
	            	{
	            		if (this.endTag)
		            		result.append(XmlDocument.filteredCharEmpty(this.type, this.desc));
	            		else
		            		result.append(XmlDocument.filteredCharOpen(this.type, this.desc));
	            	}
	            	else if (this.terminal && !this.selected && !this.filtered && this.endTag)
	            	{
	            		if (this.attr == null)
		            		result.append(XmlDocument.terminalCharEmpty(this.type));
	            		else
		            		result.append(XmlDocument.terminalCharEmptyWithAttr(this.type, this.attr));
	            		// Same early return: a self-closed terminal node renders no members and no
	            		// close tag.
	            		return result.toString();
	            	}
	            	else if (this.terminal && !this.selected && !this.filtered && this.endTag == false)
	            	{
	            		if (this.attr == null)
		            		result.append(XmlDocument.terminalCharOpen(this.type));
	            		else
		            		result.append(XmlDocument.terminalCharOpenWithAttr(this.type, this.attr));
	            	}
	            	else if (!this.filtered)
	            	{
	            		if (this.format == null)
		            		result.append(XmlDocument.charOpen(this.type));
	            		else
		            		result.append(XmlDocument.charOpenWithFormat(this.type, this.format));
	            	}

	            	int nTotal = this.childCount();
	            	for (int i = 0; i < nTotal; i++)
	            	{
	            		boolean bFound = false;

	            		for (int j = 0; j < this.parms.size(); j++)
	            		{
	            			if (this.parms.get(j).index == i)
	            			{
				        		// Only parms that are neither selected nor derived go through
				        		// Parm.render and can take the new value; selected and derived
				        		// parms keep their stored content.
				        		if (!this.parms.get(j).isSelected() && !this.parms.get(j).isDerived())
				        			result.append(this.parms.get(j).render(name, value, desc)); 
				        		else if (this.parms.get(j).isDerived())
				        			result.append(this.parms.get(j).renderDerived());
				        		else
				        			result.append(this.parms.get(j).renderValue());
				        		bFound = true;
				        		break;
	            			}
	            		}

	            		if (!bFound)
	            		{
	            			for (int k = 0; k < this.children.size(); k++)
	            			{
	    	            		if (this.children.get(k).index == i)
	    	            		{
	    	    	        		result.append(this.children.get(k).renderChildren(name, value, desc));
	    	                		break;
	    	            		}	// if
	            			}	// for
	            		}	// if
	            	}	// for

	            	// Close tag. As in render, selected and plain nodes are closed even when self-closed.
	            	if (!this.selected && !this.terminal &&  !this.filtered)
			        	result.append(XmlDocument.charClose());
	            	else if (this.selected && !this.terminal && !this.filtered)
			        	result.append(XmlDocument.selectedCharClose());
	            	else if (this.terminal && !this.selected && !this.filtered && !this.endTag)
			        	result.append(XmlDocument.terminalCharClose());
	            	else if (!this.terminal && !this.selected && this.filtered && !this.endTag)
			        	result.append(XmlDocument.filteredCharClose());

			        ret = result.toString();
	            }
		        catch (Exception ex) {}
			        return ret;
	        }
			
				/*
				 *************************************************************************
				 * command: set the index field of this object. This is used to control the
				 * 			insertion point within a list of this object's children and
				 * 			parameters in order to maintain a proper XML syntax
				 *************************************************************************
				 */
				public void setIndex(int nIndex)
				{
		            try
		            {
		            	this.index = nIndex;
						return;
		            }
		            catch (Exception ex)
		            {
		            	return;
		            }
				}
			
				/*
				 *************************************************************************
				 * command: add child to the child list for this object
				 *************************************************************************
				 */
				public void addChild(Characteristic newChild)
				{
		            try
		            {
		            	// The index is taken before the add, so parms and children share one
		            	// sequence 0..n-1 in document order. A parm, then a child, then a parm get
		            	// 0, 1 and 2. Taking it after the add would give 1, 2 and 3, and the
		            	// render loops, which walk 0..childCount()-1, would miss the last member.
		            	newChild.setIndex(this.childCount());
		            	this.children.add(newChild);
						return;
		            }
		            catch (Exception ex)
		            {
		            	return;
		            }
				}
			
				/*
				 *************************************************************************
				 * command: add parameter to the parameter list for this object
				 *************************************************************************
				 */
				public void addParm(Parm newParm)
				{
		            try
		            {
		            	// Uses the same shared counter as addChild. Parms and children must both
		            	// draw from childCount(), or their indices would collide and one member
		            	// would hide another.
		            	newParm.setIndex(this.childCount());
		            	this.parms.add(newParm);
						return;
		            }
		            catch (Exception ex)
		            {
		            	return;
		            }
				}
				
				/*
				 * command: mutator method to set the format for this node
				 */
				public void setFormat(String element)
				{
		            try
		            {
		            	this.format = element;
						return;
		            }
		            catch (Exception ex)
		            {
		            	return;
		            }
				}
				
				/*
				 * command: accessor method to obtain the format for this node
				 */
				public String getFormat()
				{
		            String ret = null;
		            try
		            {
		            	ret = this.format;
		            }
		            catch (Exception ex)
		            {
		            	return ret;
		            }
		    		return ret;
				}
				
				/*
				 *************************************************************************
				 * command: render each child of a node as a separate document
				 *************************************************************************
				 */
				public String[] childRenders(String key, String value)
				{
		            String [] ret = null;
		            try
		            {
		            	int nTotal = this.children.size();
		            	StringBuilder sb = new StringBuilder();
		            	ArrayList<String> list = new ArrayList<String>();
						for (int i = 0; i < nTotal; i++)
						{
				        	sb.append(XmlDocument.documentOpen());
			        		sb.append(this.children.get(i).renderWithValue(key, value));
				        	sb.append(XmlDocument.documentClose());
				        	list.add(sb.toString());
				        	// sb is cleared after each child, so every entry holds exactly one
				        	// wrapped child.
				        	sb.setLength(0);
						}
                       	ret = list.toArray(new String[list.size()]);
			    		return ret;
		            }
		            catch (Exception ex) {}
		    		return ret;
				}

				/*
				 *************************************************************************
				 * command: return an array of parameter names
				 * only parameters flagged as exported are included in the list
				 *************************************************************************
				 */
				public String[] parmNames()
				{
		            String [] ret = null;
		            try
		            {
		            	ArrayList<String> list = new ArrayList<String>();
		            	for (int i = 0; i < this.parms.size(); i++)
		            	{
		            		// Only exported parms are named, the same ones renderSimple emits as
		            		// query placeholders.
		            		if (this.parms.get(i).isExported())
		            			list.add(this.parms.get(i).name);
		            	}
                       	ret = list.toArray(new String[list.size()]);
			    		return ret;
		            }
		            catch (Exception ex) {}
		    		return ret;
				}
				
				/*
				 *************************************************************************
				 * command: obtain an array of type names for all the children
				 * of this Characteristic
				 *************************************************************************
				 */
				public String[] childNames()
				{
		            String [] ret = null;
		            try
		            {
		            	ArrayList<String> list = new ArrayList<String>();
		            	for (int i = 0; i < this.children.size(); i++)
		            		list.add(this.children.get(i).getType());
                       	ret = list.toArray(new String[list.size()]);
		            }
		            catch (Exception ex) {}
		    		return ret;
				}
				
				@Override
				public String toString()
				{
		            String ret = null;
		            try
		            {
		            	StringBuilder	result = new StringBuilder();
		            	// Every output line is prefixed with this node's type. Child output is
		            	// appended recursively, after all parms.
		            	String prefix = "Char: Type=" + this.type;

		            	// parms
		            	result.append(prefix + "\n\n");
		            	for (int i = 0; i < this.parms.size(); i++)
		            	{
		            		result.append(prefix + "; " + this.parms.get(i).toString());
		            		result.append("\n");
		            		result.append("\n");
		            	}
		            	
		            	// children
		            	for (int j = 0; j < this.children.size(); j++)
		            		result.append(prefix + "; " + this.children.get(j).toString());
	            		ret = result.toString();
		            }
		            catch (Exception ex) {}
		            return ret;
				}

			}	// Characteristic
	
    public class Parm
		{
			private String name;
			private String value;
			private String desc;
			private boolean exported;
			private boolean selected;
			private boolean derived;
			private int index = 0;
			
			/*
			 *****************************************************************************
			 * Constructor
			 * A parameter's name and value are expressed as XML attributes of the node
			 * corresponding to the Parm entity; each parameter has a selected flag
			 *****************************************************************************
			 */
			public Parm(Node nodeGiven)
			{
				try
				{
					if (helper.isParm(nodeGiven))
					{
						this.name = helper.getParmName(nodeGiven);
						this.value = helper.getParmValue(nodeGiven);
						this.selected = helper.isSelected(nodeGiven);
						this.derived = helper.isDerived(nodeGiven);
						
	                	// Same rule as for characteristics: a selected or derived parm must carry
	                	// "desc". Otherwise the constructor stops here, desc stays null and
	                	// exported stays false.
	                	if (this.selected || this.derived)
	                		this.desc = nodeGiven.getAttributes().getNamedItem("desc").getNodeValue();
	                	
	                	this.exported = helper.isQuery(nodeGiven);
					}
					else
					{
						this.name = "";
						this.value = "";
						this.selected = false;
						this.desc = "";
						this.exported = false;
						this.derived = false;
					}
				}
		        catch (Exception ex)
		        {
		        	ex.getMessage();
		        }
			}

	        public String render(String name, String value, String desc)
	        {
	            String ret = null;
	            try
	            {
	            	// The parm called name takes value as its value and desc as its
	            	// description; a derived one keeps only the description. The name match is
	            	// case-sensitive. Other parms render as stored: plain ones with their value,
	            	// exported ones as query placeholders.
	            	if (this.name.equals(name))
	                {
				        if (!this.derived)
				        	ret = XmlDocument.selectedParm(name, value, desc);
				        else
				        	ret = XmlDocument.derivedParm(name, desc);
	                }
	                else if (!this.exported)
	                	ret = XmlDocument.valueParm(this.name, this.value);
	                else
			        	ret = XmlDocument.queryParm(this.name);
	            }
	            catch (Exception ex) {}
	            return ret;
	        }
	        
			/*
			 *****************************************************************************
			 * command: set the index value for this parameter
			 *****************************************************************************
			 */
			public void setIndex(int nIndex)
			{
	            try
	            {
			        this.index = nIndex;
			        return;
	            }
	            catch (Exception ex)
	            {
	            	return;
	            }
			}

			/*
			 *****************************************************************************
			 * command: return the state of selected status for the invocant
			 *****************************************************************************
			 */
			public boolean isSelected()
			{
				boolean ret = false;
	            try
	            {
			        ret = this.selected;
	            }
	            catch (Exception ex) {}
				return ret;
			}

			/*
			 *****************************************************************************
			 * command: return the state of exported status for the invocant
			 *****************************************************************************
			 */
			public boolean isExported()
			{
				boolean ret = false;
	            try
	            {
			        ret = this.exported;
			        return ret;
	            }
	            catch (Exception ex) {}
				return ret;
			}
			
			/*
			 *****************************************************************************
			 * command: return the state of derived status for the invocant
			 *****************************************************************************
			 */
			public boolean isDerived()
			{
	            try
	            {
	            	return this.derived;
	            }
	            catch (Exception ex) {}
				return false;
			}
			
	        public String renderSimple()
	        {
	            String ret = null;
	            try
	            {
		            // An exported parm renders as a query placeholder that replaceAll can fill in
		            // later. A parm that is both exported and derived falls through to its stored
		            // value.
		            if (this.exported && !this.derived)
	            		ret = XmlDocument.queryParm(this.name);
	                else if (!this.exported && this.derived)
			        	ret = XmlDocument.derivedParm(this.name, this.desc);
	                else
			        	ret = XmlDocument.valueParm(this.name, this.value);
	            }
	            catch (Exception ex) {}
			    return ret;
	        }
	        
	        public String renderValue()
	        {
	            String ret = null;
	            try
	            {
					ret = XmlDocument.selectedParm(this.name, this.value, this.desc);
	            }
	            catch (Exception ex) {}
			    return ret;
	        }
	        
	        public String renderDerived()
	        {
	            String ret = null;
	            try
	            {
			        ret = XmlDocument.derivedParm(this.name, this.desc);
	            }
	            catch (Exception ex) {}
			    return ret;
	        }
	        
	        
	        @Override
	        public String toString()
	        {
	            String ret = null;
	            try
	            {
		            ret = "Parm: name=" + this.name + ", value=" + this.value;
	            }
	            catch (Exception ex) {}
	            return ret;
	        }
		}	// Parm

} // XmlParser2
