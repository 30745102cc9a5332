/*
 * Keeps one ContactData per JID in a Hashtable and persists the map to a data stream. store writes
 * format version 2, then each JID followed by its record. load reads pairs back into the existing
 * map, replacing any record with the same JID.
 */
package com.zalvira;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class ContactsData
{
	public Hashtable dataByJid;

	public ContactsData()
	{
		dataByJid = new Hashtable();
	}

	public ContactData getDataForJID(String jid)
	{
		return (ContactData)this.dataByJid.get(jid);
	}

	public ContactData getOrCreateDataForJID(String jid)
	{
		// A missing JID gets a fresh empty record that is stored at once, so later calls return
		// the same instance.
		ContactData data = (ContactData)this.dataByJid.get(jid);
		if (data == null)
		{
			data = new ContactData();
			this.dataByJid.put(jid, data);
		}
		return data;
	}

	public void setDataForJID(String jid, ContactData data)
	{
		this.dataByJid.put(jid, data);
	}

	public void clearHistory()
	{
		Enumeration e = this.dataByJid.elements();
		while (e.hasMoreElements())
		{
			ContactData data = (ContactData)e.nextElement();
			data.clearHistory();
		}
	}

	public void store(DataOutputStream out) throws IOException
	{
		// format version
		out.writeInt(2);

		ContactData data;
		String jid;
		Enumeration e = this.dataByJid.keys();
		while (e.hasMoreElements())
		{
			jid = (String)e.nextElement();
			out.writeUTF(jid);
			data = (ContactData)this.dataByJid.get(jid);
			data.store(out);
		}
	}

	public void load(DataInputStream in) throws IOException
	{
		int version = in.readInt();
		// Any other version is dropped without reading further, which leaves the map unchanged.
		if (version != 2) return;
		ContactData data;
		String jid;
		// No record count is stored, so the loop stops only when available() reports no bytes
		// left; nothing may follow the last record in the stream.
		while (in.available() > 0)
		{
			jid = in.readUTF();
			data = new ContactData();
			data.load(in);
			this.dataByJid.put(jid, data);
		}
	}
}
