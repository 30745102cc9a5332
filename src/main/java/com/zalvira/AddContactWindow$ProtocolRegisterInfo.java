/*
 * Plain holder pairing a username with a password, with no behaviour.
 */
package com.zalvira;

public class AddContactWindow$ProtocolRegisterInfo
{
	public String   username; 
	public String   password;
}
