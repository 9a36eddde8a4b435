/*
 * The contract every value meets: it reports a type name, whether it is constant, and how to queue
 * its own evaluation, with results delivered through success or failure continuations.
 */
package lisp;

import lisp.concurrent.RunnableQueue;
import lisp.continuation.FailureContinuation;
import lisp.continuation.SuccessContinuation;
import lisp.environment.Environment;

public interface Sexpression {

  String getType();

  boolean isConstant();

  void enQueueEvaluator(RunnableQueue runnablequeue, Environment environment,
      SuccessContinuation succeed, FailureContinuation fail);
}
