package com.zalvira.gui.util;

import java.util.Vector;

public class IntegerMap {

		public Vector items;

		public IntegerMap() {
        items = new Vector();
		}

		/**
		 * Searches newest first, so after repeated puts of one key the latest value wins.
		 */
		public Object get( int key ) {
        // Gets the object with the specified key.
				Object value = null;
				for( int i = items.size() - 1; i >= 0; i-- ) {
						Item item = (Item) items.elementAt( i );
						if( item.key == key ) {
								value = item.value;
								break;
						}
				}
				return value;
		}

		/**
		 * Never replaces an entry: each call appends, and older entries for the key stay in the
		 * list.
		 */
		public void put( int key, Object value ) {
        // Maps the specified key to the specified value.
				Item item = new Item();
				item.key = key;
				item.value = value;
				items.addElement( item );
		}

		public void clear() {
				items.setSize( 0 );
		}

		private static class Item {
				public int key;
				public Object value;
		}
}
