/**
 * Stores the time of each key handled here in a static field, read by getLastActivityTime, then
 * lets the menu screen process the key.
 */
public class BaseScreen extends MenuScreen
{		
	private static long lastEventTime = 0L;

	public BaseScreen(String caption)
	{
		super(caption);
	}
	
	public static long getLastActivityTime()
	{
		return lastEventTime;
	}
	
	protected final boolean handleKey(int keyCode)
	{
		lastEventTime = System.currentTimeMillis();
		return super.handleKey(keyCode);
	}
}
