/*
 * Represents one party waiting on a future junction. It is done once it has been continued with
 * the future's value or failure.
 */
package lisp.junction;

import lisp.concurrent.RunnableQueue;
import lisp.continuation.FailureContinuation;
import lisp.continuation.SuccessContinuation;

final class Await extends ContinuableFlow {

  public Await(RunnableQueue runnablequeue,
               SuccessContinuation succeed, FailureContinuation fail) {
    super(runnablequeue, succeed, fail);
  }

  public boolean isDone() {
    return wasContinued();
  }

}
