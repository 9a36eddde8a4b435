package lisp;

import lisp.concurrent.RunnableQueue;
import lisp.continuation.FailureContinuation;
import lisp.continuation.SuccessContinuation;
import lisp.environment.Environment;

/**
 * A value that evaluates to itself.
 */
public abstract class Constant implements Sexpression {

  public boolean isConstant() {
    return true;
  }

  public void enQueueEvaluator(RunnableQueue runnablequeue, Environment environment,
      SuccessContinuation succeed, FailureContinuation fail) {
    succeed.succeed(this);
  }

  /**
   * Null, the empty list, counts as constant.
   */
  protected static boolean isConstant(Sexpression sexpression) {
    return sexpression == null || sexpression.isConstant();
  }
}
