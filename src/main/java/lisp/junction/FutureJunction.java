package lisp.junction;

import lisp.Sexpression;
import lisp.Symbol;
import lisp.concurrent.RunnableQueue;
import lisp.continuation.FailureContinuation;
import lisp.continuation.SuccessContinuation;

/**
 * A future is a junction where one party puts indicatively one value, and all parties
 * after that get the same value. Its a.k.a. promise.
 */
public abstract class FutureJunction extends Junction
    implements SuccessContinuation, FailureContinuation {

  protected FutureJunction() {
    super();
  }

  /**
   * Both outcomes become an Awaited; succeed uses a null name to mark success.
   */
  public final void fail(Symbol name, Sexpression value) {
    add(new Awaited(name, value));
  }

  public final void succeed(Sexpression value) {
    add(new Awaited(null, value));
  }

  /**
   * Returns null, so there is no following continuation.
   */
  public final SuccessContinuation getNext() {
    return null;
  }

  public final void addWaiter(RunnableQueue runnablequeue,
                              SuccessContinuation succeed, FailureContinuation fail) {
    add(new Await(runnablequeue, succeed, fail));
  }

}
