package lisp.junction;

import lisp.concurrent.RunnableQueue;
import lisp.continuation.FailureContinuation;
import lisp.continuation.SuccessContinuation;

/**
 * A lock is a junction where only one party may enter by acquiring the lock and
 * have to release the lock after finishing.
 */
public abstract class LockJunction extends Junction {

  protected LockJunction() {
    super();
  }

  /**
   * Releasing adds a flow to the junction.
   */
  public final void release() {
    add(new Release(this));
  }

  /**
   * Each acquirer is done once its continuation has been queued.
   */
  public final void addAcquirer(RunnableQueue runnablequeue,
                                SuccessContinuation succeed, FailureContinuation fail) {
    add(new Acquire(runnablequeue, succeed, fail));
  }

}
