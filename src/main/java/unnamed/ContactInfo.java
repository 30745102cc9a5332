/*
 * Builds a display name and a list of labelled phone numbers from a JSR-75 PIM Contact. The
 * constructor tries FORMATTED_NAME first, then the NAME array, and otherwise keeps "unknown". It
 * then turns each TEL value into a ContactField whose label comes from the value's attribute bits.
 * getPhone searches those fields by label and returns the first match.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;

public final class ContactInfo
{
	public String name;
	public Vector fields;

	public ContactInfo()
	{
		fields = new Vector();
	}

	public ContactInfo(Contact contact)
	{
		fields = new Vector();

		try
		{
			PIMList pimList = contact.getPIMList();
			name = "unknown";
			// A field is read only when the list supports it, stores the expected data type and
			// holds at least one value, so the get calls below read an existing entry.
			if ((pimList.isSupportedField(Contact.FORMATTED_NAME)) && (pimList.getFieldDataType(Contact.FORMATTED_NAME) == PIMItem.STRING) && (contact.countValues(Contact.FORMATTED_NAME) > 0))
			{
				name = contact.getString(Contact.FORMATTED_NAME, 0);
			}
			else if ((pimList.isSupportedField(Contact.NAME)) && (pimList.getFieldDataType(Contact.NAME) == PIMItem.STRING_ARRAY) && (contact.countValues(Contact.NAME) > 0))
			{
				String[] aName = contact.getStringArray(Contact.NAME, 0);
				// The first two NAME entries are joined with a comma: {"Doe", "Jane"} gives "Doe,
				// Jane".
				if (aName.length >= 2)
					name = aName[0] + ", " + aName[1];
				else if (aName.length > 0)
					name = aName[0];
			}
			int count = contact.countValues(Contact.TEL);
			for (int i = 0; i < count; ++i)
			{
				if (pimList.getFieldDataType(Contact.TEL) == PIMItem.STRING)
				{
					String numb;
					numb = contact.getString(Contact.TEL, i);
					int attributes;
					attributes = contact.getAttributes(Contact.TEL, i);

					System.out.println("TEL value " + i + " = " + numb + " attr " + attributes);
					String type;
					// The checks run in a fixed priority, so a number flagged both home and mobile
					// is labelled Home.
					if ((attributes & Contact.ATTR_HOME) != 0)
						type = "Home";
					else if ((attributes & Contact.ATTR_MOBILE) != 0)
						type = "Mobile";
					else if ((attributes & Contact.ATTR_WORK) != 0)
						type = "Work";
					else if ((attributes & Contact.ATTR_PAGER) != 0)
						type = "Pager";
					else if ((attributes & Contact.ATTR_FAX) != 0)
						type = "Fax";
					else
						type = "Other";

					if (numb != null)
					{
						// Preferred numbers go to the front, where getPhone sees them first; a
						// later preferred number pushes an earlier one back.
						if ((attributes & Contact.ATTR_PREFERRED) != 0)
							fields.insertElementAt(new ContactField(type, numb), 0);
						else
							fields.addElement(new ContactField(type, numb));
					}
				}
			}
		}
		catch (Exception e)
		{
			// A PIM failure stops extraction, but fields added before it stay, and name keeps
			// whatever value it had reached.
			System.out.println(e.getMessage());
		}
	}

	public final String getPhone(String label)
	{
		for (int i = 0; i < fields.size(); ++i)
		{
			ContactField field;
			field = (ContactField)fields.elementAt(i);
			if (field.label.equals(label))
			{
				return field.phone;
			}
		}
		// Returns null when no field has this label; when several do, the earliest in the vector
		// wins.
		return null;
	}

	// Labelled phone number of a contact
	public static final class ContactField
	{
		public String label;
		public String phone;

		public ContactField(String label, String phone)
		{
			this.label = label;
			this.phone = phone;
		}
	}
}
