package com.zalvira.util;

import java.util.Vector;

/**
 * A mechanism to sort data using the QuickSort methodology.
 */
public class QuickSorter {

  /**
   * An interface to perform the larger/smaller comparison
   */
  public interface Compare {
    /**
     * Return true if the first parameter is less than the second parameter
     */
    public boolean lessThan(Object toCompare1, Object toCompare2);
    
    /**
     * Return true if the first parameter is less than or the same as 
     * the second parameter
     */
    public boolean lessThanOrEqual(Object toCompare1, Object toCompare2);
  }
  
  /**
   * Compare two strings by their natural, case sensitive order.
   */  
  public static final Compare stringCompare = new Compare() {
    public boolean lessThan(Object toCompare1, Object toCompare2) {
      // Non-String elements throw ClassCastException, and null elements throw
      // NullPointerException.
      if (((String) toCompare1).compareTo((String) toCompare2) < 0) return true;
      
      return false;
    }
    
    public boolean lessThanOrEqual(Object toCompare1, Object toCompare2) {
      if (((String) toCompare1).compareTo((String) toCompare2) <= 0) return true;
      
      return false;
    }
  }; 
  
  /**
   * Compare two strings by sorting them as their lowercase equivalents.
   */  
  public static final Compare stringNoCaseCompare = new Compare() {
    public boolean lessThan(Object toCompare1, Object toCompare2) {
      // Case is folded on every call, so each comparison builds two new lowercase strings.
      if ( ((String) toCompare1).toLowerCase().compareTo(
             ((String) toCompare2).toLowerCase()) < 0 ) return true;
      
      return false;
    }
    
    public boolean lessThanOrEqual(Object toCompare1, Object toCompare2) {
      if ( ((String) toCompare1).toLowerCase().compareTo(
             ((String) toCompare2).toLowerCase()) <= 0 ) return true;
      
      return false;
    }
  };
  
  /**
   * Compare two objects using their toString() method.  The toString() 
   * method will be converted to lower case before its sorted.
   */  
  public static final Compare toStringCompare = new Compare() {
    public boolean lessThan(Object toCompare1, Object toCompare2) {
      // Any object works here, but null elements throw NullPointerException.
      if ( (toCompare1.toString().toLowerCase()).compareTo(
              (toCompare2.toString().toLowerCase())) < 0 ) return true;
      
      return false;
    }
    
    public boolean lessThanOrEqual(Object toCompare1, Object toCompare2) {
      if ( (toCompare1.toString().toLowerCase()).compareTo(
              (toCompare2.toString().toLowerCase())) <= 0 ) return true;
      
      return false;
    }
  };
  
  /**
   * Create a QuickSort handler. The sort(Vector, Compare) method must be
   * called to sort the data.
   */
  public QuickSorter() {
    super();
  }
  
  /**
   * Sort the Vector using the {@link Compare} object to compare objects. The
   * resulting element order is stored in the vector.
   */
  public static void sort(Vector v, Compare c) {
    // An empty vector gives max -1, so sortRange returns at once; a single element is likewise
    // left in place.
    sortRange(v, c, 0, v.size() - 1);
  }
  
  /**
   * Sort the vector between the minimum index and the maximum index.
   */
  private static void sortRange(Vector v, Compare c,
                                int min, int max) {
    if (max <= min) return;
    
    // The last element of the range is the pivot, so input already in order shrinks each range by
    // one and recursion goes one level deep per element.
    Object pivot = v.elementAt(max);
    int left = min - 1;
    int right = max;
    
    for (;;) {
      while (c.lessThan(v.elementAt(++left), pivot));
      // This scan moves down past elements greater than the pivot; right > 0 keeps it from reading
      // index -1.
      while (right > 0 &&
             !c.lessThanOrEqual(v.elementAt(--right), pivot));
      
      // Once the scans meet, left is the first slot not less than the pivot, so the pivot is
      // swapped there into its final place.
      if (left >= right) {
        swap(v, left, max);
        break;
      } else {
        swap(v, left, right);
      }
    }
    
    // Both halves leave out index left, where the pivot now sits.
    sortRange(v, c, min, left - 1);
    sortRange(v, c, left + 1, max);
  }
  
  /**
   * Swap the objects between the indicated indicies.
   */
  private static void swap(Vector v, int i, int j) {
    Object tmp = v.elementAt(i);
    v.setElementAt(v.elementAt(j), i);
    v.setElementAt(tmp, j);
  }
}
