/*
 * Represents one party waiting on a lock junction. It is done once it has been continued, meaning
 * its success or failure callback has been queued.
 */
package lisp.junction;

import lisp.concurrent.RunnableQueue;
import lisp.continuation.FailureContinuation;
import lisp.continuation.SuccessContinuation;

final class Acquire extends ContinuableFlow {

  public Acquire(RunnableQueue runnablequeue,
                 SuccessContinuation succeed, FailureContinuation fail) {
    super(runnablequeue, succeed, fail);
  }

  public boolean isDone() {
    return wasContinued();
  }

}
