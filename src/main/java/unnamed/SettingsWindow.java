/*
 * Builds an editing form from a Settings object: a heading for each group and one control for each
 * entry that has a hint and is not read-only, stacked downward by a running y offset. Each control
 * is stored in items at the same index its entry has in settings.items, so saveValues can copy
 * values back by position. show remembers the current screen and makes this window current. Save
 * or Cancel restores that screen and then notifies the listener.
 */
package unnamed;

import com.zalvira.SaveCallback;

import java.util.Vector;

public final class SettingsWindow extends Callback {
  public Settings settings;
  public SaveCallback listener;
  public Callback previousScreen;
  /**
   * Parallel to settings.items: slot i holds the control for entry i, or null if that entry was
   * not shown.
   */
  public Vector items = new Vector();

  public final void onInit() {
    super.onInit();
  }

  public SettingsWindow() {
    super(StringPool.intern("Settings"));

    setLeftSoftKey(StringPool.intern("Save"));
    setRightSoftKey(StringPool.intern("Cancel"));
  }

  public final void onCommand(int command) {
    // 32001: save, 32002: cancel
    if (KeyMapper.getAction(command) == 32001) {
      saveValues();
      Callback.setCurrent(previousScreen);
      if (listener != null)
        listener.onSaved(settings);
    } else if (KeyMapper.getAction(command) == 32002) {
      // Cancel leaves every entry untouched; the control contents are dropped.
      Callback.setCurrent(previousScreen);
      if (listener != null)
        listener.onCanceled(settings);
    } else
      super.onCommand(command);
  }

  public final void show(Settings values, Vector filter) {
    System.out.println("Showing SettingsWindow");

    settings = values;
    Vector items_ = settings.items;
    clearItems();

    // setSize pads with nulls so setElementAt works at any entry index and skipped entries stay
    // null.
    items.setSize(items_.size());

    // Collect the groups of all visible, editable items (optionally filtered)
    Vector groups = new Vector();
    for (int i = 0; i < items_.size(); i++) {
      TypedValue item;
      // Groups are collected in first-seen order; the filter, when given, is matched against the
      // group label.
      if ((item = (TypedValue) items_.elementAt(i)).hint.length() > 0 && !item.readOnly && groups.indexOf(item.label) == -1 && (filter == null || filter.indexOf(item.label) != -1))
        groups.addElement(item.label);
    }

    int y = 0;
    for (int j = 0; j < groups.size(); j++) {
      String group = (String) groups.elementAt(j);

      TextLabel sectionLabel = new TextLabel(group);
      sectionLabel.setUnderlined(true);
      sectionLabel.setFont(FontSet.titleFont);
      // A nonzero solid caption colour is used as is; otherwise the two gradient colours are
      // passed to setArc.
      if (Theme.colorOf("colorWindowCaptionBkgd") != 0)
        sectionLabel.setBorderColor(Theme.colorOf("colorWindowCaptionBkgd"));
      else
        sectionLabel.setArc(Theme.colorOf("colorWindowCaptionGrTop"), Theme.colorOf("colorWindowCaptionGrBottom"));
      sectionLabel.borderColor = Theme.colorOf("colorWindowCaptionFrame");
      sectionLabel.setColor(Theme.colorOf("colorWindowCaptionText"));
      add(sectionLabel);
      sectionLabel.setBounds(4, y, getClientWidth() - 4 - 4, TextLabel.getLineHeight());

      // The heading spans the full client width at its text height; the earlier bounds only size
      // it before measuring.
      sectionLabel.setBounds(0, y, getClientWidth(), sectionLabel.getTextHeight());
      y += sectionLabel.getTextHeight() + 3;
      for (int i = 0; i < items_.size(); i++) {
        TypedValue item;
        // No filter check is needed here because group itself came from the filtered list.
        if ((item = (TypedValue) items_.elementAt(i)).hint.length() > 0 && !item.readOnly && item.label.equals(group)) {
          // item types: 0 boolean, 1 string, 2 password, 3 combo, 4 integer
          if (item.type == 0) {
            CheckBox checkBox = new CheckBox(item.hint);
            add(checkBox);
            checkBox.setBounds(4, y, getClientWidth() - 4 - 4, CheckBox.getDefaultHeight());
            // A type 0 entry must hold a Boolean, a type 4 entry an Integer and a type 3 entry a
            // Value, or these casts throw.
            checkBox.setChecked(((Boolean) item.value).booleanValue());
            items.setElementAt(checkBox, i);
            checkBox.setBounds(4, y, getClientWidth() - 4 - 4, checkBox.getTextHeight());
            y += checkBox.getTextHeight();
          } else if (item.type == 1 || item.type == 2) {
            Events textBox = new Events(item.hint);
            add(textBox);
            textBox.setBounds(4, y, getClientWidth() - 4 - 4, Events.getDefaultHeight());
            if (item.type == 2)
              textBox.setPassword(true);
            textBox.setText((String) item.value);
            items.setElementAt(textBox, i);
            textBox.setBounds(4, y, getClientWidth() - 4 - 4, textBox.getTextHeight());
            y += textBox.getTextHeight();
          } else if (item.type == 4) {
            Events intBox = new Events(item.hint);
            add(intBox);
            intBox.setBounds(4, y, getClientWidth() - 4 - 4, Events.getDefaultHeight());
            intBox.setNumeric(true);
            intBox.setText(((Integer) item.value).toString());
            items.setElementAt(intBox, i);
            intBox.setBounds(4, y, getClientWidth() - 4 - 4, intBox.getTextHeight());
            y += intBox.getTextHeight();
          } else if (item.type == 3) {
            ComboBox combo = new ComboBox(item.hint);
            add(combo);
            combo.setBounds(4, y, getClientWidth() - 4 - 4, ComboBox.getDefaultHeight());
            // The options and the current selection both come from the entry's Value.
            combo.setItems(((Value) item.value).getOptions());
            combo.setSelectedIndex(((Value) item.value).selected);
            items.setElementAt(combo, i);
            combo.setBounds(4, y, getClientWidth() - 4 - 4, combo.getTextHeight());
            y += combo.getTextHeight();
          }
          // A non-empty description adds a grey line of text under the control.
          if (item.tooltip.length() > 0) {
            TextLabel label = new TextLabel(item.tooltip);
            add(label);
            label.setBounds(4, y, getClientWidth() - 4 - 4, TextLabel.getLineHeight());
            label.setRgb(128, 128, 128);
            label.setBounds(4, y, getClientWidth() - 4 - 4, label.getTextHeight());
            y += label.getTextHeight();
          }
          // Spacing: 3 pixels after each entry, 10 more when isUnsupportedFeature is true, and 5
          // after each group. For example, a 12-pixel heading, then a 14-pixel checkbox, puts the
          // next entry at y = 15 + 14 + 3 = 32.
          y += 3;
          if (PlatformInfo.isUnsupportedFeature())
            y += 10;
        }
      }
      y += 5;
    }
    // The previous screen is captured before switching so that Save and Cancel can go back to it.
    previousScreen = Callback.getCurrent();
    Callback.setCurrent(this);
  }

  private void saveValues() {
    Vector items_ = settings.items;
    for (int i = 0; i < items_.size(); i++) {
      TypedValue item;
      // Entries without a control are skipped and keep their stored value.
      if ((item = (TypedValue) items_.elementAt(i)) != null && this.items.elementAt(i) != null)
        if (item.type == 0) {
          CheckBox checkBox = (CheckBox) this.items.elementAt(i);
          item.value = new Boolean(checkBox.checked);
        } else if (item.type == 1 || item.type == 2) {
          Events textBox = (Events) this.items.elementAt(i);
          item.value = new String(textBox.getText());
        } else if (item.type == 4) {
          // Text that is not a number, including empty text, leaves the previous Integer in place.
          try {
            item.value = Integer.valueOf(((Events) this.items.elementAt(i)).getText());
          } catch (NumberFormatException e) {
            // keep the previous value when the text is not a number
          }
        } else if (item.type == 3) {
          // The selection is applied to the existing Value object in place rather than replacing
          // it.
          ComboBox combo = (ComboBox) this.items.elementAt(i);
          ((Value) item.value).select(combo.selectedIndex);
        }
    }
  }
}
