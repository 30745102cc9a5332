/*
 * Declares two callbacks, one with no arguments and one receiving an int and a String.
 */
package unnamed;

public interface SelectionListener {
    public void onSelectionChanged();

    /**
     * Both the position and the text are passed.
     */
    public void onItemSelected(int index, String text);
}
