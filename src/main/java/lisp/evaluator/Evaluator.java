package lisp.evaluator;

import lisp.continuation.FailureContinuation;
import lisp.continuation.SuccessContinuation;
import lisp.environment.Environment;

/**
 * Code evaluator. Subclasses run as a Runnable and report through succeed, or through fail with a
 * name.
 */
public abstract class Evaluator implements Runnable {

  protected final Environment environment;
  protected final SuccessContinuation succeed;
  protected final FailureContinuation fail;

  protected Evaluator(Environment environment,
                      SuccessContinuation succeed, FailureContinuation fail) {
    this.environment = environment;
    this.succeed = succeed;
    this.fail = fail;
  }

}
