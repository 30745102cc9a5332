/*
 * Ordering test with a strict less and a less-or-equal, used by StringSorter.
 */
package unnamed;

public interface StringComparator
{
	boolean less(Object object1, Object object2);
	boolean lessOrEqual(Object object1, Object object2);
}
