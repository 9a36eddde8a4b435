/*
 * Names a network endpoint by host and port and builds the name host:port once in the constructor.
 * Ordering, hashing and equality all use that name alone.
 */
package lisp;

import java.net.InetSocketAddress;

/**
 * A host and a UDP port. Places are equal, hash and sort by their name host:port.
 */
public final class Place implements Comparable<Place> {

  private final String host;
  private final int port;
  private final String name;

  public Place(String host, int port) {
    this.host = host;
    this.port = port;
    this.name = host + ":" + port;
  }

  public String getHost() {
    return host;
  }

  public int getPort() {
    return port;
  }

  public String getName() {
    return name;
  }

  public InetSocketAddress getSocketAddress() {
    // A new address is built on each call, and this InetSocketAddress constructor tries to resolve
    // the host name.
    return new InetSocketAddress(host, port);
  }

  public int compareTo(Place place) {
    // This is a plain string comparison, so h:10 sorts before h:9.
    return name.compareTo(place.name);
  }

  public int hashCode() {
    return name.hashCode();
  }

  public boolean equals(Object object) {
    return object instanceof Place && name.equals(((Place) object).name);
  }
}
