/*
 * Makes a channel junction usable as a Lisp value. It reports the type channel and counts as
 * constant, and its evaluator passes the channel itself straight to the success continuation
 * without queueing any work.
 */
package lisp;

import lisp.concurrent.RunnableQueue;
import lisp.continuation.FailureContinuation;
import lisp.continuation.SuccessContinuation;
import lisp.environment.Environment;
import lisp.junction.ChannelJunction;

/**
 * A channel as a Lisp value. It evaluates to itself.
 */
public final class Channel extends ChannelJunction implements Sexpression {

  public Channel() {
  }

  public String getType() {
    return "channel";
  }

  public boolean isConstant() {
    return true;
  }

  public void enQueueEvaluator(RunnableQueue runnablequeue, Environment environment,
      SuccessContinuation succeed, FailureContinuation fail) {
    succeed.succeed(this);
  }
}
