/*
 * Timer task that swaps the view's statusIndicatorPhase between 1 and 2 on each run, then redraws
 * the status. Any other phase value, such as 0, is left as it is but still redrawn.
 */
package com.zalvira;

import java.util.TimerTask;

public class StatusIndicatorTimerTask extends TimerTask
{
	private final RosterView view;

	public StatusIndicatorTimerTask(RosterView view)
	{
		this.view = view;
	}

	public void run()
	{
		try
		{
			// toggle between the two blink phases
			if (this.view.statusIndicatorPhase == 1)
			{
				this.view.statusIndicatorPhase = 2;
			}
			else if (this.view.statusIndicatorPhase == 2)
			{
				this.view.statusIndicatorPhase = 1;
			}
			this.view.redrawStatus();
		}
		catch (Throwable t)
		{
			System.out.println(t.getMessage());
			t.printStackTrace();
		}
	}
}
