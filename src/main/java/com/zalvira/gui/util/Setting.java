package com.zalvira.gui.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Represents a configurable setting that can be edited by the configuration
 * screen and that can be stored in the application's settings.
 */
public class Setting {

		// boolean
		public static final int SettingBoolean = 0;

		// string
		public static final int SettingString = 1;

		// secret ("password") string
		public static final int SettingSecret = 2;

		// any of one of a choice of discrete items
		public static final int SettingEnum = 3;

		// a number
		public static final int SettingInteger = 4;

		// the name of this setting
		public String name;

		// what type of setting this is
		public int type;

		// the value of this setting. Can be a primitive wrapper for number types
		public Object value;

		// title of this setting
		public String title;

		// group name of this setting
		public String group;

		// Informative text explaining what this setting does
		public String info;

		// True if this setting is hidden
		public boolean hidden;

		/**
		 * title, group and info start as empty strings rather than null.
		 */
		public Setting( String n, Object v, int t ) {
				name = "";
				title = "";
				group = "";
				info = "";
				hidden = false;
				name = n;
				value = v;
				type = t;
		}

		public String getName() {
				return name;
		}

		public void setName( String n ) {
				name = n;
		}

		public int getType() {
				return type;
		}

		public String getTitle() {
				return title;
		}

		public void setTitle( String title ) {
				this.title = title;
		}

		public String getGroup() {
				return group;
		}

		public void setGroup( String group ) {
				this.group = group;
		}

		public void setInfo( String info ) {
				this.info = info;
		}

		public String getInfo() {
				return info;
		}

		public void setHidden( boolean yesNo ) {
				this.hidden = yesNo;
		}

		public boolean isHidden() {
				return hidden;
		}

		public void setValue( Object value ) {
				this.value = value;
		}

		public Object getValue() {
				return value;
		}

		/**
		 * The value of a SettingEnum setting: labelled items, each with its data, one of them
		 * selected.
		 */
		public static class Enum {
				public Vector labels = new Vector();
				public Vector data = new Vector();
				public int selectedIndex = 0;

				public void addItem( String label, Object itemData ) {
						labels.addElement( label );
						data.addElement( itemData );
				}

				public Vector getItemLabels() {
						return labels;
				}

				public int getSelectedItemIndex() {
						return selectedIndex;
				}

				/**
				 * An index outside the items leaves the selection as it is.
				 */
				public void selectItemIndex( int index ) {
						if( index >= 0 && index < labels.size() ) {
								selectedIndex = index;
						}
				}

				public Object getSelectedItemData() {
						return selectedIndex < data.size() ? data.elementAt( selectedIndex ) : null;
				}
		}

		/**
		 * The value must match the type: Boolean, String, Enum or Integer, otherwise the cast
		 * throws. Any other type writes nothing. The layout must mirror load.
		 */
		public void store( DataOutputStream out ) throws IOException {
				switch( type ) {
						case SettingBoolean:
								out.writeBoolean( ( (Boolean) getValue() ).booleanValue() );
								break;

						case SettingString:

						// Secret values are stored exactly like plain strings.
						case SettingSecret:
								out.writeUTF( (String) getValue() );
								break;

						case SettingEnum:
								out.writeInt( ( (Enum) getValue() ).getSelectedItemIndex() );
								break;

						case SettingInteger:
								out.writeInt( ( (Integer) getValue() ).intValue() );
								break;
				}
		}

		/**
		 * Reads the same layout store writes.
		 */
		public void load( DataInputStream in ) throws IOException {
				switch( type ) {
						case SettingBoolean:
								setValue( new Boolean( in.readBoolean() ) );
								break;

						case SettingString:

						case SettingSecret:
								setValue( new String( in.readUTF() ) );
								break;

						// Updates the existing Enum in place, so the value must already hold one
						// before loading.
						case SettingEnum:
								( (Enum) getValue() ).selectItemIndex( in.readInt() );
								break;

						case SettingInteger:
								setValue( new Integer( in.readInt() ) );
								break;
				}
		}
}
