/*
 * Keeps up to ten history entries, newest first, and reads and writes them on data streams. The
 * stream holds a format number 1, the entry count, and then each entry's own saved data in list
 * order. Loading reads that same sequence and appends the entries, so a saved list comes back in
 * its stored order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class RecentList2 {

    public Vector entries;

    public RecentList2() {
        entries = new Vector();
    }

    public final int size() {
        return entries.size();
    }

    public final HistoryEntry get(int index) {
        return (HistoryEntry) entries.elementAt(index);
    }

    public final void add(HistoryEntry entry) {

        // Newest first, at most ten entries
        entries.insertElementAt(entry, 0);

        if (entries.size() > 10) {

            // With eleven entries after the insert, the one at index 10, the oldest, is dropped.
            entries.removeElementAt(10);
        }
    }

    public final void save(DataOutputStream dataOut) throws IOException {

        dataOut.writeInt(1);
        dataOut.writeInt(entries.size());

        for (int i = 0; i < entries.size(); i++) {

            HistoryEntry entry;
            (entry = (HistoryEntry) entries.elementAt(i)).save(dataOut);
        }
    }

    public final void load(DataInputStream dataIn) throws IOException {

        // Only format version 1 is read
        if (dataIn.readInt() == 1) {

            // Any other format number leaves the list unchanged and the rest of the stream unread.
            int entryCount = dataIn.readInt();

            for (int i = 0; i < entryCount; i++) {

                HistoryEntry entry;
                (entry = new HistoryEntry()).load(dataIn);
                // Loaded entries are appended to whatever the list already holds, and the
                // ten-entry limit is not applied here.
                entries.addElement(entry);
            }
        }
    }
}
