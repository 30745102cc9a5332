package com.zalvira;

/**
 * A messaging network reached through a transport: its id, the transport's domain, its name, and
 * the account registered with it.
 */
public class ProtocolDetails
{
	public String id;
	public String domain;
	public String name;
	public String registerUsername = "";
	public String registerPassword = "";
	public boolean canRegister;
	public boolean isRegistered = false;

	public ProtocolDetails(String id, String domain, String name, boolean canRegister)
	{
		this.id = id;
		this.domain = domain;
		this.name = name;
		this.canRegister = canRegister;
	}
}
