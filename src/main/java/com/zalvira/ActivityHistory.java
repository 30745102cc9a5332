/*
 * Holds recent activities, newest first and capped at ten by addActivity. store writes a format
 * version and a count ahead of each Activity's own record, and load reads them back in the same
 * order.
 */
package com.zalvira;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class ActivityHistory
{
	public Vector activities = new Vector();
	
	
	public final int size()
	{
		return this.activities.size();
	}
	
	
	public Activity getActivityAt(int index)
	{
		return (Activity)this.activities.elementAt(index);
	}
	

	public void addActivity(Activity activity)
	{
		// Inserting at index 0 keeps the newest first. When an eleventh arrives, the oldest is
		// pushed to index 10 and removed.
		this.activities.insertElementAt(activity, 0);
		if(this.activities.size() > 10)
			this.activities.removeElementAt(10);
	}
	
	
	public void store(DataOutputStream dos) throws IOException
	{
		dos.writeInt(1); // Version
		dos.writeInt(this.activities.size());
		Activity activity;
		for(int i=0; i<this.activities.size(); i++)
		{
			activity = (Activity)this.activities.elementAt(i);
			activity.store(dos);
		}
	}
	
	
	public void load(DataInputStream dis) throws IOException
	{
		int version = dis.readInt();
		
		// Any other version reads nothing past the version int. Loaded entries are added to the
		// existing list without the ten-item cap.
		if(version == 1)
		{
			int numActivities = dis.readInt();
			Activity activity;
			for(int i=0; i<numActivities; i++)
			{
				activity = new Activity();
				activity.load(dis);
				this.activities.addElement(activity);
			}
		}
	}
}
