/*
 * Named setting value with label strings and a type code that selects how the value is serialized.
 * write and read must see the same type: 0 is a Boolean, 1 and 2 are Strings, 3 is a Value stored
 * by its index, and 4 is an Integer. Any other code writes and reads nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class TypedValue
{
	public String name;
	public String hint;
	public String label;
	public String tooltip;
	public Object value;
	public int type;
	public boolean readOnly;

	public TypedValue(String name, Object value, int type)
	{
		hint = "";
		label = "";
		tooltip = "";
		readOnly = false;

		this.name = "";
		this.name = name;
		this.value = value;
		this.type = type;
	}

	public final void write(DataOutputStream stream) throws IOException
	{
		switch (type)
		{
			case 0:
				stream.writeBoolean(((Boolean)value).booleanValue());
				break;

			case 1:
				stream.writeUTF((String)value);
				break;

			case 2:
				stream.writeUTF((String)value);
				break;

			case 3:
				// Only the index is saved, not the Value object itself.
				stream.writeInt(((Value)value).index);
				break;

			case 4:
				stream.writeInt(((Integer)value).intValue());
				break;
		}
	}

	public final void read(DataInputStream stream) throws IOException
	{
		switch (type)
		{
			case 0:
				value = new Boolean(stream.readBoolean());
				break;

			case 1:
				value = new String(stream.readUTF());
				break;

			case 2:
				value = new String(stream.readUTF());
				break;

			case 3:
				((Value)value).setIndex(stream.readInt());
				break;

			case 4:
				value = new Integer(stream.readInt());
				break;
		}
	}
}
