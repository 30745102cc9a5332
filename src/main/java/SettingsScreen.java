/*
 * Builds an editing screen for a Form2's PreferenceItems and writes the edited values back on
 * save. buildItems groups labelled items under one header per distinct tooltip and creates a
 * control for each item. dispatchKeyPressed reads the controls back into the items and passes the
 * form to the listener, or reports a cancel. buildItems must run before a save, since the save
 * reads settings. The type code selects the control: 0 check box, 1 text, 2 masked text, 4 numeric
 * text, 3 dropdown.
 */
import java.util.Vector;

public final class SettingsScreen extends MenuScreen {
  /**
   * Runs parallel to the form's item list: slot i holds the control made for item i, or null when
   * that item got none.
   */
  private Vector controls;  
  private Form2 settings = null;

  private StatusListener listener;  
  
  public SettingsScreen() {
    super("Settings");
    controls = new Vector();
    
    setLeftLabel("Save");
    setRightLabel("Cancel");
  }

  public final void setListener(StatusListener aListener) {
    this.listener = aListener;    
  }

  protected final void onShown() {    
    super.onShown();
  }

  public final void dispatchKeyPressed(int key) {
    // Mapped key 1 saves and key 2 cancels. Neither key is passed on to the base screen.
    if (KeyCodes.mapKey(key) == 1 ) {

        SettingsScreen self = this;
        Vector items = self.settings.getItems();   
        
        for (int i=0; i < items.size(); i++) {
          PreferenceItem control = (PreferenceItem)items.elementAt(i);
          // Items that got no control keep their values. This covers items without a label, items
          // left out by restrict and items already done.
          if(control  == null || self.controls.elementAt(i) == null) {
             continue;
          }          

          if(control.type == 0) { 
            IconLoader checkBox = (IconLoader)self.controls.elementAt(i);
            control.setValue(new Boolean(checkBox.isChecked()));
          } else if(control.type == 1 ||
                    control.type == 2) {


            InputField inputField = (InputField)self.controls.elementAt(i);
            // Plain and masked text fields both store their text as a String.
            control.setValue(new String(inputField.getText()));
          } else if(control.type == 4) {            
            try {
              control.setValue(new Integer(
                               ((InputField)self.controls.elementAt(i)).getText()));
            } catch (NumberFormatException e) {
              // keep the previous value when the text is not a number
            }
          } else if(control.type == 3) {            
            // The dropdown's index is written into the ChoiceField held as the item's value,
            // rather than replacing the value.
            DropdownField choice =
               (DropdownField)self.controls.elementAt(i);            
               
            ((ChoiceField)control.getValue()).setSelectedIndex(
                                          choice.getSelectedIndex());            
          }
        }
        if (listener != null) {
          listener.onStatus(settings);
        }
    } else if (KeyCodes.mapKey(key) == 2) {            
      if (listener != null) {
          listener.onFormCancelled();
        }      
    } else {
      super.dispatchKeyPressed(key);      
    }
  }

  
  public final void buildItems(Form2 aSettings, Vector restrict) {
    settings = aSettings;
    
    // Controls are inset 2 pixels on each side, so a 240-pixel display gives 236.
    final int innerWidth = MenuScreen.getDisplayWidth() - 2 - 2;
    
    int offset = 0;
    Vector items = settings.getItems();



    PreferenceItem field = null;

    this.removeComponents();

    controls.removeAllElements();
    controls.setSize(items.size());

    Vector tooltips = new Vector();

    // First pass: collects each distinct tooltip of a labelled item in order of first appearance,
    // keeping it only if restrict is null or lists it. Tooltips "A", "B", "A" give headers A then
    // B.
    for(int i=0; i<items.size(); i++) {
      field = (PreferenceItem)items.elementAt(i);
  
      if(field.getLabel().length() > 0 && 
         tooltips.indexOf(field.getTooltip()) == -1)
      {   
        if(restrict == null ||
           restrict.indexOf(field.getTooltip()) != -1)
        {
           tooltips.addElement(field.getTooltip());
        }
      }
    }

    for(int j=0; j<tooltips.size(); j++) {
      String tooltip = (String)tooltips.elementAt(j);

      // Each group starts 5 pixels below the previous content.
      offset += 5;

      TextWidget header = new TextWidget(tooltip);

      header.updateParent();
      header.setFont(Fonts.header);
      header.setBackColor(Fonts.backColor);
      header.setTextColor(Fonts.textColor);

      this.addComponent(header);
      // The first setBounds gives the header a width, which makes it wrap its text. The second
      // sets the height from the wrapped line count.
      header.setBounds(2,
                  offset,
                  innerWidth,
                  TextWidget.getRowHeight());
      
      header.setBounds(2,
                  offset,
                  innerWidth,
                  header.getContentHeight());

      offset += header.getContentHeight()+3;
                      
      // Second pass: every labelled, not-done item whose tooltip matches this header gets a
      // control below the previous one. offset then advances by that control's final height.
      for(int i=0; i<items.size(); i++) {
        field = (PreferenceItem)items.elementAt(i);
  
        if(field.getLabel().length() > 0 &&
           !field.isDone() && field.getTooltip().equals(tooltip))
        {
  
          if(field.type == 0) {
            IconLoader checkBox = new IconLoader(field.getLabel());
            this.addComponent(checkBox);
            // As with the header, the control is placed with a provisional height, filled from the
            // item, then resized to its own measured height.
            checkBox.setBounds(2,
                                offset,
                                innerWidth,
                                IconLoader.getSize());
            checkBox.setChecked(((Boolean)field.
                getValue()).booleanValue());
  
            controls.setElementAt(checkBox, i);

            checkBox.setBounds(2,
                               offset,
                               innerWidth,
                               checkBox.getPreferredHeight());
            
            offset += checkBox.getPreferredHeight();
          } else if(field.type == 1 ||
                    field.type == 2) {
  
            InputField inputField =
               new InputField(field.getLabel());

            this.addComponent(inputField);
            ((Widget)inputField).setBounds(2,
                                offset,
                                innerWidth,
                                InputField.getRowHeight());
            // Type 2 differs from type 1 only in masking the input.
            if(field.type == 2) {
              inputField.setMasked(true);
            }

            inputField.setText(((String)field.getValue()));

            controls.setElementAt(inputField, i);
            
            ((Widget)inputField).setBounds(2,
                                offset,
                                innerWidth,
                                inputField.getContentHeight());
            offset += inputField.getContentHeight();
          } else if(field.type == 4) {
  
            InputField inputField =
               new InputField(field.getLabel());

            this.addComponent(inputField);
            ((Widget)inputField).setBounds(2,
                                offset,
                                innerWidth,
                                InputField.getRowHeight());
            inputField.setNumericOnly(true);

            inputField.setText(((Integer)field.getValue()).toString());

            controls.setElementAt(inputField, i);
            
            ((Widget)inputField).setBounds(2,
                                offset,
                                innerWidth,
                                inputField.getContentHeight());
            offset += inputField.getContentHeight();
          } else if(field.type == 3) {
            DropdownField choice =
              new DropdownField(field.getLabel());

            this.addComponent(choice);

            ((Widget)choice).setBounds(2,
                                offset,
                                innerWidth,
                                Fonts.plain.getHeight() + 4);
            choice.setItems(((ChoiceField)field.getValue()).getValues());
            choice.setSelectedIndex((((ChoiceField)field.getValue()).getSelectedIndex()));

            controls.setElementAt(choice, i);
            
            ((Widget)choice).setBounds(2,
                                offset,
                                innerWidth,
                                choice.measureHeight());

            offset += choice.measureHeight();
          }

          if(field.getSubtitle().length() > 0) {
            TextWidget header1 = new TextWidget(field.getSubtitle());
            this.addComponent(header1);
            header1.setBounds(2,
                        offset,
                        innerWidth,
                        TextWidget.getRowHeight());
            // The three masks combine into 0x808080 for the subtitle text.
            int originalColor = 0x000080;
            originalColor |= 0x00800000;
            originalColor |= 0x00008000;
            header1.setTextColor(originalColor);
            header1.updateParent();
      
            header1.setBounds(2,
                        offset,
                        innerWidth,
                        header1.getContentHeight());
            offset += header1.getContentHeight();
          }        
          // Consecutive controls are 3 pixels apart.
          offset += 3;
        }
      }
    }
  }
}
