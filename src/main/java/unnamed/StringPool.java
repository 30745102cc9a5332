/*
 * Shared static table that maps each string to one canonical instance, so equal strings can share
 * one object.
 */
package unnamed;

import java.util.Hashtable;

public final class StringPool
{
	public static Hashtable pool = new Hashtable();
	public static boolean internEnabled = true;

	public static String intern(String s)
	{
		String existing = (String)pool.get(s);
		if (existing == null)
		{
			// When interning is disabled, an unseen string is returned but not stored, so the pool
			// stops growing.
			if (internEnabled)
				pool.put(s, s);
			return s;
		}
		return existing;
	}

	public static String lookupOrIntern(String s, String existing)
	{
		String ret = (String)pool.get(s);
		// If s is not pooled, the result is the canonical copy of existing rather than of s.
		if (ret == null)
			return intern(existing);
		return ret;
	}
}
