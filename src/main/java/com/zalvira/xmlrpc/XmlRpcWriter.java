/*
 * Writes an XML-RPC methodCall, holding the method name and its parameters, through an XmlWriter.
 * Values of type String, Integer, Boolean, Double, Vector and Hashtable become typed value
 * elements, with arrays and structs handled by recursion. The caller reads the finished text from
 * the XmlWriter afterwards.
 */
package com.zalvira.xmlrpc;

import com.zalvira.xml.XmlWriter;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes XML-RPC request objects to an XmlWriter.
 */
public class XmlRpcWriter {

	public XmlWriter writer;

	public XmlRpcWriter( XmlWriter writer ) {
		this.writer = writer;
	}

	public void writeCall( String methodName, Vector params ) throws IOException {
		writer.write( "<?xml version=\"1.0\"?>\n" );
		writer.startTag( "methodCall" );

		writer.startTag( "methodName" );
		// text closes the open tag even when the name is empty, so endTag writes </methodName>
		// rather than />.
		writer.text( methodName );
		writer.endTag();

		// A null or empty params leaves out the params element entirely.
		if ( params != null && params.size() > 0 ) {
			writer.startTag( "params" );
			for ( int i=0; i<params.size(); i++ ) {
				writer.startTag( "param" );
				writeValue( params.elementAt( i ) );
				writer.endTag();
			}
			writer.endTag();
		}

		writer.endTag();
	}

	private void writeValue( Object value ) throws IOException {
		writer.startTag( "value" );

		if ( value instanceof String ) {
			writer.startTag( "string" );
			writer.text( (String) value );
		} else if ( value instanceof Integer ) {
			writer.startTag( "i4" );
			writer.text( ((Integer)value).intValue() + "" );
		} else if ( value instanceof Boolean ) {
			writer.startTag( "boolean" );
			writer.text( ((Boolean)value).booleanValue() ? "1" : "0" );
		} else if ( value instanceof Double ) {
			writer.startTag( "double" );
			writer.text( ((Double)value).toString() );
		} else if ( value instanceof java.util.Vector ) {
			writer.startTag( "array" );
			writer.startTag( "data" );
			Vector vec = (Vector)value;
			for ( int i=0; i<vec.size(); i++ ) {
				writeValue( vec.elementAt( i ) );
			}
			writer.endTag();
		} else if ( value instanceof Hashtable ) {
			writer.startTag( "struct" );

			Hashtable collection = (Hashtable)value;
			// Members follow the Hashtable's enumeration order, not the order of insertion, and
			// keys are written with toString.
			Enumeration keys = collection.keys();
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();

				writer.startTag( "member" );
				writer.startTag( "name" );
				writer.text( key.toString() );
				writer.endTag();
				writeValue( collection.get( key ) );
				writer.endTag();
			}
		} else {
			// Anything unmatched, null included, ends here.
			throw new IOException( "Unknown data type: " + value );
		}

		// Each branch leaves exactly one tag open after value, so this closes the type, array or
		// struct tag and the next call closes value. For arrays, data was already closed inside
		// the branch.
		writer.endTag();
		writer.endTag();
	}
}
