/*
 * Newest-first list of at most ten Location objects that can be written to and read from a stream.
 * add puts the newest item at index 0 and drops any eleventh item. save writes the marker 1, then
 * the count, then each location.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class RecentList
{
	public Vector items;

	public RecentList()
	{
		items = new Vector();
	}

	public final int size()
	{
		return items.size();
	}

	public final Location get(int index)
	{
		return (Location)items.elementAt(index);
	}

	public final void add(Location location)
	{
		items.insertElementAt(location, 0);
		// Inserting into a full list of ten gives size 11, and index 10 then holds the oldest
		// item, which is removed.
		if (items.size() > 10)
		{
			items.removeElementAt(10);
		}
	}

	public final void save(DataOutputStream stream) throws IOException
	{
		Location location;
		stream.writeInt(1);
		stream.writeInt(items.size());
		for (int i = 0; i < items.size(); ++i)
		{
			location = (Location)items.elementAt(i);
			location.writeTo(stream);
		}
	}

	public final void load(DataInputStream stream) throws IOException
	{
		if (stream.readInt() == 1)
		{
			int c = stream.readInt();
			// Appends after any existing items and does not apply the ten-item limit.
			for (int i = 0; i < c; ++i)
			{
				Location location = new Location();
				location.readFrom(stream);
				items.addElement(location);
			}
		}
	}
}
