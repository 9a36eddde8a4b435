package lisp;

import lisp.concurrent.RunnableQueue;
import lisp.continuation.FailureContinuation;
import lisp.continuation.SuccessContinuation;
import lisp.environment.Environment;

/**
 * An expression with the environment to evaluate it in. eval runs the evaluation on this thread.
 */
public final class Closure {

  private final Environment environment;
  private final Sexpression sexpression;

  private volatile boolean done;
  private volatile boolean failed;
  private volatile Sexpression value;

  public Closure(Environment environment, Sexpression sexpression) {
    this.environment = environment;
    this.sexpression = sexpression;
  }

  /**
   * Runs the queued evaluators, waiting for more while none is queued, until succeed or fail was
   * called.
   */
  public Sexpression eval() throws CannotEvalException {
    if (sexpression == null) return null;
    RunnableQueue runnablequeue = new RunnableQueue();
    sexpression.enQueueEvaluator(runnablequeue, environment, new SuccessContinuation() {
      public void succeed(Sexpression result) {
        value = result;
        done = true;
      }

      public SuccessContinuation getNext() {
        return null;
      }
    }, new FailureContinuation() {
      public void fail(Symbol name, Sexpression result) {
        value = result;
        failed = true;
        done = true;
      }
    });
    try {
      while (!done) {
        runnablequeue.take().run();
      }
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new CannotEvalException("interrupted");
    }
    if (failed) throw new CannotEvalException(value);
    return value;
  }
}
