/*
 * Maps int indexes to values in an append-only Vector of ValueSlot entries. store never replaces
 * an entry, and lookup scans from newest to oldest, so the latest value stored for an index wins
 * and null means it was never stored.
 */
import java.util.Vector;

public final class PairList {
    private Vector entries = new Vector();

    public final Object lookup(int index) {
        int i = this.entries.size() - 1;
        while (i >= 0) {
            ValueSlot entry = (ValueSlot)this.entries.elementAt(i);
            if (entry.index == index) {
                return entry.value;
            }
            --i;
        }
        return null;
    }

    public final void store(int index, Object value) {
        ValueSlot entry = new ValueSlot(this);
        entry.index = index;
        entry.value = value;
        this.entries.addElement(entry);
    }
}
