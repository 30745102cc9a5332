/*
 * Holds one named setting with display texts and a typed value, and reads or writes that value on
 * a data stream. The int type picks the encoding in write and read: 4 an int, 0 a boolean, 1 and 2
 * a UTF string, 3 the selected index of a ChoiceField. Any other type writes and reads nothing.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PreferenceItem {
  private String name = "";

  private String label = "";

  private String tooltip = "";

  private String subtitle = "";

  protected int type;
  private Object value;

  private boolean done = false;

  public PreferenceItem(String nm, Object val, int t) {
    name = nm;
    value = val;
    type = t;
  }

  public final String getName() {
    return name;
  }

  public final String getLabel() {
    return label;
  }

  public final void setLabel(String l) {
    label = l;
  }

  public final String getTooltip() {
    return tooltip;
  }

  public final void setTooltip(String t) {
    tooltip = t;
  }

  public final void setSubtitle(String t) {
    subtitle = t;
  }

  public final String getSubtitle() {
    return subtitle;
  }

  public final void markDone(boolean b) {
    done = true;
  }

  public final boolean isDone() {
    return done;
  }

  public final void setValue(Object o) {
    value = o;
  }

  public final Object getValue() {
    return value;
  }

  public final void write(DataOutputStream ds)
      throws IOException {
    // The casts assume value holds the class that matches type. Reads must happen in the same
    // order as the writes, since nothing tags the data.
    switch(type) {
      case 4:
        ds.writeInt(((Integer) value).intValue());
        break;
      case 0:
        ds.writeBoolean(((Boolean) value).booleanValue());
        break;
      case 1:
      case 2:
        ds.writeUTF((String) value);
        break;
      case 3:
        ds.writeInt(((ChoiceField) value).getSelectedIndex());
        break;
    }
  }

  public final void read(DataInputStream ds)
      throws IOException {
    switch(type) {
      case 4:
        value = new Integer(ds.readInt());
        break;
      case 0:
        value = new Boolean(ds.readBoolean());
        break;
      case 1:
      case 2:
        value = new String(ds.readUTF());
        break;
      // Type 3 updates the ChoiceField already held in value instead of replacing it, so value
      // must be set before read is called.
      case 3:
        ((ChoiceField) value).setSelectedIndex(ds.readInt());
        break;
    }
  }
}
