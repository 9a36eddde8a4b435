/*
 * Evaluates a symbol by looking it up through the environment's frames. It passes the value to the
 * success continuation or reports an error trace on failure.
 */
package lisp.evaluator;

import lisp.CannotEvalException;
import lisp.Symbol;
import lisp.continuation.FailureContinuation;
import lisp.continuation.SuccessContinuation;
import lisp.continuation.TraceBuilder;
import lisp.environment.Environment;
import lisp.environment.NotBoundException;

/**
 * Looks up the value of a symbol.
 */
public final class GetValueEvaluator extends Evaluator {

  private final Symbol symbol;

  public GetValueEvaluator(Environment environment, Symbol symbol,
                           SuccessContinuation succeed, FailureContinuation fail) {
    super(environment, succeed, fail);
    this.symbol = symbol;
  }

  public void run() {
    try {
      var value = environment.at(symbol);
      succeed.succeed(value);
    } catch (NotBoundException e) {
      // The trace lists the evaluations waiting behind succeed, so the failure shows where the
      // unbound symbol was needed.
      var builder = new TraceBuilder(new CannotEvalException(e.getMessage()), succeed);
      builder.build();
      builder.invoke(fail);
    }
  }

}
