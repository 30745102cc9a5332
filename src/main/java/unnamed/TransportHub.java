/*
 * Keeps a list of DomainEntry records and updates the RouteInfo inside them from transport
 * callbacks. Lookups go through findEntryByDomain, which asks each entry whether it matches a
 * domain, and then ask that entry for the route. The connect, disconnect and transport-info
 * callbacks set a route's connected flag and session, and resetState clears them all. The
 * remaining callbacks are accepted and ignored.
 */
package unnamed;

import java.util.Vector;

public final class TransportHub implements TransportListener
{
    /**
     * Entries are searched in insertion order, so the first match wins when several entries match.
     */
    public Vector entries;

    public TransportHub()
    {
        entries = new Vector();
    }

    public final void addEntry(DomainEntry domainEntry)
    {
        entries.addElement(domainEntry);
    }

    /**
     * Uses exact string comparison on the entry's domain field, unlike findEntryByDomain, which
     * uses the entry's own matches rule.
     */
    public final DomainEntry findEntry(String domain)
    {
        int count = entries.size();
        for (int i = 0; i < count; i++)
        {
            DomainEntry entry = (DomainEntry)entries.elementAt(i);
            if (entry.domain.equals(domain))
                return entry;
        }
        return null;
    }

    public final DomainEntry findEntryByDomain(String domain)
    {
        int count = entries.size();
        for (int i = 0; i < count; i++)
        {
            DomainEntry entry = (DomainEntry)entries.elementAt(i);
            if (entry.matches(domain))
                return entry;
        }
        return null;
    }

    public final RouteInfo getRoute(String domain)
    {
        DomainEntry entry = findEntryByDomain(domain);
        if (entry != null)
            return entry.getRoute(domain);
        return null;
    }

    public final void onOpen(String domain)
    {
    }

    /**
     * Marks the route connected without setting a session; a domain with no matching entry is only
     * logged.
     */
    public final void onTransportInfo(String domain, String content1, String content2)
    {
        DomainEntry entry = findEntryByDomain(domain);
        if (entry != null)
        {
            RouteInfo route = entry.getRoute(domain);
            route.connected = true;
            System.out.println("Transport info from " + domain + " received.");
        } else
        {
            System.out.println("Transport info from unknown domain " + domain + " received.");
        }
    }

    public final void onFlush()
    {
    }

    public final void onConnected(String domain, String sessionId, Vector arg2, int arg3)
    {
        // Exceptions are printed and swallowed, so a failure while updating the route does not
        // reach the caller.
        try
        {
            // Domains containing '@' are ignored here and in onDisconnected, so their routes keep
            // their state.
            if (domain.indexOf('@') == -1)
            {
                RouteInfo route = getRoute(domain);
                if (route != null)
                {
                    route.connected = true;
                    route.session = sessionId;
                }
            }
        } catch (Exception err)
        {
            System.out.println(err.getClass());
            System.out.println(err.getMessage());
            err.printStackTrace();
        }
    }

    public final void onDisconnected(String domain)
    {
        if (domain.indexOf('@') == -1)
        {
            RouteInfo route = getRoute(domain);
            if (route != null)
            {
                route.connected = false;
                route.session = null;
            }
        }
    }

    public final void onIdle()
    {
    }

    public final int getEntryCount()
    {
        return entries.size();
    }

    public final void clearEntries()
    {
        // setSize(0) empties the list in place, so anyone holding the same Vector also sees it
        // emptied.
        entries.setSize(0);
    }

    public final void onStatus(String arg1, int arg2, int arg3, String arg4)
    {
    }

    public final void onRegister(String arg1, String arg2, String arg3)
    {
    }

    public final void onMessage(String arg1, String arg2)
    {
    }

    public final void onLocation(String arg1, String arg2, String arg3, String arg4, double arg5, double arg6)
    {
    }

    public final void onNotice(String arg1, String arg2, String arg3, String arg4)
    {
    }

    public final void onCount(String arg1, int arg2)
    {
    }

    public final void onClose(String domain)
    {
    }

    public final void onData(String domain, byte[] data, String arg3)
    {
    }

    public final DomainEntry getEntry(int index)
    {
        return (DomainEntry)entries.elementAt(index);
    }

    public final void resetState(int transportType, String arg1)
    {
        // Only type 2 clears routes: every route of every entry is marked disconnected and loses
        // its session. Other types change nothing.
        if (transportType == 2)
        {
            int i = 0;
            int count = getEntryCount();
            while (i < count)
            {
                DomainEntry entry = getEntry(i);
                int j = 0;
                int routeCount = entry.getRouteCount();
                while (j < routeCount)
                {
                    RouteInfo route = entry.getRouteAt(j);
                    route.connected = false;
                    route.session = null;
                    j++;
                }
                i++;
            }
        }
    }

}
