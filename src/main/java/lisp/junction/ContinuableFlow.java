/*
 * Base for flows that resume a waiting party. continueWith queues the outcome on the given
 * runnable queue and marks the flow continued; any later call returns without effect.
 */
package lisp.junction;

import lisp.Sexpression;
import lisp.Symbol;
import lisp.concurrent.RunnableQueue;
import lisp.continuation.FailureContinuation;
import lisp.continuation.SuccessContinuation;

abstract class ContinuableFlow extends Flow {

  private final RunnableQueue runnablequeue;
  private final SuccessContinuation succeed;
  private final FailureContinuation fail;
  /**
   * Volatile, so wasContinued sees a flag set by another thread, such as the timeout thread.
   */
  private volatile boolean continued;

  public ContinuableFlow(RunnableQueue runnablequeue,
                         SuccessContinuation succeed, FailureContinuation fail) {
    this.runnablequeue = runnablequeue;
    this.succeed = succeed;
    this.fail = fail;
  }

  public final boolean wasContinued() {
    return continued;
  }

  public final void continueWith(Symbol name, Sexpression value) {
    if (continued) return;
    runnablequeue.add(() -> {
      // A null name means success with value; any other name reports a failure under that name.
      if (name == null)
        succeed.succeed(value);
      else
        fail.fail(name, value);
    });
    continued = true;
  }

}
