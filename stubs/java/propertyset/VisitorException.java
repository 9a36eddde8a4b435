// Replaces an outside library (propertyset) that cannot be had: a tree that cannot be read or
// visited.
package propertyset;

public class VisitorException extends Exception {

  public VisitorException(String message) {
    super(message);
  }
}
