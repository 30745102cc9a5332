/*
 * Keeps the elements of a SET in the inherited element list and can reorder them into DER order.
 * sort is an insertion sort keyed on each element's full encoding, produced by Asn1Encoder.
 * lessOrEqual compares two encodings as unsigned bytes and puts a shorter prefix first. An element
 * that cannot be encoded stops the sort with IllegalArgumentException.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;

/**
 * Base class of the ASN.1 SET types; DER orders the elements by their encodings.
 */
public abstract class BaseSet extends Asn1Sequence
{
    protected final void add(BerHolder obj)
    {
        addObject(obj);
    }

    protected final Enumeration elements()
    {
        return getElements();
    }

    /**
     * Sorts the elements by their DER encodings, compared as unsigned bytes.
     */
    protected final void sort()
    {
        // The elements before i are already in order. Equal encodings stop the shift, so equal
        // elements keep their relative order.
        for (int i = 1; i < elements.size(); i++)
        {
            Object item = elements.elementAt(i);
            byte[] key = encoding((BerHolder)item);
            int j = i;
            while (j > 0 && !lessOrEqual(encoding((BerHolder)elements.elementAt(j - 1)), key))
            {
                elements.setElementAt(elements.elementAt(j - 1), j);
                j--;
            }
            elements.setElementAt(item, j);
        }
    }

    private static byte[] encoding(BerHolder item)
    {
        try
        {
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            new Asn1Encoder(bOut).writeObject(item);
            return bOut.toByteArray();
        }
        catch (IOException e)
        {
            throw new IllegalArgumentException("cannot encode object added to SET");
        }
    }

    private static boolean lessOrEqual(byte[] a, byte[] b)
    {
        int len = Math.min(a.length, b.length);
        for (int i = 0; i != len; i++)
        {
            if (a[i] != b[i])
            {
                // Masking with 0xff compares the bytes as unsigned, so 0x80 sorts after 0x7f
                // rather than before it.
                return (a[i] & 0xff) < (b[i] & 0xff);
            }
        }
        // When the bytes are equal up to the shorter length, a is less or equal only if it is that
        // prefix, so {1} sorts before {1, 0}.
        return len == a.length;
    }
}
