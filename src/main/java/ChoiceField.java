/*
 * Keeps ChoiceItem entries with a selected index and maps that index to the item's value;
 * getValues lists the labels in order. The setters ignore out-of-range indexes and unknown values.
 */
import java.util.Vector;

public final class ChoiceField {
    public Vector items = new Vector();
    private int selectedIndex = 0;
    
    public final Vector getValues() {
        Vector result = new Vector();
        for (int i = 0; i < items.size(); i++) {
            ChoiceItem item = (ChoiceItem) items.elementAt(i);
            result.addElement(item.label);
        }
        return result;
    }
    
    public final int getSelectedIndex() {
        return selectedIndex;
    }
    
    public final void setSelectedIndex(int index) {
        if (index >= 0 && index < items.size()) {
            selectedIndex = index;
        }
    }
    
    public final void setSelectedValue(Object value) {
        // There is no break, so when several items share the value the last one is selected.
        for (int i = 0; i < items.size(); i++) {
            if (((ChoiceItem) items.elementAt(i)).value.equals(value)) {
                selectedIndex = i;
            }
        }
    }

    public final Object getSelectedValue() {
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            ChoiceItem item = (ChoiceItem) items.elementAt(selectedIndex);
            return item.value;
        }
        return null;
    }
    
    /**
     * Removes the first matching item and keeps the same item selected when possible. With A, B, C
     * at index 2, removing A gives index 1. Removing the selected last item moves the selection to
     * the new last one, and emptying the list leaves -1, which getSelectedValue reports as null.
     */
    public final void remove(Object value) {
        for (int i = 0; i < items.size(); i++) {
            ChoiceItem item = (ChoiceItem) items.elementAt(i);
            if (item.value.equals(value)) {
                items.removeElementAt(i);
                if (i < selectedIndex) {
                    selectedIndex--;
                }
                if (selectedIndex >= items.size()) {
                    selectedIndex = items.size() - 1;
                }
                break;
            }
        }
    }
}
