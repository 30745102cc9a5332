/*
 * Keeps a list of ProtocolDetails entries in the order they were added and looks them up by id, by
 * domain or by position, always returning the first match of a linear scan. As a JabberTransport
 * event handler it reacts to two events only. On connect it asks the transport for registration
 * info for every entry that can register. When that info comes back, onTransportRegisterInfo finds
 * the entry by domain and stores the credentials on it.
 */
package com.zalvira;

import com.zalvira.xmpp.JabberTransport;

import java.util.Hashtable;
import java.util.Vector;

public class Protocols implements JabberTransport.EventHandler {
    /**
     * Holds ProtocolDetails objects only and allows duplicates, so id and domain lookups only ever
     * see the first entry that matches.
     */
    public Vector protocols;

    public Protocols() {
        protocols = new Vector();
    }

    public void add(ProtocolDetails details) {
        protocols.addElement(details);
    }

    /**
     * Calls equals on each stored entry's id, so every entry needs a non-null id. A null argument
     * just matches nothing and gives null.
     */
    public ProtocolDetails getDetailsForId(String id) {
        ProtocolDetails details = null;
        for (int i = 0; i < protocols.size(); i++) {
            details = (ProtocolDetails)protocols.elementAt(i);
            if (details.id.equals(id)) {
                return details;
            }
        }
        return null;
    }

    /**
     * Works like getDetailsForId but compares domains. onTransportRegisterInfo uses it to route
     * registration answers, so two entries with the same domain leave the second one unreachable.
     */
    public ProtocolDetails getDetailsForDomain(String domain) {
        ProtocolDetails details = null;
        for (int i = 0; i < protocols.size(); i++) {
            details = (ProtocolDetails)protocols.elementAt(i);
            if (details.domain.equals(domain)) {
                return details;
            }
        }
        return null;
    }

    public int getCount() {
        return protocols.size();
    }

    public void clear() {
        protocols.setSize(0);
    }

    /**
     * Vector.elementAt throws ArrayIndexOutOfBoundsException for any index outside 0 to
     * getCount()-1.
     */
    public ProtocolDetails getDetailsAt(int index) {
        return (ProtocolDetails)protocols.elementAt(index);
    }

    /**
     * Sends one registration-info request per entry whose canRegister is set. The answers are
     * matched back to entries by domain in onTransportRegisterInfo.
     */
    public void onConnected() {
        ProtocolDetails details = null;
        for (int i = 0; i < protocols.size(); i++) {
            details = (ProtocolDetails)protocols.elementAt(i);
            if (details.canRegister) {
                Instango.jabberTransport.getTransportRegistrationInfo(details.domain);
            }
        }
    }

    /**
     * This callback and the ones after it, down to onUserActivity, do nothing.
     */
    public void onDisconnected() {
    }

    public void onRoster(String jid, String name, Vector groups, int subscription) {
    }

    public void onRosterFinished() {
    }

    public void onRemove(String jid) {
    }

    public void onPresence(String jid, int availability, int priority, String status) {
    }

    public void onMessage(String jid, String jabberId, String content) {
    }

    public void onSubscriptionRequest(String jid) {
    }

    public void onByteCount(int sentCount, int receivedCount) {
    }

    public void onVCard(String jid, Hashtable fields, byte[] photoData, String photoHash) {
    }

    public void onError(String eventJid, String errorMsg) {
    }

    public void onSubscribed(String jid) {
    }

    public void onUnsubscribed(String jid) {
    }
    public void onVCardUpdate(String jid, String photoHash, String photoType) {
    }

    public void onUserLocation(String jid, String area, String building, String country, double latitude, double longitude) {
    }

    public void onUserActivity(String jid, String activity, String mood, String text) {
    }

    /**
     * Sets the credentials and marks the entry registered. A domain that matches no entry is only
     * logged and nothing is stored.
     */
    public void onTransportRegisterInfo(String domain, String registerUsername, String registerPassword) {
        ProtocolDetails details = null;

        details = getDetailsForDomain(domain);
        if (details != null) {
            details.registerUsername = registerUsername;
            details.registerPassword = registerPassword;
            details.isRegistered = true;
            System.out.println("Transport info from " + domain + " received.");
        } else {
            System.out.println("Transport info from unknown domain " + domain + " received.");
        }
    }
}
