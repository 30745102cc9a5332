/*
 * Holds up to three recent Presence items, newest first, and stores them as version 1, a count,
 * then each item's own serialized form.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class RecentHistory {
    public Vector items = new Vector();

    public final int count() {
        return this.items.size();
    }

    public final Presence getItem(int index) {
        return (Presence)this.items.elementAt(index);
    }

    // Keeps only the three most recent entries, newest first.
    public final void push(Presence item) {
        this.items.insertElementAt(item, 0);
        if (this.items.size() > 3) {
            this.items.removeElementAt(3);
        }

    }

    public final void write(DataOutputStream stream) throws IOException {
        stream.writeInt(1);
        stream.writeInt(this.items.size());

        for(int i = 0; i < this.items.size(); ++i) {
            Presence item;
            (item = (Presence)this.items.elementAt(i)).writeTo(stream);
        }

    }

    public final void read(DataInputStream stream) throws IOException {
        // With any other version nothing more is read. Items are appended to the current list, and
        // the three-item cap is not applied here.
        if (stream.readInt() == 1) {
            int count = stream.readInt();

            for(int i = 0; i < count; ++i) {
                Presence item;
                (item = new Presence()).readFrom(stream);
                this.items.addElement(item);
            }
        }

    }
}
