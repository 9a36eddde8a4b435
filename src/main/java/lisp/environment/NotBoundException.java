/*
 * Thrown by an environment lookup when no frame binds the symbol; the message names the symbol.
 */
package lisp.environment;

public final class NotBoundException extends Exception {

  public NotBoundException(String message) {
    super(message);
  }
}
