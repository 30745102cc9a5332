/**
 * Adds no members of its own; it only renames MacParameters.
 */
public interface ExtendedByteStream extends MacParameters
{
}
