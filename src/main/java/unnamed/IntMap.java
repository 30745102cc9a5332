/*
 * Small map from int keys to objects, stored as an append-only Vector of pairs and searched
 * linearly.
 */
package unnamed;

import java.util.Vector;

public final class IntMap {
    public Vector entries = new Vector();

    // Searches from the newest entry so later puts win.
    public final Object get(int key) {
        for(int i = this.entries.size() - 1; i >= 0; --i) {
            Entry entry;
            if ((entry = (Entry)this.entries.elementAt(i)).key == key) {
                return entry.value;
            }
        }

        return null;
    }

    /**
     * Never replaces an entry: each put adds a new one, so repeated keys pile up until clear.
     */
    public final void put(int key, Object value) {
        Entry entry;
        (entry = new Entry()).key = key;
        entry.value = value;
        this.entries.addElement(entry);
    }

    public final void clear() {
        this.entries.setSize(0);
    }

    private static final class Entry {
        public int key;
        public Object value;

        private Entry() {
        }
    }
}
