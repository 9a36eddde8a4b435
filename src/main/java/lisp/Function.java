/*
 * Declares what the evaluator needs from anything callable: whether it accepts an argument count,
 * which positions stay unevaluated, and apply, which reports through the success or failure
 * continuation.
 */
package lisp;

import lisp.concurrent.RunnableQueue;
import lisp.continuation.FailureContinuation;
import lisp.continuation.SuccessContinuation;
import lisp.environment.Environment;

public interface Function extends Sexpression {

  boolean acceptsArgumentCount(int argumentcount);

  /**
   * True when the argument at this position is passed unevaluated.
   */
  boolean mustBeQuoted(int position);

  void apply(RunnableQueue runnablequeue, Environment environment, Sexpression[] arguments,
      SuccessContinuation succeed, FailureContinuation fail);
}
