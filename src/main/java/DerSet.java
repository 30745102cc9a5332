/*
 * A set that encodes its elements in DER form. When built from an ItemList it is sorted first,
 * unless doSort is false.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;

public class DerSet
    extends BaseSet
{
    public DerSet()
    {
    }

    public DerSet(
        ItemList item)
    {
        this(item, true);
    }

    DerSet(
        ItemList  item,
        boolean doSort)
    {
        for (int i = 0; i != item.size(); i++)
        {
            this.add(item.get(i));
        }
        if (doSort)
        {
            this.sort();
        }
    }

    void encode(
        Asn1Encoder out)
        throws IOException
    {
        // Contents are encoded into a buffer first because their length must be written before
        // them. 0x31 is the DER tag for a constructed SET.
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        Asn1Encoder              dOut = new Asn1Encoder(bOut);

        final Enumeration en = elements();
        while (en.hasMoreElements())
        {
            Object    obj = en.nextElement();

            dOut.writeObject(obj);
        }

        dOut.close();

        out.writeTagged(0x31, bOut.toByteArray());
    }
}
