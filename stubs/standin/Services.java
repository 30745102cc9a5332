// Stand-in for the service's web servers, reached through the JVM's HTTP proxy setting
// (http.proxyHost/http.proxyPort = 127.0.0.1 and this port), whatever host the client names:
// uploads of files, pictures and voice notes (stored, answered with the URL to fetch them from),
// downloads, picture thumbnails, the avatar list, XML-RPC createCustomer (creates the account on
// the local XMPP server) and the licence server, which refuses every key. It also stands in for
// the notification light of the phone (socket 127.0.0.1:8100).
//
// https requests come through the proxy as CONNECT and are served over TLS with a key made on the
// first start (standin.keystore, default target/standin.p12, which the clients' JVM trusts).
//
// Run: java -cp target/classes standin.Services [port] [xmpp-port]   (defaults 8888, 5222)
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class Services {

    /** What was uploaded: the bytes, their type and name. */
    static final class Stored {
        final byte[] data;
        final String type;
        final String name;

        Stored(byte[] data, String type, String name) {
            this.data = data;
            this.type = type;
            this.name = name;
        }
    }

    private final List<Stored> store = new ArrayList<Stored>();
    private final List<byte[]> avatars = new ArrayList<byte[]>();
    private final int xmppPort;
    private final ServerSocket server;
    private final SSLContext tls;
    /** The requests served, "METHOD host/path?query" each. */
    public final List<String> requests = new java.util.Vector<String>();
    /** The commands the notification light received. */
    public final List<String> lightCommands = new java.util.Vector<String>();

    public static void main(String[] args) throws Exception {
        Services services = new Services(args.length > 0 ? Integer.parseInt(args[0]) : 8888,
            args.length > 1 ? Integer.parseInt(args[1]) : 5222);
        services.startLight(8100);
        System.out.println("services stand-in on port " + services.getPort());
        Thread.currentThread().join();
    }

    public Services(int port, int xmppPort) throws Exception {
        this.xmppPort = xmppPort;
        tls = tls(new File(System.getProperty("standin.keystore", "target/standin.p12")));
        for (int i = 0; i < 8; i++) {
            avatars.add(avatar(i));
        }
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    new Thread(() -> serve(s)).start();
                } catch (IOException e) {
                    // closed
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /**
     * The TLS server side of https requests: a key and certificate for the service's https hosts,
     * made with the JDK's keytool the first time; the clients' JVM trusts the same file
     * (javax.net.ssl.trustStore, password "standin").
     */
    private static SSLContext tls(File store) throws Exception {
        if (!store.exists()) {
            if (store.getAbsoluteFile().getParentFile() != null) {
                store.getAbsoluteFile().getParentFile().mkdirs();
            }
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "standin", "-keyalg", "RSA",
                "-keysize", "2048", "-dname", "CN=xmlrpc.service.example", "-ext", "SAN=dns:xmlrpc.service.example,dns:xmlrpc.signup.example",
                "-validity", "3650", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "standin", "-keypass", "standin")
                .inheritIO().start().waitFor();
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, "standin".toCharArray());
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, "standin".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(managers.getKeyManagers(), null, null);
        return context;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
    }

    /**
     * The notification light: each connection sends one command ("flash ...", "off") and gets
     * "ok" back.
     */
    public void startLight(int port) throws IOException {
        ServerSocket light = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (true) {
                try (Socket s = light.accept()) {
                    byte[] buf = new byte[256];
                    int n = s.getInputStream().read(buf);
                    synchronized (lightCommands) {
                        lightCommands.add(new String(buf, 0, Math.max(n, 0)));
                    }
                    s.getOutputStream().write("ok".getBytes());
                } catch (IOException e) {
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private void serve(Socket socket) {
        serve(socket, null);
    }

    /**
     * One request; a CONNECT (https through the proxy) is answered, then the tunnel is served as
     * a TLS server for the host it names.
     */
    private void serve(Socket socket, String tunnelHost) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            String requestLine = readLine(in);
            if (requestLine == null) {
                return;
            }
            String[] parts = requestLine.split(" ");
            String method = parts[0];
            String target = parts[1];
            if (method.equals("CONNECT")) {
                for (String line = readLine(in); line != null && line.length() > 0; line = readLine(in)) {
                }
                s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
                s.getOutputStream().flush();
                // Unlike an HTTP proxy, which passes the tunnel's bytes through to the named host
                // and port, this side ends the TLS itself with its own key and answers as whatever
                // host the CONNECT names; the port is dropped.
                SSLSocket tunnel = (SSLSocket) tls.getSocketFactory().createSocket(s, null, s.getPort(), true);
                tunnel.setUseClientMode(false);
                serve(tunnel, target.substring(0, target.indexOf(':')));
                return;
            }
            int length = 0;
            boolean chunked = false;
            String host = tunnelHost;
            String contentType = null;
            for (String line = readLine(in); line != null && line.length() > 0; line = readLine(in)) {
                int colon = line.indexOf(':');
                String name = line.substring(0, colon).trim().toLowerCase();
                String value = line.substring(colon + 1).trim();
                if (name.equals("content-length")) {
                    length = Integer.parseInt(value);
                } else if (name.equals("transfer-encoding") && value.equalsIgnoreCase("chunked")) {
                    chunked = true;
                } else if (name.equals("host")) {
                    host = value;
                } else if (name.equals("content-type")) {
                    contentType = value;
                }
            }
            byte[] body = chunked ? readChunked(in) : readFully(in, length);
            // The proxy gets absolute URLs.
            if (target.startsWith("http://")) {
                int slash = target.indexOf('/', 7);
                if (host == null) {
                    host = target.substring(7, slash == -1 ? target.length() : slash);
                }
                target = slash == -1 ? "/" : target.substring(slash);
            }
            String path = target.indexOf('?') == -1 ? target : target.substring(0, target.indexOf('?'));
            String query = target.indexOf('?') == -1 ? "" : target.substring(target.indexOf('?') + 1);
            requests.add(method + " " + host + target);
            handle(method, host, path, query, contentType, body, s.getOutputStream());
        } catch (Exception e) {
            System.out.println("services stand-in: " + e);
        }
    }

    private void handle(String method, String host, String path, String query, String contentType, byte[] body,
            OutputStream out) throws IOException {
        String page = path.substring(path.lastIndexOf('/') + 1);
        if (method.equals("POST") && (page.equals("fileupload.php") || page.equals("file_upload.php")
                || page.equals("ptt_upload.php") || page.equals("ptt_put.php"))) {
            respond(out, 200, "text/plain", ("http://" + host + "/files/" + upload(page, contentType, body)).getBytes());
        } else if (path.startsWith("/files/")) {
            Stored item = stored(path);
            respond(out, item == null ? 404 : 200, item == null ? "text/plain" : item.type, item == null ? new byte[0] : item.data);
        } else if (page.equals("ptt_get.php")) {
            Stored item = null;
            synchronized (store) {
                for (Stored s : store) {
                    if (s.type.startsWith("audio/")) {
                        item = s;
                    }
                }
            }
            respond(out, item == null ? 404 : 200, item == null ? "text/plain" : item.type, item == null ? new byte[0] : item.data);
        } else if (page.equals("thumbnail.php")) {
            thumbnail(query, out);
        } else if (page.equals("avatars_get.php")) {
            int offset = Integer.parseInt(param(query, "offset", "0"));
            int count = Integer.parseInt(param(query, "count", "5"));
            StringBuilder xml = new StringBuilder("<avatars>");
            for (int i = offset; i < Math.min(avatars.size(), offset + count); i++) {
                xml.append("<avatar><data>").append(Base64.getEncoder().encodeToString(avatars.get(i))).append("</data></avatar>");
            }
            respond(out, 200, "text/xml", xml.append("</avatars>").toString().getBytes());
        } else if (page.equals("activate.php")) {
            // The licence server never accepts a key.
            respond(out, 200, "text/xml", "<license result=\"400\"/>".getBytes());
        } else if (page.equals("api.php") && method.equals("POST")) {
            respond(out, 200, "text/xml", xmlRpc(new String(body, "UTF-8")).getBytes("UTF-8"));
        } else {
            respond(out, 404, "text/plain", ("no such page: " + path).getBytes());
        }
    }

    /**
     * Stores an upload. The first line may be a header "filename=..,type=..,jid=.." or, for
     * file_upload.php, the file name; voice notes come without one.
     */
    private int upload(String page, String contentType, byte[] body) {
        String name = "upload";
        String type = null;
        int start = 0;
        int newline = indexOf(body, (byte) '\n');
        String first = newline == -1 ? "" : new String(body, 0, newline);
        if (first.startsWith("filename=")) {
            for (String field : first.split(",")) {
                if (field.startsWith("filename=")) {
                    name = field.substring(9);
                } else if (field.startsWith("type=")) {
                    type = field.substring(5);
                }
            }
            start = newline + 1;
        } else if (page.equals("file_upload.php") && newline != -1) {
            name = first;
            type = "file";
            start = newline + 1;
        }
        byte[] data = new byte[body.length - start];
        System.arraycopy(body, start, data, 0, data.length);
        String mime;
        if (data.length >= 4 && data[0] == 'R' && data[1] == 'I' && data[2] == 'F' && data[3] == 'F') {
            mime = "audio/x-wav";
        } else if ("image".equals(type) || (data.length > 2 && (data[0] & 0xff) == 0xFF && (data[1] & 0xff) == 0xD8)) {
            mime = "image/jpeg";
        } else if ("ptt".equals(type) || page.startsWith("ptt")) {
            mime = contentType != null ? contentType : "audio/amr";
        } else {
            mime = "application/octet-stream";
        }
        synchronized (store) {
            store.add(new Stored(data, mime, name));
            return store.size() - 1;
        }
    }

    private Stored stored(String path) {
        try {
            int id = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
            synchronized (store) {
                return id >= 0 && id < store.size() ? store.get(id) : null;
            }
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * thumbnail.php?width=&height=&url=: the stored picture at url, scaled to the width (and no
     * higher than height), as PNG.
     */
    private void thumbnail(String query, OutputStream out) throws IOException {
        String url = URLDecoder.decode(param(query, "url", ""), "UTF-8");
        int q = url.indexOf('?');
        Stored item = stored(q == -1 ? url : url.substring(0, q));
        BufferedImage image = item == null ? null : ImageIO.read(new ByteArrayInputStream(item.data));
        if (image == null) {
            respond(out, 404, "text/plain", "no picture".getBytes());
            return;
        }
        int width = Integer.parseInt(param(query, "width", "100"));
        int height = Integer.parseInt(param(query, "height", String.valueOf(Integer.MAX_VALUE)));
        double scale = Math.min((double) width / image.getWidth(), (double) height / image.getHeight());
        int w = Math.max(1, (int) (image.getWidth() * scale)), h = Math.max(1, (int) (image.getHeight() * scale));
        BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = small.createGraphics();
        g.drawImage(image.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(small, "png", png);
        respond(out, 200, "image/png", png.toByteArray());
    }

    /**
     * XML-RPC: createCustomer(struct username, password, email) registers the account on the
     * local XMPP server (in-band registration); answers a struct, with "error" on failure.
     */
    private String xmlRpc(String request) {
        Matcher method = Pattern.compile("<methodName>\\s*([^<]*?)\\s*</methodName>").matcher(request);
        if (!method.find() || !method.group(1).equals("createCustomer")) {
            return fault(1, "unknown method");
        }
        String username = member(request, "username");
        String password = member(request, "password");
        if (username == null || username.length() == 0 || password == null || password.length() == 0) {
            return response("invalid username or password");
        }
        String jid = username.indexOf('@') == -1 ? username + "@" + System.getProperty("standin.domain", "jabber.exampleclient.example") : username;
        try {
            String error = register(jid.substring(0, jid.indexOf('@')), jid.substring(jid.indexOf('@') + 1), password);
            return response(error);
        } catch (IOException e) {
            return fault(2, "account server unreachable: " + e.getMessage());
        }
    }

    private static String member(String xml, String name) {
        Matcher m = Pattern.compile("<name>\\s*" + name + "\\s*</name>\\s*<value>\\s*(?:<string>)?([^<]*)").matcher(xml);
        return m.find() ? unescape(m.group(1)) : null;
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    private static String response(String error) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><methodResponse><params><param><value><struct>");
        if (error != null) {
            xml.append("<member><name>error</name><value><string>").append(error).append("</string></value></member>");
        } else {
            xml.append("<member><name>result</name><value><string>ok</string></value></member>");
        }
        return xml.append("</struct></value></param></params></methodResponse>").toString();
    }

    private static String fault(int code, String text) {
        return "<?xml version=\"1.0\"?><methodResponse><fault><value><struct><member><name>faultCode</name><value><int>" + code
            + "</int></value></member><member><name>faultString</name><value><string>" + text
            + "</string></value></member></struct></value></fault></methodResponse>";
    }

    /**
     * XEP-0077 registration on the XMPP server; null when the account was created, else the
     * server's error condition.
     */
    private String register(String user, String domain, String password) throws IOException {
        try (Socket s = new Socket("127.0.0.1", xmppPort)) {
            s.setSoTimeout(10000);
            OutputStream out = s.getOutputStream();
            out.write(("<stream:stream to='" + domain + "' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'>"
                + "<iq type='set' id='reg'><query xmlns='jabber:iq:register'><username>" + user + "</username><password>"
                + password + "</password></query></iq>").getBytes("UTF-8"));
            out.flush();
            StringBuilder reply = new StringBuilder();
            InputStream in = s.getInputStream();
            byte[] buf = new byte[4096];
            Pattern done = Pattern.compile("<iq[^>]*id=['\"]reg['\"][^>]*/>|</iq>");
            while (!done.matcher(reply).find()) {
                int n = in.read(buf);
                if (n == -1) {
                    break;
                }
                reply.append(new String(buf, 0, n, "UTF-8"));
            }
            String text = reply.toString();
            if (Pattern.compile("<iq[^>]*type=['\"]result['\"]").matcher(text).find()) {
                return null;
            }
            return text.indexOf("conflict") != -1 ? "username already taken" : "registration refused";
        }
    }

    private static byte[] avatar(int i) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor(i / 8f, 0.6f, 0.9f));
        g.fillRect(0, 0, 64, 64);
        g.setColor(Color.WHITE);
        g.fillOval(16, 8, 32, 32);
        g.fillOval(8, 40, 48, 40);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static String param(String query, String name, String fallback) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return fallback;
    }

    private static void respond(OutputStream out, int code, String type, byte[] body) throws IOException {
        out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
            + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes());
        out.write(body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1; c = in.read()) {
            if (c == '\n') {
                return line.toString().trim();
            }
            line.append((char) c);
        }
        return line.length() == 0 ? null : line.toString();
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        int pos = 0;
        while (pos < length) {
            int n = in.read(data, pos, length - pos);
            if (n == -1) {
                break;
            }
            pos += n;
        }
        return data;
    }

    private static byte[] readChunked(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); size > 0;
                size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) {
            out.write(readFully(in, size));
            readLine(in);
        }
        readLine(in);
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte b) {
        for (int i = 0; i < data.length; i++) {
            if (data[i] == b) {
                return i;
            }
        }
        return -1;
    }
}
