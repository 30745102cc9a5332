/*
 * Keeps an ordered list of Setting objects and finds them by name with a linear scan, so the typed
 * getters can fall back to a caller's default when a name is unknown or its value is null. store
 * writes the count of settings and then, for each one, its name followed by the value encoding
 * chosen by that Setting's type. load reads that layout back into settings that are already
 * registered, so the same settings with the same types must be added before calling load.
 */
package com.zalvira.gui.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class Settings {

		public Vector settings;

		public Settings() {
				settings = new Vector();
		}

		public Vector getSettings() {
				return settings;
		}

		public void addSetting( Setting setting ) {
				settings.addElement( setting );
		}

		public void addStringSetting( String name, String value ) {
				settings.addElement( new Setting( name, new String( value ), Setting.SettingString ) );
		}

		public void addSecretSetting( String name, String value ) {
				settings.addElement( new Setting( name, new String( value ), Setting.SettingSecret ) );
		}

		/**
		 * Only the exact string "true" gives true; "TRUE", "yes" or null all give false.
		 */
		public void addBooleanSetting( String name, String value ) {
				settings.addElement( new Setting( name, new Boolean( "true".equals( value ) ), Setting.SettingBoolean ) );
		}

		public void setSettingTitle( String name, String value ) {
				Setting setting = getSettingWithName( name );
				if( setting != null ) {
						setting.setTitle( value );
				}
		}

		public void setSettingGroup( String name, String value ) {
				Setting setting = getSettingWithName( name );
				if( setting != null ) {
						setting.setGroup( value );
				}
		}

		public void setSettingInfo( String name, String value ) {
				Setting setting = getSettingWithName( name );
				if( setting != null ) {
						setting.setInfo( value );
				}
		}

		/**
		 * The scan runs in insertion order, so when two settings share a name the first one added
		 * always wins.
		 */
		public Setting getSettingWithName( String name ) {
				Setting setting = null;
				for( int i = 0; i < settings.size(); i++ ) {
						setting = (Setting) settings.elementAt( i );
						if( setting.getName().equals( name ) ) {
								return setting;
						}
				}
				setting = null;
				return setting;
		}

		public Object getSettingValue( String name ) {
				Object value = null;
				Setting setting = getSettingWithName( name );
				if( setting != null ) {
						value = setting.getValue();
				}
				return value;
		}

		public void setSettingValue( String name, Object value ) {
				Setting setting = getSettingWithName( name );
				if( setting != null ) {
						setting.setValue( value );
				}
		}

		/**
		 * The default is used only when the name is unknown or the value is null; a value of
		 * another type makes the cast throw.
		 */
		public boolean getSettingBoolean( String name, boolean defaultValue ) {
				Boolean value = null;
				value = ( (Boolean) getSettingValue( name ) );
				if( value != null ) {
						return value.booleanValue();
				}
				else {
						return defaultValue;
				}
		}

		public int getSettingInteger( String name, int defaultValue ) {
				Integer value = null;
				value = ( (Integer) getSettingValue( name ) );
				if( value != null ) {
						return value.intValue();
				}
				else {
						return defaultValue;
				}
		}

		public String getSettingString( String name, String defaultValue ) {
				String value = null;
				value = ( (String) getSettingValue( name ) );
				if( value != null ) {
						return value;
				}
				else {
						return defaultValue;
				}
		}

		/**
		 * The default is returned when the selected item's data is null or the selected index lies
		 * past the data list.
		 */
		public Object getSettingEnumData( String name, Object defaultValue ) {
				Setting.Enum value = null;
				value = ( (Setting.Enum) getSettingValue( name ) );
				Object returnValue = defaultValue;
				if( value.getSelectedItemData() != null ) {
						returnValue = value.getSelectedItemData();
				}
				return returnValue;
		}

		public void setSettingBoolean( String name, boolean value ) {
				setSettingValue( name, new Boolean( value ) );
		}

		public void setSettingString( String name, String value ) {
				setSettingValue( name, new String( value ) );
		}

		public void setSettingInteger( String name, int value ) {
				setSettingValue( name, new Integer( value ) );
		}

		/**
		 * With two settings this writes the int 2, then each name as UTF followed by its value
		 * bytes.
		 */
		public void store( DataOutputStream out ) throws IOException {
				out.writeInt( settings.size() );
				Setting setting;
				for( int i = 0; i < settings.size(); i++ ) {
						setting = (Setting) settings.elementAt( i );
						out.writeUTF( setting.getName() );
						setting.store( out );
				}
		}

		public void load( DataInputStream in ) throws IOException {

				int numSettings = in.readInt();
				Setting setting;
				for( int i = 0; i < numSettings; i++ ) {
						String s = in.readUTF();
						// Every registered setting with a matching name is loaded, so duplicate
						// names each read their own value from the stream.
						for( int j = 0; j < settings.size(); j++ ) {
								setting = (Setting) settings.elementAt( j );
								if( setting.getName().equals( s ) ) {
										setting.load( in );
								}
						}
				}
		}
}
