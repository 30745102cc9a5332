/*
 * Runnable that calls doRepeatNotify on the session passed as the constructor's second argument.
 */
package com.zalvira;

public final class RepeatRunner implements Runnable
{
	public Instango owner;
	
	public RepeatRunner(Instango outer, Instango session)
	{
		owner = session;
	}

	public final void run()
	{
		owner.doRepeatNotify();
	}
}
