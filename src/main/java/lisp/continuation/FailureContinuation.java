/*
 * Receives a failure as a name and a value; a trace built by TraceBuilder arrives under the symbol
 * error.
 */
package lisp.continuation;

import lisp.Sexpression;
import lisp.Symbol;

public interface FailureContinuation {

  void fail(Symbol name, Sexpression value);
}
