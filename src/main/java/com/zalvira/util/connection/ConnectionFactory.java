package com.zalvira.util.connection;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;

/**
 * The ConnectionFactory creates MIDP/CLDC connection objects used to handle network traffic
 * from within the device.
 */
public class ConnectionFactory {

  public ConnectionFactory() {
    super();
  }

 /**
  * Create an HTTP connection using the URL provided.
  * @param url an HTTP type URL.
  * @return the HTTPConnection.
  * @throws IOException
  */
 public static HttpConnection createHttpConnection(String url) throws IOException {
  // The cast throws ClassCastException if the URL scheme opens something other than an
  // HttpConnection.
  return (HttpConnection) Connector.open(url);
 }

 /** Create an HTTP connection.
  * @param url, the host used to make the connection
  * @param port, the port to connect on.
  * @param mode, the mode for how to read/write to the connection.
  * @throws IOException if there are problems with the connection.
  * @return the HTTP connection.
  */
 public static HttpConnection createHttpConnection(String url, int port, 
  String mode) throws IOException {
   // Only host and port go into the URL, so no path is requested, and mode is not applied; port
   // 8080 gives the suffix :8080.
   String connectString = "http://" + url + ":" + port;

   return (HttpConnection) Connector.open(connectString);
 }

 /** Create a Socket connection.
  * @param url, the host used to make the connection
  * @param port, the port to connect on.
  * @return the Socket Connection
  */
 public static SocketConnection createSocketConnection(String url, int port)
  throws IOException {
   // The host must not carry its own scheme or port, since both are added here.
   String connectString = "socket://" + url + ":" + port;

   return (SocketConnection) Connector.open(connectString);
 }

 /** Create an SSL connection.
  * @param url, the host used to make the connection
  * @param port, the port to connect on.
  * @return the SSL Connection
  */
 public static SocketConnection createSSLConnection(String url, int port)
  throws IOException {
   // The ssl scheme yields a SecureConnection, which is a SocketConnection subtype, so the cast
   // holds.
   String connectString = "ssl://" + url + ":" + port;

   return (SocketConnection) Connector.open(connectString);
 }
}
