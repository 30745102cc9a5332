/*
 * Keeps named Record objects in a Hashtable and writes them to a stream. save writes the marker 3
 * followed by key and record pairs. load reads pairs only when it finds that marker, and adds them
 * to the existing entries without clearing them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class DataStore
{
	public Hashtable records = new Hashtable();

	public DataStore()
	{
	}

	public final Record get(String identifier)
	{
		return (Record)records.get(identifier);
	}

	public final Record getOrCreate(String identifier)
	{
		Record record;
		record = (Record)records.get(identifier);
		if (record == null)
		{
			record = new Record();
			records.put(identifier, record);
		}
		return record;
	}

	public final void resetAll()
	{
		// Each record is reset in place, and all keys stay in the table.
		for (Enumeration e = records.elements(); e.hasMoreElements(); ((Record)e.nextElement()).reset());
	}

	public final void save(DataOutputStream stream) throws IOException
	{
		stream.writeInt(3);
		// Keys come out in Hashtable order, so the file order is not the insertion order.
		Enumeration e = records.keys();
		while (e.hasMoreElements())
		{
			String key = (String)e.nextElement();
			stream.writeUTF(key);
			((Record)records.get(key)).write(stream);
		}
	}

	public final void load(DataInputStream stream) throws IOException
	{
		if (stream.readInt() == 3)
		{
			// No record count is stored, so reading stops only when available() reports zero
			// bytes.
			while (stream.available() > 0)
			{
				String identifier = stream.readUTF();
				Record record = new Record();
				record.read(stream);
				records.put(identifier, record);
			}
		}
	}
}
