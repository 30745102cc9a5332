import java.util.Vector;

/**
 * A list of BER items.
 */
public class ItemList
{
    private Vector items;

    /**
     * constructor
     */
    public ItemList()
    {
        items = new Vector();
    }

    /**
     * Add a ASN.1 item to the ItemList
     *
     * @param o the ASN.1 item to add.
     */
    public final void add(BerHolder o)
    {
        items.addElement(o);
    }

    /**
     * Return item at position i.
     * 
     * @param i item index.
     * @return the ith item.
     */
    public final BerHolder get(int i)
    {
        // A bad index throws ArrayIndexOutOfBoundsException from Vector.
        return (BerHolder)items.elementAt(i);
    }
    
    /**
     * return the size of the ItemList
     *
     * @return size of ItemList
     */
    public final int size()
    {
        return items.size();
    }
}
