package com.zalvira.xmlrpc;

import com.zalvira.util.connection.ConnectionFactory;
import com.zalvira.xml.XmlWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

/**
 * Calls a method of an XML-RPC server: the call is posted to the server's URL and the first
 * parameter of the response is returned; a fault response is thrown as an IOException.
 */
public class XmlRpcClient {

	public String url;

	public XmlRpcClient( String url ) {
		this.url = url;
	}

	public Object execute( String methodName, Vector params ) throws Exception {
		XmlWriter writer = new XmlWriter();
		new XmlRpcWriter( writer ).writeCall( methodName, params );

		HttpConnection conn = ConnectionFactory.createHttpConnection( url );
		try {
			conn.setRequestMethod( HttpConnection.POST );
			conn.setRequestProperty( "Content-Type", "text/xml" );
			OutputStream out = conn.openOutputStream();
			try {
				out.write( writer.getString().getBytes( "UTF-8" ) );
			} finally {
				out.close();
			}

			int response = conn.getResponseCode();
			if ( response != HttpConnection.HTTP_OK ) {
				throw new IOException( "HTTP response code: " + response );
			}
			InputStream in = conn.openInputStream();
			try {
				return new XmlRpcParser( in ).parseResponse();
			} finally {
				in.close();
			}
		} finally {
			conn.close();
		}
	}
}
