package lisp.continuation;

import lisp.CannotEvalException;
import lisp.Chars;
import lisp.List;
import lisp.Symbol;

/**
 * Turns an exception into a failure value (message entry ...), one entry for each evaluation
 * that waits behind the continuation, innermost first.
 */
public final class TraceBuilder {

  private static final Symbol ERROR = Symbol.createSymbol("error");

  private final CannotEvalException exception;
  private final SuccessContinuation succeed;
  private List trace;

  public TraceBuilder(CannotEvalException exception, SuccessContinuation succeed) {
    this.exception = exception;
    this.succeed = succeed;
  }

  /**
   * A continuation with no next one stands for the caller, not for an evaluation, and is left
   * out.
   */
  public void build() {
    List entries = null;
    for (SuccessContinuation continuation = succeed; continuation != null
        && continuation.getNext() != null; continuation = continuation.getNext()) {
      entries = new List(new Chars(continuation.toString()), entries);
    }
    trace = new List(exception.getSexpression(), List.reverse(entries));
  }

  public void invoke(FailureContinuation fail) {
    fail.fail(ERROR, trace);
  }
}
