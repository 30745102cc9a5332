/*
 * Keeps an ordered list of named PreferenceItem entries. Setters and typed getters find an entry
 * by name, and save and load persist values as a count followed by pairs of name and entry data.
 * load only fills entries that already exist, so the same entries must be added before it is
 * called.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class Form2 {
    private Vector entries;

    public Form2() {
        this.entries = new Vector();
    }

    public final Vector getItems() {
        return this.entries;
    }

    public final void add(PreferenceItem entry) {
        this.entries.addElement(entry);
    }

    /**
     * put adds kind 1 and setPassword kind 2; the new String call throws NullPointerException on a
     * null value.
     */
    public final void put(String label, String value) {
        this.entries.addElement(new PreferenceItem(label, new String(value), 1));
    }

    public final void setPassword(String label, String value) {
        this.entries.addElement(new PreferenceItem(label, new String(value), 2));
    }

    /**
     * The three label setters do nothing when no entry has the name; setTitle sets the tooltip and
     * setDescription the subtitle.
     */
    public final void setLabel(String entryType, String label) {
        PreferenceItem entry = get(entryType);
        if (entry != null) {
            entry.setLabel(label);
        }
    }

    public final void setTitle(String entryType, String tooltip) {
        PreferenceItem entry = get(entryType);
        if (entry != null) {
            entry.setTooltip(tooltip);
        }
    }

    public final void setDescription(String entryType, String subtitle) {
        PreferenceItem entry = get(entryType);
        if (entry != null) {
            entry.setSubtitle(subtitle);
        }
    }

    /**
     * This is a linear search by name, so with duplicate names the first one added wins.
     */
    public final PreferenceItem get(String name) {
        for (int i = 0; i < this.entries.size(); i++) {
            PreferenceItem entry = (PreferenceItem) this.entries.elementAt(i);
            if (entry.getName().equals(name)) {
                return entry;
            }
        }
        return null;
    }

    public final Object getValue(String name) {
        PreferenceItem entry = get(name);
        return entry != null ? entry.getValue() : null;
    }

    public final void setValue(String name, Object value) {
        PreferenceItem entry = get(name);
        if (entry != null) {
            entry.setValue(value);
        }
    }

    /**
     * The typed getters return the default only when the name is missing or its value is null; a
     * value of another type throws ClassCastException.
     */
    public final boolean getBoolean(String name, boolean defaultValue) {
        Boolean result = (Boolean) getValue(name);
        return result != null ? result.booleanValue() : defaultValue;
    }

    public final int getInt(String name, int defaultValue) {
        Integer result = (Integer) getValue(name);
        return result != null ? result.intValue() : defaultValue;
    }

    public final String getString(String name, String defaultValue) {
        String result = (String) getValue(name);
        return result != null ? result : defaultValue;
    }

    /**
     * Unlike the other getters, this one needs the entry to exist and hold a ChoiceField, since
     * the result is used unchecked. The default covers only an empty selection.
     */
    public final Object getValueOrDefault(String name, Object defaultValue) {
        ChoiceField choiceField = (ChoiceField) getValue(name);
        return choiceField.getSelectedValue() != null ? choiceField.getSelectedValue() : defaultValue;
    }

    public final void setInt(String name, int value) {
        setValue(name, new Integer(value));
    }

    public final void save(DataOutputStream out) throws IOException {
        out.writeInt(this.entries.size());
        for (int i = 0; i < this.entries.size(); i++) {
            PreferenceItem entry = (PreferenceItem) this.entries.elementAt(i);
            out.writeUTF(entry.getName());
            entry.write(out);
        }
    }

    /**
     * Each stored name must match an existing entry, since only a matching entry's read consumes
     * the data that follows the name.
     */
    public final void load(DataInputStream in) throws IOException {
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String name = in.readUTF();
            for (int j = 0; j < this.entries.size(); j++) {
                PreferenceItem entry = (PreferenceItem) this.entries.elementAt(j);
                if (entry.getName().equals(name)) {
                    entry.read(in);
                }
            }
        }
    }
}
