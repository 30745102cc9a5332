/**
 * Checked exception with no message or fields, carrying only its type.
 */
public final class InternalException extends Exception
{
}
