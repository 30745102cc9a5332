package com.zalvira.xmlrpc;

import com.zalvira.xml.XmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

//todo: document this class
public class XmlRpcParser implements XmlParser.EventHandler  {

	public XmlParser parser;
	public String text;
	public InputStream input;
	public Vector params = new Vector();
	public Vector containers = new Vector();
	public Vector containerTypes = new Vector();
	public Vector memberNames = new Vector();
	public Object value;
	public String methodName;
	// false from a value's start until a typed value inside it is recorded
	public boolean typed;
	public boolean fault;

	public XmlRpcParser( InputStream input ) {
		this.parser = XmlParser.createParserInstance( this );
		this.input = input;
	}

	public String getMethodName() {
		return this.methodName;
	}

	public Vector getParams() {
		return this.params;
	}

	public Object parseResponse() throws IOException {
		parser.parse( input );

		System.out.println( params.toString() );

		// a fault response holds one struct with faultCode and faultString
		if ( fault ) {
			throw new IOException( "XML-RPC fault: " + ((Hashtable)params.elementAt( 0 )).get( "faultString" ) );
		}

		if ( params.size() > 0 ) {
			return params.elementAt( 0 );
		}

		return null;
	}

	public void tagStarted(XmlParser parser, String ns, String tagName, Hashtable attributes) {
		if ( tagName.equals( "data" ) ) {
			containerTypes.addElement( "array" );
			containers.addElement( new Vector() );
		} else if ( tagName.equals( "struct" ) ) {
			containerTypes.addElement( "struct" );
			containers.addElement( new Hashtable() );
		} else if ( tagName.equals( "value" ) ) {
			text = "";
			typed = false;
		} else if ( tagName.equals( "fault" ) ) {
			fault = true;
		}
	}

	public void plaintextEncountered(XmlParser parser, String ns, String text) {
		this.text = text;
	}

	public void tagEnded(XmlParser parser, String ns, String tagName) {
		boolean valueTag = false;

		if ( tagName.equals( "int" ) || tagName.equals( "i4" ) ) {
			value = Integer.valueOf( text );
			text = "";
			valueTag = true;
		} else if ( tagName.equals( "double" ) ) {
			value = Double.valueOf( text );
			text = "";
			valueTag = true;
		} else if ( tagName.equals( "string" ) || tagName.equals( "dateTime.iso8601" ) || tagName.equals( "base64" )
				|| ( tagName.equals( "value" ) && !typed ) ) {
			// a value with no type element is a string; dates and base64 are kept as their text
			value = text;
			text = "";
			valueTag = true;
		} else if ( tagName.equals( "boolean" ) ) {
			if ( text.equals( "true" ) || text.equals( "1" ) ) {
				value = Boolean.TRUE;
			} else {
				value = Boolean.FALSE;
			}

			text = "";
			valueTag = true;
		} else if ( tagName.equals( "data" ) || tagName.equals( "struct" ) ) {
			value = containers.lastElement();
			containers.removeElementAt( containers.size()-1 );
			containerTypes.removeElementAt( containerTypes.size()-1 );
			valueTag = true;
		} else if (tagName.equals( "member" ) ) {
			memberNames.removeElementAt( memberNames.size()-1 );
		} else if (tagName.equals( "name" ) ) {
			memberNames.addElement( text );
			text = "";
		}

		if ( valueTag ) {
			typed = true;
			if ( containers.size() > 0 ) {
				// If this tag is directly within a container, add
				if ( containerTypes.lastElement().equals( "struct" ) ) {
					((Hashtable)containers.lastElement()).put( memberNames.lastElement(), value );
				} else {
					((Vector)containers.lastElement()).addElement( value );
				}
			} else {
				// if this tag is direct child, add to root params
				params.addElement( value );
			}
		}
	}

	// TODO: Anything of interest here to handle?
	public void bytesParsed(XmlParser parser, int bcount) {
	}
}
