/*
 * Callbacks a transport sends to a listener, each naming the domain it concerns where it takes
 * one. They cover connection changes, incoming data, messages, locations, notices, counts, status
 * and registration.
 */
package unnamed;

import java.util.Vector;

public interface TransportListener
{
    public void onOpen(String domain);
    public void onTransportInfo(String domain, String content1, String content2);
    public void onData(String domain, byte[] data, String content);
    public void onMessage(String domain, String content);
    public void onLocation(String domain, String content1, String content2, String content3, double lat, double lon);
    public void onNotice(String domain, String code, String content1, String content2);
    public void onCount(String domain, int count);
    public void onConnected(String domain, String content, Vector arg2, int arg3);
    public void onDisconnected(String domain);
    public void onIdle();
    public void onStatus(String domain, int code, int arg2, String content);
    public void onRegister(String domain, String domain2, String regData);
    public void onFlush();
    public void onClose(String domain);
    /**
     * Declared without public but still public, as every interface method is. TransportHub clears
     * its routes here for type 2.
     */
    void resetState(int transportType, String arg1);
}
