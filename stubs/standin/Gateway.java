// Stand-in for the service's XMPP components, attached to the local XMPP server (XEP-0114):
// the transport gateways to the other IM networks (registration form, register, unregister,
// presence), the call-back bot (#queryrate and #triggercallback, answered with #rate, #status and
// #error) and the SMS gateway (messages go to an outbox).
//
// Run: java -cp target/classes:<kxml2 jar> standin.Gateway [port] [secret]   (defaults 5347, standin)
package standin;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

public final class Gateway {

    public static final String[] TRANSPORTS = {
        "icq.jabber.messenger.example", "aim.jabber.messenger.example", "msn.jabber.messenger.example",
        "gtalk.jabber.messenger.example", "yahoo.jabber.messenger.example", "xmpp.jabber.messenger.example",
    };
    public static final String CALLBACK = "callback.jabber.chatapp.example";
    public static final String SMS = "sms.jabber.chatapp.example";

    /** Transport domain to user (bare JID) to {username, password}. */
    private final Map<String, Map<String, String[]>> registrations = new HashMap<String, Map<String, String[]>>();
    /** Messages sent through the SMS gateway: "number: text". */
    public final List<String> smsOutbox = new ArrayList<String>();

    public static void main(String[] args) throws Exception {
        Gateway gateway = new Gateway();
        gateway.attachAll(args.length > 0 ? Integer.parseInt(args[0]) : 5347, args.length > 1 ? args[1] : "standin");
        System.out.println("gateway stand-in attached");
        Thread.currentThread().join();
    }

    public void attachAll(int port, String secret) throws IOException {
        for (String domain : TRANSPORTS) {
            attach(domain, port, secret);
        }
        attach(CALLBACK, port, secret);
        attach(SMS, port, secret);
    }

    /** One parsed stanza. */
    static final class Element {
        String name;
        Map<String, String> attributes = new LinkedHashMap<String, String>();
        List<Element> children = new ArrayList<Element>();
        StringBuilder text = new StringBuilder();

        Element child(String childName) {
            for (Element c : children) {
                if (c.name.equals(childName)) {
                    return c;
                }
            }
            return null;
        }

        String childText(String childName) {
            Element c = child(childName);
            return c == null ? null : c.text.toString();
        }
    }

    /** The connection of one component. */
    final class Component {
        final String domain;
        final OutputStream out;

        Component(String domain, OutputStream out) {
            this.domain = domain;
            this.out = out;
        }

        synchronized void send(String xml) {
            try {
                out.write(xml.getBytes("UTF-8"));
                out.flush();
            } catch (IOException e) {
                System.out.println("gateway " + domain + ": " + e);
            }
        }
    }

    public void attach(String domain, int port, String secret) throws IOException {
        Socket socket = new Socket("127.0.0.1", port);
        OutputStream out = socket.getOutputStream();
        Component component = new Component(domain, out);
        component.send("<stream:stream xmlns='jabber:component:accept' xmlns:stream='http://etherx.jabber.org/streams' to='"
            + domain + "'>");
        KXmlParser parser = new KXmlParser();
        try {
            parser.setInput(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            parser.next();
            component.send("<handshake>" + sha1(parser.getAttributeValue(null, "id") + secret) + "</handshake>");
            Element handshake = read(parser);
            if (handshake == null || !handshake.name.equals("handshake")) {
                throw new IOException("component " + domain + " refused");
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
        Thread t = new Thread(() -> {
            try {
                for (Element stanza = read(parser); stanza != null; stanza = read(parser)) {
                    handle(component, stanza);
                }
            } catch (Exception e) {
                System.out.println("gateway " + domain + " closed: " + e);
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** The next child of the stream, or null at its end. */
    private static Element read(KXmlParser parser) throws Exception {
        List<Element> open = new ArrayList<Element>();
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                Element e = new Element();
                e.name = parser.getName();
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    e.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                }
                if (!open.isEmpty()) {
                    open.get(open.size() - 1).children.add(e);
                }
                open.add(e);
            } else if (event == XmlPullParser.TEXT && !open.isEmpty()) {
                open.get(open.size() - 1).text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                if (open.isEmpty()) {
                    return null;
                }
                Element e = open.remove(open.size() - 1);
                if (open.isEmpty()) {
                    return e;
                }
            }
        }
        return null;
    }

    private void handle(Component c, Element stanza) {
        String from = stanza.attributes.get("from");
        String to = stanza.attributes.get("to");
        String bare = from == null ? "" : (from.indexOf('/') == -1 ? from : from.substring(0, from.indexOf('/')));
        if (stanza.name.equals("iq")) {
            Element query = stanza.child("query");
            String id = stanza.attributes.get("id");
            if (query != null && "jabber:iq:register".equals(query.attributes.get("xmlns")) && isTransport(c.domain)) {
                register(c, stanza.attributes.get("type"), query, from, bare, id);
            } else if (query != null && "http://jabber.org/protocol/disco#info".equals(query.attributes.get("xmlns"))) {
                c.send("<iq type='result' id='" + esc(id) + "' from='" + c.domain + "' to='" + esc(from) + "'><query xmlns='http://jabber.org/protocol/disco#info'>"
                    + "<identity category='gateway' type='" + c.domain.substring(0, c.domain.indexOf('.')) + "'/>"
                    + "<feature var='jabber:iq:register'/></query></iq>");
            } else if ("get".equals(stanza.attributes.get("type")) || "set".equals(stanza.attributes.get("type"))) {
                c.send("<iq type='error' id='" + esc(id) + "' from='" + esc(to) + "' to='" + esc(from)
                    + "'><error type='cancel'><feature-not-implemented xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
            }
        } else if (stanza.name.equals("presence")) {
            String type = stanza.attributes.get("type");
            if ("subscribe".equals(type)) {
                c.send("<presence type='subscribed' from='" + esc(to) + "' to='" + esc(bare) + "'/>");
                c.send("<presence from='" + esc(to) + "' to='" + esc(bare) + "'/>");
            } else if (type == null || "probe".equals(type) || "subscribed".equals(type)) {
                // a probe, or the user allowing the transport's request, is answered with its presence
                boolean online = !isTransport(c.domain) || registered(c.domain, bare) != null;
                // Online here means only that an account is stored; an XEP-0100 gateway shows the
                // user online once its login to the foreign network has succeeded.
                c.send("<presence from='" + esc(to) + "' to='" + esc(from) + "'" + (online ? "/>" : " type='unavailable'/>"));
            }
        } else if (stanza.name.equals("message")) {
            String body = stanza.childText("body");
            if (body == null) {
                return;
            }
            // Messages sent to a transport are dropped here, whereas an XEP-0100 gateway relays
            // them to the contact on the foreign network.
            if (c.domain.equals(CALLBACK)) {
                callback(c, from, body);
            } else if (c.domain.equals(SMS)) {
                synchronized (smsOutbox) {
                    smsOutbox.add(to.substring(0, to.indexOf('@') == -1 ? to.length() : to.indexOf('@')) + ": " + body);
                }
            }
        }
    }

    private static boolean isTransport(String domain) {
        for (String t : TRANSPORTS) {
            if (t.equals(domain)) {
                return true;
            }
        }
        return false;
    }

    /** The {username, password} a user registered with a transport, or null. */
    public String[] registered(String domain, String user) {
        synchronized (registrations) {
            Map<String, String[]> users = registrations.get(domain);
            return users == null ? null : users.get(user);
        }
    }

    /**
     * jabber:iq:register: get answers the form (with the stored account when registered); set
     * stores username and password, given as fields or as a data form, and asks for the user's
     * presence (XEP-0100), so that the transport joins the user's contact list; remove forgets
     * them and ends both subscriptions.
     */
    private void register(Component c, String type, Element query, String from, String bare, String id) {
        String head = "<iq type='result' id='" + esc(id) + "' from='" + c.domain + "' to='" + esc(from) + "'>";
        if ("get".equals(type)) {
            String[] account = registered(c.domain, bare);
            c.send(head + "<query xmlns='jabber:iq:register'><instructions>Enter your " + c.domain.substring(0, c.domain.indexOf('.'))
                + " username and password.</instructions>" + (account != null ? "<registered/>" : "")
                + "<username>" + (account != null ? esc(account[0]) : "") + "</username><password>"
                + (account != null ? esc(account[1]) : "") + "</password></query></iq>");
            return;
        }
        boolean remove = query.child("remove") != null;
        synchronized (registrations) {
            Map<String, String[]> users = registrations.get(c.domain);
            if (users == null) {
                users = new HashMap<String, String[]>();
                registrations.put(c.domain, users);
            }
            if (remove) {
                users.remove(bare);
            } else {
                String username = query.childText("username");
                String password = query.childText("password");
                Element form = query.child("x");
                if (form != null) {
                    for (Element field : form.children) {
                        if ("username".equals(field.attributes.get("var"))) {
                            username = field.childText("value");
                        } else if ("password".equals(field.attributes.get("var"))) {
                            password = field.childText("value");
                        }
                    }
                }
                if (username == null || username.length() == 0) {
                    c.send("<iq type='error' id='" + esc(id) + "' from='" + c.domain + "' to='" + esc(from)
                        + "'><error type='modify'><not-acceptable xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
                    return;
                }
                // Any non-empty username is stored without logging in anywhere, so wrong
                // credentials are accepted; under XEP-0100 a gateway checks them with the foreign
                // network and answers with an error when that login fails.
                users.put(bare, new String[] { username, password == null ? "" : password });
            }
        }
        c.send(head + "</iq>");
        for (String presence : remove ? new String[] { "unsubscribe", "unsubscribed", "unavailable" } : new String[] { "subscribe" }) {
            c.send("<presence type='" + presence + "' from='" + c.domain + "' to='" + esc(bare) + "'/>");
        }
    }

    /**
     * The call-back bot: "#queryrate from to" is answered with the rate for the called number,
     * "#triggercallback from to" with the call's progress; numbers must be digits (a leading +
     * allowed).
     */
    private void callback(Component c, String from, String body) {
        String[] words = body.trim().split("\\s+");
        String reply = "<message from='" + c.domain + "' to='" + esc(from) + "' type='chat'><body>";
        if (words.length < 3 || !words[0].equals("#queryrate") && !words[0].equals("#triggercallback")) {
            c.send(reply + "#error unknown-command</body></message>");
            return;
        }
        if (!words[1].matches("\\+?[0-9]+") || !words[2].matches("\\+?[0-9]+")) {
            c.send(reply + "#error invalid-number</body></message>");
            return;
        }
        if (words[0].equals("#queryrate")) {
            // the rate grows with the length of the called number: 0.02 per digit, per minute
            String digits = words[2].startsWith("+") ? words[2].substring(1) : words[2];
            c.send(reply + "#rate " + String.format("%d.%02dEUR/min", digits.length() * 2 / 100, digits.length() * 2 % 100) + "</body></message>");
            return;
        }
        // No call is placed: every valid #triggercallback gets the same five states 700 ms apart,
        // always reaching connected and then terminated.
        new Thread(() -> {
            String[] states = { "request", "proceedinga", "proceedingb", "connected", "terminated" };
            for (String state : states) {
                c.send(reply + "#status " + state + "</body></message>");
                try {
                    Thread.sleep(700);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }).start();
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&apos;").replace("\"", "&quot;");
    }

    private static String sha1(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
