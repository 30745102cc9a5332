/*
 * IOException subtype with a default constructor and a message constructor.
 */
package unnamed;

import java.io.IOException;

public final class StoreException extends IOException
{
	public StoreException()
	{
	}

	public StoreException(String name)
	{
		super(name);
	}
}
