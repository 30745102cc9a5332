/**
 * A BerHolder subtype that declares no members of its own.
 */
public interface ExtendedBaseInterface extends BerHolder {
}
