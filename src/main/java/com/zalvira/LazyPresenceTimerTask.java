/*
 * On each run, once the view's lazyPresenceTime is nonzero and more than a second old, resets it
 * to 0, expires presence and refreshes the view. A time of 0 means nothing is pending.
 */
package com.zalvira;

import java.util.TimerTask;

public class LazyPresenceTimerTask extends TimerTask
{
	private final RosterView view;

	public LazyPresenceTimerTask(RosterView view)
	{
		this.view = view;
	}

	public void run()
	{
		try
		{
			if (this.view.lazyPresenceTime != 0 && System.currentTimeMillis() > this.view.lazyPresenceTime + 1000)
			{
				this.view.lazyPresenceTime = 0;
				this.view.expirePresence();
				RosterView.refresh(view);
			}
		}
		catch (Throwable t)
		{
			System.out.println(t.getMessage());
			t.printStackTrace();
		}
	}
}
