/*
 * Runnable that, when run, calls doRepeatNotify on the Instango instance in its field.
 */
package com.zalvira;

public class Instango$Serializer implements Runnable
{
	public Instango instango ;
	
	public Instango$Serializer( Instango app, Instango instango )
	{
		this.instango = instango ;
	}
	
	public void run()
	{	
		this.instango.doRepeatNotify() ;
	}
}
