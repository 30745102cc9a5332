/*
 * Pairs a DomainEntry with its RouteInfo in two public fields.
 */
package unnamed;

public final class ValuePair {
  public DomainEntry first;
  public RouteInfo second;

  public ValuePair(RouteTable owner, DomainEntry first, RouteInfo second) {
    this.first = first;
    this.second = second;
  }
}
