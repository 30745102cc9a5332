/*
 * Sorts a Vector in place with quicksort, using a StringComparator and the last element of each
 * range as the pivot. quickSort moves i up to an element not less than the pivot and j down to one
 * less than or equal to it, and swaps them until they cross. It then swaps the pivot into position
 * i and sorts each side. The public comparator compares strings with case-sensitive compareTo.
 */
package unnamed;

import java.util.Vector;

public final class StringSorter
{
	public static final StringComparator caseSensitiveOrder;

	static
	{
		caseSensitiveOrder = new StringComparator()
		{
			public final boolean less(Object object1, Object object2)
			{
				if (((String)object1).compareTo((String)object2) < 0)
					return true;
				return false;
			}

			public final boolean lessOrEqual(Object object1, Object object2)
			{
				if (((String)object1).compareTo((String)object2) <= 0)
					return true;
				return false;
			}
		};

		StringComparator caseInsensitiveOrder = new StringComparator()
		{
			public final boolean less(Object object1, Object object2)
			{
				// Both strings are lowercased first, so "Apple" and "apple" compare equal.
				if (((String)object1).toLowerCase().compareTo(((String)object2).toLowerCase()) < 0)
					return true;
				return false;
			}

			public final boolean lessOrEqual(Object object1, Object object2)
			{
				if (((String)object1).toLowerCase().compareTo(((String)object2).toLowerCase()) <= 0)
					return true;
				return false;
			}
		};

		StringComparator objectCaseInsensitiveOrder = new StringComparator()
		{
			public final boolean less(Object object1, Object object2)
			{
				// Uses toString, so any object can be ordered by its text, ignoring case.
				if (object1.toString().toLowerCase().compareTo(object2.toString().toLowerCase()) < 0)
					return true;
				return false;
			}

			public final boolean lessOrEqual(Object object1, Object object2)
			{
				if (object1.toString().toLowerCase().compareTo(object2.toString().toLowerCase()) <= 0)
					return true;
				return false;
			}
		};
	}

	public static void sort(Vector vector, StringComparator comparator)
	{
		// An empty vector gives last -1 and a single element gives last 0, so quickSort returns at
		// once.
		quickSort(vector, comparator, 0, vector.size() - 1);
	}

	private static void quickSort(Vector vector, StringComparator comparator, int first, int last)
	{
		if (last > first)
		{
			int i = first - 1;
			int j = last;
			Object mid = vector.elementAt(j);
			while (true)
			{
				// The upward scan stops at the pivot at index last at the latest, because
				// less(mid, mid) is false.
				while (comparator.less(vector.elementAt(++i), mid)) { }
				// j is bounded by 0 rather than by first; if it passes first, the i >= j test
				// still ends the loop.
				while (j > 0)
				{
					if (comparator.lessOrEqual(vector.elementAt(--j), mid))
						break;
				}
				if (i >= j)
					break;
				swap(vector, i, j);
			}
			// Example [3,1,2] with pivot 2: i stops at 0 and j at 1, giving [1,3,2]; then i is 1
			// and j is 0, so the loop ends and this swap gives [1,2,3].
			swap(vector, i, last);
			quickSort(vector, comparator, first, i - 1);
			quickSort(vector, comparator, i + 1, last);
		}
	}

	private static void swap(Vector vector, int i, int j)
	{
		Object temp = vector.elementAt(i);
		vector.setElementAt(vector.elementAt(j), i);
		vector.setElementAt(temp, j);
	}
}
