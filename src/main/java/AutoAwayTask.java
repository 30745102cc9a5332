import java.util.TimerTask;

/**
 * A task running in regular intervals checking for idle time.
 */
final class AutoAwayTask extends TimerTask
{
	private boolean awayApplied = false;

	/**
	 * Construct a new task to check for idle time.
	 * @param instango The application.
	 */
	public AutoAwayTask(Instango instango)
	{
	}

	/**
	 * Called when the timer fires.
	 */
	public final void run()
	{
		// The setting is in seconds and defaults to ten minutes; it is multiplied by 1000 below to
		// compare with milliseconds.
		long timeout = ((Integer)Instango.getSettingOrDefault("status.autoawaytime", new Integer(10 * 60))).intValue();
		long noActivityTime = BaseScreen.getLastActivityTime();

		// Zero means no activity was recorded yet, so the current run counts as active and away is
		// never set on it.
		if (noActivityTime == 0L)
		{
			noActivityTime = System.currentTimeMillis();
		}

		if (System.currentTimeMillis() > noActivityTime + (timeout * 1000L))
		{
			// status 0 is available, status 2 is away
			if ((awayApplied == false) && (Instango.getBooleanSetting("status.autoaway", false) == true) && (Instango.connection.getStatus() == 0))
			{
				awayApplied = true;
				Instango.connection.setStatus(2, (String)Instango.getSetting("status.autoawaymsg"));
			}
		}
		else
		{
			// Away is only cleared if this task set it, so an away status the user chose is left
			// alone.
			if ((awayApplied == true) && (Instango.connection.getStatus() == 2))
			{
				Instango.connection.setStatus(0, null);
				awayApplied = false;
			}
		}
	}
}
