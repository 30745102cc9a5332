/**
 * A hash key combining a value with a boolean flag; two keys are equal only when both the value
 * and the flag match.
 */
public final class FlaggedKey
{
    boolean flagged;
    ContentHolder value;

    public FlaggedKey(BooleanValue flagged, ContentHolder value)
    {
        this.flagged = flagged.isTrue();
        this.value = value;
    }

    public FlaggedKey(boolean b, ContentHolder value)
    {
        this.flagged = b;
        this.value = value;
    }

    public final int hashCode()
    {
        if (this.flagged)
        {
            return value.hashCode();
        }
        else
        {
            // Inverting the bits keeps the flagged and unflagged keys of one value from sharing a
            // hash code.
            return ~value.hashCode();
        }
    }    
    
    public final boolean equals(Object f)
    {
        if (!(f instanceof FlaggedKey))
        {
            return false;
        }
        
        FlaggedKey other = (FlaggedKey)f;
        return other.value.equals(this.value) && (other.flagged == this.flagged);
    }
}
