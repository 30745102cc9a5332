/**
 * An ItemList subtype that adds no fields or methods.
 */
public final class PlaceholderSubtype extends ItemList {
}
