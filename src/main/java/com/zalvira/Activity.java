/*
 * Models one user activity as a category, an optional instance and optional free text, and builds
 * a readable title from the first two. store and load write and read the same fields in the same
 * order, and load rebuilds the title afterwards. getActivityTemplates lazily builds one shared
 * list of predefined activities: each category comes first on its own, followed by its instances,
 * and none has text.
 */
package com.zalvira;

import com.zalvira.util.StringUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class Activity
{
	/**
	 * Built on the first getActivityTemplates call and kept for the life of the class; it is null
	 * until then.
	 */
	private static Vector templates = null;
	
    /**
     * Starts empty rather than null, so a default-constructed Activity has a non-null category but
     * a null title until load runs.
     */
    private String category = "";
    private String instance;
    private String text;
    private String title;
    
    
    /**
     * ActivityHistory.load uses this constructor and then fills the object through load, which
     * also sets the title.
     */
    public Activity()
    {
    }
    
    
    public Activity(String activity, String instance, String text)
    {
        this.category = activity;
        this.instance = instance;
        this.text = text;

        // The title is derived here and in load only; the getters just return stored fields, so
        // the title stays in step with the fields only through these two paths.
        buildTitle();
    }
    
    
    public String getTitle()
    {
        return this.title;
    }
    
    
    public String getCategory()
    {
        return this.category;
    }


    public String getInstance()
    {
        return this.instance;
    }

    
    public String getText()
    {
        return this.text;
    }
    
    
	/**
	 * Writes the category as is. For instance and for text it writes a presence flag, followed by
	 * the string only when it is non-null. The category has no flag, so it must be non-null when
	 * stored, and load must read in exactly this order.
	 */
	public void store(DataOutputStream dos) throws IOException
	{
		dos.writeUTF(this.category);
		dos.writeBoolean(this.instance != null);
		if(this.instance != null)
			dos.writeUTF(this.instance);
		dos.writeBoolean(this.text != null);
		if(this.text != null)
			dos.writeUTF(this.text);
	}
	

	/**
	 * Mirrors store field by field. A false flag sets the field to null rather than keeping an
	 * earlier value, so reloading an existing object leaves no stale data.
	 */
	public void load(DataInputStream dis) throws IOException
	{
		this.category = dis.readUTF();
		
		if(dis.readBoolean())
			this.instance = dis.readUTF();
		else
			this.instance = null;
		
		if(dis.readBoolean())
			this.text = dis.readUTF();
		else
			this.text = null;
		
		// The title is not persisted, so it is rebuilt here from the restored category and
		// instance.
		buildTitle();
	}
	

	/**
	 * Builds the title from category and instance. Each one has "_" replaced with " " via
	 * StringUtils.replace and its first character upper-cased, and the two are joined by ", ". For
	 * example, "doing_chores" with "walking_the_dog" gives "Doing chores, Walking the dog"; with a
	 * null instance only "Doing chores" remains.
	 */
	private void buildTitle()
	{
		if(this.category != null)
        {
			// An empty category or instance makes charAt(0) throw a subclass of
			// IndexOutOfBoundsException. The catch then uses the raw strings without replacement
			// or capitals, so an empty category with instance "x_y" gives ", x_y".
			try
			{
				StringBuffer displayStr = new StringBuffer();
				
				String categoryStr = StringUtils.replace(this.category, "_", " ");
				displayStr.append(Character.toUpperCase(categoryStr.charAt(0))).append(categoryStr.substring(1));
				
	            if(this.instance != null)
	            {
					String instanceStr = StringUtils.replace(this.instance, "_", " ");
					displayStr.append(", ").append(Character.toUpperCase(instanceStr.charAt(0))).append(instanceStr.substring(1));
	            }
	
	            this.title = displayStr.toString();
			}
			catch(IndexOutOfBoundsException ex)
			{
				System.out.println(ex);
				this.title = this.category;
	            if(this.instance != null)
	            	this.title += ", " + this.instance;
			}
        }
        else
            this.title = null;
	}
	
	
	public static Vector getActivityTemplates()
	{
		// The list is created only once. Later calls return the same Vector, so any change a
		// caller makes to it is seen by every later caller.
		if(templates == null)
		{
			templates = new Vector();
			
			// An entry with a null instance gives a category-only title, and it is placed right
			// before that category's instances.
			templates.addElement(new Activity("doing_chores", null, null));
			templates.addElement(new Activity("doing_chores", "buying_groceries", null));
			templates.addElement(new Activity("doing_chores", "cleaning", null));
			templates.addElement(new Activity("doing_chores", "cooking", null));
			templates.addElement(new Activity("doing_chores", "doing_maintenance", null));
			templates.addElement(new Activity("doing_chores", "doing_the_dishes", null));
			templates.addElement(new Activity("doing_chores", "doing_the_laundry", null));
			templates.addElement(new Activity("doing_chores", "gardening", null));
			templates.addElement(new Activity("doing_chores", "running_an_errand", null));
			templates.addElement(new Activity("doing_chores", "walking_the_dog", null));
			templates.addElement(new Activity("drinking", null, null));
			templates.addElement(new Activity("drinking", "having_a_beer", null));
			templates.addElement(new Activity("drinking", "having_coffee", null));
			templates.addElement(new Activity("drinking", "having_tea", null));
			templates.addElement(new Activity("eating", null, null));
			templates.addElement(new Activity("eating", "having_a_snack", null));
			templates.addElement(new Activity("eating", "having_breakfast", null));
			templates.addElement(new Activity("eating", "having_dinner", null));
			templates.addElement(new Activity("eating", "having_lunch", null));
			templates.addElement(new Activity("excercising", null, null));
			templates.addElement(new Activity("excercising", "cycling", null));
			templates.addElement(new Activity("excercising", "hiking", null));
			templates.addElement(new Activity("excercising", "jogging", null));
			templates.addElement(new Activity("excercising", "playing_sports", null));
			templates.addElement(new Activity("excercising", "running", null));
			templates.addElement(new Activity("excercising", "skiing", null));
			templates.addElement(new Activity("excercising", "swimming", null));
			templates.addElement(new Activity("excercising", "working_out", null));
			templates.addElement(new Activity("grooming", null, null));
			templates.addElement(new Activity("grooming", "at_the_spa", null));
			templates.addElement(new Activity("grooming", "brushing_teeth", null));
			templates.addElement(new Activity("grooming", "getting_a_haircut", null));
			templates.addElement(new Activity("grooming", "shaving", null));
			templates.addElement(new Activity("grooming", "taking_a_bath", null));
			templates.addElement(new Activity("grooming", "taking_a_shower", null));
			templates.addElement(new Activity("having_appointment", null, null));
			templates.addElement(new Activity("inactive", null, null));
			templates.addElement(new Activity("inactive", "day_off", null));
			templates.addElement(new Activity("inactive", "hanging_out", null));
			templates.addElement(new Activity("inactive", "on_vacation", null));
			templates.addElement(new Activity("inactive", "scheduled_holiday", null));
			templates.addElement(new Activity("inactive", "sleeping", null));
			templates.addElement(new Activity("relaxing", null, null));
			templates.addElement(new Activity("relaxing", "gaming", null));
			templates.addElement(new Activity("relaxing", "going_out", null));
			templates.addElement(new Activity("relaxing", "partying", null));
			templates.addElement(new Activity("relaxing", "reading", null));
			templates.addElement(new Activity("relaxing", "rehearsing", null));
			templates.addElement(new Activity("relaxing", "shopping", null));
			templates.addElement(new Activity("relaxing", "socializing", null));
			templates.addElement(new Activity("relaxing", "sunbathing", null));
			templates.addElement(new Activity("relaxing", "watching_tv", null));
			templates.addElement(new Activity("relaxing", "watching_a_movie", null));
			templates.addElement(new Activity("talking", null, null));
			templates.addElement(new Activity("talking", "in_real_life", null));
			templates.addElement(new Activity("talking", "on_the_phone", null));
			templates.addElement(new Activity("talking", "on_video_phone", null));
			templates.addElement(new Activity("traveling", null, null));
			templates.addElement(new Activity("traveling", "commuting", null));
			templates.addElement(new Activity("traveling", "cycling", null));
			templates.addElement(new Activity("traveling", "driving", null));
			templates.addElement(new Activity("traveling", "in_a_car", null));
			templates.addElement(new Activity("traveling", "on_a_bus", null));
			templates.addElement(new Activity("traveling", "on_a_plance", null));
			templates.addElement(new Activity("traveling", "on_a_train", null));
			templates.addElement(new Activity("traveling", "on_a_trip", null));
			templates.addElement(new Activity("traveling", "walking", null));
			templates.addElement(new Activity("working", null, null));
			templates.addElement(new Activity("working", "coding", null));
			templates.addElement(new Activity("working", "in_a_meeting", null));
			templates.addElement(new Activity("working", "studying", null));
			templates.addElement(new Activity("working", "writing", null));
		}
		
		return templates;
	}
}
