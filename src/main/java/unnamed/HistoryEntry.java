/*
 * Activity record made of a name, an optional subcategory and an optional detail, with a derived
 * displayName for showing it. write and read store the three fields in one fixed binary order.
 * read rebuilds displayName right after loading, as the three-argument constructor does. The
 * no-argument constructor leaves displayName null and name empty until read is called.
 * getActivities builds a shared catalogue of entries on first use and returns that same Vector on
 * every call.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class HistoryEntry {
    /**
     * Shared catalogue, null until the first getActivities call fills it.
     */
    private static Vector activities = null;
    public String name = "";
    public String subcategory;
    /**
     * Serialized with the other fields but never part of displayName.
     */
    public String detail;
    public String displayName;

    public HistoryEntry() {}

    /**
     * Stores the given strings as they are and derives displayName at once; a null name gives a
     * null displayName.
     */
    public HistoryEntry(String name, String subcategory, String detail) {
        this.name = name;
        this.subcategory = subcategory;
        this.detail = detail;
        buildDisplayName();
    }

    /**
     * Layout: name via writeUTF, then for subcategory and detail in turn a boolean presence flag,
     * followed by the string only when the flag is true. name must not be null, because writeUTF
     * cannot write a null string.
     */
    public final void write(DataOutputStream stream) throws IOException {
        stream.writeUTF(this.name);
        stream.writeBoolean(this.subcategory != null);
        if (this.subcategory != null) {
            stream.writeUTF(this.subcategory);
        }

        stream.writeBoolean(this.detail != null);
        if (this.detail != null) {
            stream.writeUTF(this.detail);
        }

    }

    /**
     * Reads in exactly the order write produced; a false flag sets the field to null rather than
     * keeping an older value.
     */
    public final void read(DataInputStream stream) throws IOException {
        this.name = stream.readUTF();
        if (stream.readBoolean()) {
            this.subcategory = stream.readUTF();
        } else {
            this.subcategory = null;
        }

        if (stream.readBoolean()) {
            this.detail = stream.readUTF();
        } else {
            this.detail = null;
        }

        this.buildDisplayName();
    }

    // Turns "doing_chores" / "buying_groceries" into "Doing chores, Buying groceries".
    private void buildDisplayName() {
        // A null name gives a null displayName, whatever the subcategory holds.
        if (this.name != null) {
            try {
                StringBuffer buffer = new StringBuffer();
                String spacedName = StringUtil.replace(this.name, "_", " ");
                // Only the first character is uppercased and the rest keeps its case, so
                // "watching_tv" becomes "Watching tv" after the underscore replacement.
                buffer.append(new StringBuffer().append(Character.toUpperCase(spacedName.charAt(0)))
                        .append(spacedName.substring(1)).toString());
                // The subcategory part is added only when one is present.
                if (this.subcategory != null) {
                    String spacedSubcategory = StringUtil.replace(this.subcategory, "_", " ");
                    buffer.append(", ").append(new StringBuffer()
                            .append(Character.toUpperCase(spacedSubcategory.charAt(0)))
                            .append(spacedSubcategory.substring(1)).toString());
                }

                this.displayName = buffer.toString();
            } catch (IndexOutOfBoundsException e) {
                System.out.println(e);
                this.displayName = this.name;
                if (this.subcategory != null) {
                    this.displayName = (new StringBuffer()).append(this.displayName).append(", ")
                            .append(this.subcategory).toString();
                }
            }
        } else {
            this.displayName = null;
        }

    }

    /**
     * Builds the list only on the first call; later calls return the same Vector object, so any
     * change one caller makes is seen by every later caller.
     */
    public static Vector getActivities() {
        if (activities == null) {
            activities = new Vector();
            // Each top-level name comes first with a null subcategory, followed by its
            // subcategories, and every detail is null. There are 72 entries under 11 names, and
            // having_appointment has no subcategories. The same subcategory can appear under two
            // names, as cycling does under excercising and traveling, so an entry is identified by
            // the pair.
            activities.addElement(new HistoryEntry("doing_chores", null, null));
            activities.addElement(new HistoryEntry("doing_chores", "buying_groceries", null));
            activities.addElement(new HistoryEntry("doing_chores", "cleaning", null));
            activities.addElement(new HistoryEntry("doing_chores", "cooking", null));
            activities.addElement(new HistoryEntry("doing_chores", "doing_maintenance", null));
            activities.addElement(new HistoryEntry("doing_chores", "doing_the_dishes", null));
            activities.addElement(new HistoryEntry("doing_chores", "doing_the_laundry", null));
            activities.addElement(new HistoryEntry("doing_chores", "gardening", null));
            activities.addElement(new HistoryEntry("doing_chores", "running_an_errand", null));
            activities.addElement(new HistoryEntry("doing_chores", "walking_the_dog", null));
            activities.addElement(new HistoryEntry("drinking", null, null));
            activities.addElement(new HistoryEntry("drinking", "having_a_beer", null));
            activities.addElement(new HistoryEntry("drinking", "having_coffee", null));
            activities.addElement(new HistoryEntry("drinking", "having_tea", null));
            activities.addElement(new HistoryEntry("eating", null, null));
            activities.addElement(new HistoryEntry("eating", "having_a_snack", null));
            activities.addElement(new HistoryEntry("eating", "having_breakfast", null));
            activities.addElement(new HistoryEntry("eating", "having_dinner", null));
            activities.addElement(new HistoryEntry("eating", "having_lunch", null));
            activities.addElement(new HistoryEntry("excercising", null, null));
            activities.addElement(new HistoryEntry("excercising", "cycling", null));
            activities.addElement(new HistoryEntry("excercising", "hiking", null));
            activities.addElement(new HistoryEntry("excercising", "jogging", null));
            activities.addElement(new HistoryEntry("excercising", "playing_sports", null));
            activities.addElement(new HistoryEntry("excercising", "running", null));
            activities.addElement(new HistoryEntry("excercising", "skiing", null));
            activities.addElement(new HistoryEntry("excercising", "swimming", null));
            activities.addElement(new HistoryEntry("excercising", "working_out", null));
            activities.addElement(new HistoryEntry("grooming", null, null));
            activities.addElement(new HistoryEntry("grooming", "at_the_spa", null));
            activities.addElement(new HistoryEntry("grooming", "brushing_teeth", null));
            activities.addElement(new HistoryEntry("grooming", "getting_a_haircut", null));
            activities.addElement(new HistoryEntry("grooming", "shaving", null));
            activities.addElement(new HistoryEntry("grooming", "taking_a_bath", null));
            activities.addElement(new HistoryEntry("grooming", "taking_a_shower", null));
            activities.addElement(new HistoryEntry("having_appointment", null, null));
            activities.addElement(new HistoryEntry("inactive", null, null));
            activities.addElement(new HistoryEntry("inactive", "day_off", null));
            activities.addElement(new HistoryEntry("inactive", "hanging_out", null));
            activities.addElement(new HistoryEntry("inactive", "on_vacation", null));
            activities.addElement(new HistoryEntry("inactive", "scheduled_holiday", null));
            activities.addElement(new HistoryEntry("inactive", "sleeping", null));
            activities.addElement(new HistoryEntry("relaxing", null, null));
            activities.addElement(new HistoryEntry("relaxing", "gaming", null));
            activities.addElement(new HistoryEntry("relaxing", "going_out", null));
            activities.addElement(new HistoryEntry("relaxing", "partying", null));
            activities.addElement(new HistoryEntry("relaxing", "reading", null));
            activities.addElement(new HistoryEntry("relaxing", "rehearsing", null));
            activities.addElement(new HistoryEntry("relaxing", "shopping", null));
            activities.addElement(new HistoryEntry("relaxing", "socializing", null));
            activities.addElement(new HistoryEntry("relaxing", "sunbathing", null));
            activities.addElement(new HistoryEntry("relaxing", "watching_tv", null));
            activities.addElement(new HistoryEntry("relaxing", "watching_a_movie", null));
            activities.addElement(new HistoryEntry("talking", null, null));
            activities.addElement(new HistoryEntry("talking", "in_real_life", null));
            activities.addElement(new HistoryEntry("talking", "on_the_phone", null));
            activities.addElement(new HistoryEntry("talking", "on_video_phone", null));
            activities.addElement(new HistoryEntry("traveling", null, null));
            activities.addElement(new HistoryEntry("traveling", "commuting", null));
            activities.addElement(new HistoryEntry("traveling", "cycling", null));
            activities.addElement(new HistoryEntry("traveling", "driving", null));
            activities.addElement(new HistoryEntry("traveling", "in_a_car", null));
            activities.addElement(new HistoryEntry("traveling", "on_a_bus", null));
            activities.addElement(new HistoryEntry("traveling", "on_a_plance", null));
            activities.addElement(new HistoryEntry("traveling", "on_a_train", null));
            activities.addElement(new HistoryEntry("traveling", "on_a_trip", null));
            activities.addElement(new HistoryEntry("traveling", "walking", null));
            activities.addElement(new HistoryEntry("working", null, null));
            activities.addElement(new HistoryEntry("working", "coding", null));
            activities.addElement(new HistoryEntry("working", "in_a_meeting", null));
            activities.addElement(new HistoryEntry("working", "studying", null));
            activities.addElement(new HistoryEntry("working", "writing", null));
        }

        return activities;
    }
}
