package com.zalvira.xmpp;

/**
 * One of the two threads that take turns posting to the HTTP binding: it runs until stopped, and
 * is busy while a request of its own is open.
 */
public abstract class BoshThread extends Thread {
	public boolean stopped = false;
	public boolean busy = false;

	public abstract boolean isBusy();
}
