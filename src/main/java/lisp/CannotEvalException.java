package lisp;

/**
 * Raised when code cannot be evaluated. The sexpression describes the failure; made from a
 * String, it is that message as Chars.
 */
public final class CannotEvalException extends Exception {

  private final Sexpression sexpression;

  public CannotEvalException(String message) {
    super(message);
    this.sexpression = new Chars(message);
  }

  public CannotEvalException(Sexpression sexpression) {
    super(String.valueOf(sexpression));
    this.sexpression = sexpression;
  }

  public Sexpression getSexpression() {
    return sexpression;
  }
}
