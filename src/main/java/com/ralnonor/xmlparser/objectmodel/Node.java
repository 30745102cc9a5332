package com.ralnonor.xmlparser.objectmodel;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * An OO representation of an XML node 
 *
 */

public class Node 
{
	/**
	 * The children of the current node
	 */
	
	public Vector children;
	
	/**
	 * The name of the node
	 */
	
	private String name;
	
	/**
	 * The text content of the node
	 */
	
	private StringBuffer text;
	
	/**
	 * The list of attributes and their respective values
	 */
	
	public Hashtable attributes;
	
	/**
	 * The parent node - null if this is the root
	 */

	private Node parent;
	
	/**
	 * Constructor to create a Node with the specified name
	 * 
	 * @param name		The name of the node
	 */
	
	public Node(Node parent, String name, Hashtable attributes) 
	{
		// A node built with a non-null parent is appended to that parent's children here, so
		// callers must not also call addChild on it or it will be listed twice.
		this.name 		= name;
		this.attributes = attributes;
		this.parent 	= parent;
		if (this.parent != null)
			this.parent.addChild(this);
	}
	
	/**
	 * Add some text to this node
	 * 
	 * @param text		The text to append to the node		
	 */
	
	public void addText(String text) 
	{
		// The buffer is created on first use; a null buffer means no text, which toString treats
		// the same as an empty one.
		if (this.text == null)
			this.text = new StringBuffer();
		
		this.text.append(text);
	}

	/**
	 * Set some text to this node
	 * 
	 * @param text		The text to replace the current text in the node		
	 */
	
	public void setText(String text) 
	{
		// A null argument throws NullPointerException, because a StringBuffer cannot be built from
		// null.
		this.text = new StringBuffer(text);
	}

	/**
	 * Gets the text contained with the node
	 * 
	 * @return	The text of this node
	 */
	
	public String getText() 
	{
		// A node without text yields an empty string, never null.
		if (text == null)
			return "";

		return text.toString();
	}
	
	/**
	 * Get the name of this node
	 * 
	 * @return	The node's name
	 */
	
	public String getName() 
	{
		return name;
	}

	/**
	 * Adds a node to the children of the current node
	 * 
	 * @param newChild		The new child node
	 */
	
	public void addChild(Node newChild) 
	{
		if(this.children == null)
			this.children = new Vector();

		children.addElement(newChild);
	}

	/**
	 * Remove a child
	 */

	public boolean removeChild(Node removeMe) 
	{
		// Returns false when this node has no children. Otherwise it removes only the first match,
		// trying direct children before searching depth-first through descendants.
		if(children == null)
			return false;
		
		if(children.removeElement(removeMe))
			return true;
		
		// Holding the Vector's lock keeps other threads from changing the children while they are
		// enumerated.
		synchronized(children)
		{
			for(Enumeration e=children.elements(); e.hasMoreElements(); )
			{
				Node curNode = (Node)e.nextElement();

				if(curNode.removeChild(removeMe))
					return true;
			}
		}

		return false;
	}

	/**
	 * Gets all child nodes with a given name
	 * 
	 * @param name		The name to look for
	 * @return	A vector of all the child nodes matching the name
	 */
	
	public Vector getChildrenByName(String name) 
	{
		Vector childList = new Vector();
		addChildrenNamed(name, childList);
		return childList;
	}

	/**
	 * Recursively looks for all nodes matching a given name then
	 * adds them to the list of found nodes.
	 * 
	 * @param name - the name to look for
	 * @param v - the list of found nodes
	 */
	
	public final void addChildrenNamed(String name, Vector v) 
	{
		// Nodes are collected in document order, each match added before its own descendants. With
		// no children, v is left as it was.
		if(children == null)
			return;

		try
		{
			synchronized(children)
			{
				for(Enumeration e=children.elements(); e.hasMoreElements(); )
				{
					Node curNode = (Node)e.nextElement();
					String nname = curNode.getName();
	
					if(nname.equals(name))
						v.addElement(curNode);
	
					curNode.addChildrenNamed(name, v);
				}
			}
		} catch(NoSuchElementException ex) 
		{
			// N/A
		}
	}

	/**
	 * Get the parent node
	 * 
	 * @return	This node's parent
	 */
	
	public Node getParent() 
	{
		return parent;
	}
	
	/**
	 * Writes this node to a byte array
	 * @return	The node as a byte array
	 */
	
	public byte[] getBytes() 
	{
		// Uses the platform's default character encoding.
		return toString().getBytes();
	}
	
	/**
	 * Export the node as an XML string
	 *  
	 * @return	The node as a string
	 */

	public String toString() 
	{
		String name = getName();
		
		StringBuffer tag = new StringBuffer("<");
		tag.append(name);

		if(attributes != null)
		{
			synchronized(attributes)
			{
				// Attribute order follows Hashtable enumeration, not the order in which attributes
				// were added.
				for(Enumeration e=attributes.keys(); e.hasMoreElements(); )
				{
					// put attributes inside element tag
					String localName = (String)e.nextElement();
					String value = (String)attributes.get(localName);
					tag.append(' ').append(localName).append("=\"").
						append(escape(value)).append('"');
				}
			}
		}

		// Self-closing form only when there are neither children nor any text.
		if((children == null || children.size() == 0) &&
					(text == null || text.length() == 0))
		{
			// end element tag immediately
			tag.append("/>");
		} else 
		{
			// close tag and put child tags inside
			tag.append(">");
			
			// All text is written ahead of all children, so text that sat between child elements
			// ends up before them.
			if (text != null)
				tag.append(escape(text.toString()));
			
			if(children != null)
			{
				synchronized(children)
				{
					for(Enumeration e=children.elements(); e.hasMoreElements(); )
					{
						Object curObj = e.nextElement();
						Node curNode = (Node)curObj;
						tag.append(curNode.toString());
					}
				}
			}
			tag.append("</").append(name).append(">");
		}
		return tag.toString();
	}
	
	/**
	 * Replaces XML special characters with their entity references
	 */

	private static String escape(String s)
	{
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Gets the value of the specified attribute
	 * 
	 * @param name		The name of the attribute
	 * @return	The attribute's value 
	 */
	
	public String getAttribute(String name) 
	{
		if (attributes == null)
			return null;
		
		return (String)attributes.get(name);
	}
	
	/**
	 * Sets the value of the specified attribute
	 * 
	 * @param name		The name of the attribute to set
	 * @param value		The value of the attribute
	 */

	public void setAttribute(String name, String value) 
	{
		if (name == null || value == null)
			return;
		
		if (attributes == null)
			attributes = new Hashtable();
		
		attributes.put(name, value);
	}

	/**
	 * Removes the specified attribute
	 * 
	 * @param name		The name of the attribute to remove 
	 */

	public void removeAttribute(String name)
	{
		if (attributes == null)
			return;

		attributes.remove(name);
	}
	
	/** 
	 * Replaces (or adds) a node to the tree
	 * 
	 * @param replaceWith		The new node
	 */

	public void replaceNode(Node replaceWith)
	{
		String nnsName = replaceWith.getName();

		Node replaceMe = null;

		// replaceWith must have a non-null attribute table, or this line throws
		// NullPointerException.
		String replaceXMLns = (String)replaceWith.attributes.get("xmlns");

		if(children == null)
		{
			addChild(replaceWith);
			return;
		}

		synchronized(children)
		{
			for(Enumeration e=children.elements(); e.hasMoreElements(); ) 
			{
				Node curNode = (Node)e.nextElement();

				String nodeName = curNode.getName();

				if(!nodeName.equals(nnsName))
					continue;

				// Without an xmlns on the new node, the first child with the same name is
				// replaced. With one, the child must also carry an equal xmlns. A replacement is
				// appended at the end rather than taking the old position.
				if(replaceXMLns == null)
				{
					children.removeElement(curNode);
					addChild(replaceWith);
					return;
				}

				if(curNode.attributes == null)
					continue;

				String curNodeXMLns = (String)curNode.attributes.get("xmlns");

				if( replaceXMLns.equals(curNodeXMLns))
				{
					children.removeElement(curNode);
					addChild(replaceWith);
					return;
				}
			}
		}

		// No matching child: the new node is simply appended.
		addChild(replaceWith);
	}

	/**
	 * Gets the children of this node
	 * 
	 * @return	The list of children
	 */
	
	public Vector getChildren() 
	{
		// Returns the live Vector, not a copy, or null if no child was ever added.
		if (children == null)
			return null;
		return children;
	}
}
