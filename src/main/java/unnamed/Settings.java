/*
 * Keeps an ordered list of named TypedValue entries and typed accessors that look entries up by
 * name. A getter returns the caller's default when the entry is missing or holds null. Hint, group
 * label and description are attached by name after the entry has been added. The put methods only
 * change entries that already exist. Editing goes through a SettingsWindow that works on these
 * same entries and reports to a SaveCallback. load matches stored names against entries already
 * registered, so every entry must be added before load is called.
 */
package unnamed;

import com.zalvira.SaveCallback;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class Settings {
  public Vector items = new Vector();

  public final void addItem(TypedValue item) {
    items.addElement(item);
  }

  public final void addStringItem(String name, String value) {
    // Type 1 is shown by SettingsWindow as a plain text box.
    addItem(new TypedValue(name, new String(value), 1));
  }

  public final void addOptionItem(String name, String value) {
    // Type 2 is shown by SettingsWindow as a text box with password mode on.
    addItem(new TypedValue(name, new String(value), 2));
  }

  public final void setText(String name, String hint) {
    TypedValue item;
    if ((item = findItem(name)) != null)
      item.hint = hint;
  }

  public final void setGroup(String name, String group) {
    TypedValue item;
    if ((item = findItem(name)) != null)
      item.label = group;
  }

  public final void setDescription(String name, String description) {
    TypedValue item;
    if ((item = findItem(name)) != null)
      item.tooltip = description;
  }

  /**
   * Linear search in insertion order; with duplicate names the first entry wins, and an unknown
   * name gives null.
   */
  public final TypedValue findItem(String name) {
    for (int i = 0; i < items.size(); i++) {
      TypedValue item;
      if ((item = (TypedValue) items.elementAt(i)).name.equals(name))
        return item;
    }
    return null;
  }

  public final Object getValue(String name) {
    TypedValue item;
    if ((item = findItem(name)) != null)
      return item.value;
    else
      return null;
  }

  /**
   * An unknown name is ignored, so values can only be stored into entries that were added
   * beforehand.
   */
  private void setValue(String name, Object value) {
    TypedValue item;
    if ((item = findItem(name)) != null)
      item.value = value;
  }

  /**
   * The cast throws ClassCastException if the entry holds a value of another type; the same holds
   * for getInt and getString.
   */
  public final boolean getBoolean(String name, boolean defaultValue) {
    Boolean value;
    if ((value = (Boolean) getValue(name)) != null)
      return value.booleanValue();
    return defaultValue;
  }

  public final int getInt(String name, int defaultValue) {
    Integer value;
    if ((value = (Integer) getValue(name)) != null)
      return value.intValue();
    return defaultValue;
  }

  public final String getString(String name, String defaultValue) {
    String value;
    if ((value = (String) getValue(name)) != null)
      return value;
    return defaultValue;
  }

  public final Object getObject(String name, Object defaultValue) {
    Object value = defaultValue;
    Object valueWrap;
    // Only a Value wrapper is unwrapped; any other stored object yields the default, as does a
    // Value with no selection.
    if ((valueWrap = getValue(name)) != null && valueWrap instanceof Value)
      if (((Value) valueWrap).getSelectedValue() != null)
        value = ((Value) valueWrap).getSelectedValue();
    return value;
  }

  public final void putBoolean(String item, boolean value) {
    setValue(item, new Boolean(value));
  }

  public final void putString(String item, String value) {
    setValue(item, new String(value));
  }

  public final void putInt(String item, int value) {
    setValue(item, new Integer(value));
  }

  public final void open(SaveCallback what) {
    openFiltered(what, null);
  }

  public final void openFiltered(SaveCallback what, Vector tabName) {
    createWindow(what, tabName);
  }

  public final void createWindow(SaveCallback what, Vector tabName) {
    System.out.println("Creating SettingsWindow");

    SettingsWindow window = new SettingsWindow();
    window.listener = what;
    window.show(this, tabName);
  }

  public final void save(DataOutputStream dataOut) throws IOException {
    // Stream layout: the entry count as an int, then for each entry its name in UTF followed by
    // whatever TypedValue.write emits.
    dataOut.writeInt(items.size());
    for (int i = 0; i < items.size(); i++) {
      TypedValue item = (TypedValue) items.elementAt(i);
      dataOut.writeUTF(item.name);
      item.write(dataOut);
    }
  }

  public final void load(DataInputStream dataIn) throws IOException {
    int itemCount = dataIn.readInt();
    for (int i = 0; i < itemCount; i++) {
      String itemName = dataIn.readUTF();
      // Stored names with no registered entry are not matched here.
      for (int j = 0; j < items.size(); j++) {
        TypedValue item;
        if ((item = (TypedValue) items.elementAt(j)).name.equals(itemName))
          item.read(dataIn);
      }
    }
  }
}
