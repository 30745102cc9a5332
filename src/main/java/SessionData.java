/*
 * Holds public counters and three vectors; the owner argument is not stored.
 */
import java.util.Vector;

/**
 * Session-related data.
 */
final class SessionData
{
	public int count;
	public int position;
	public int flags;
	public Vector contacts = new Vector();
	public Vector groups = new Vector();
	public Vector pending = new Vector();

	public SessionData(LineBox owner)
	{
	}
}
