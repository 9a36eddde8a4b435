/*
 * Waits for a value from one or more channels. Each closing junction counts down the remaining
 * channels, and both the last close and a timeout abort end the wait as a success with a null
 * value.
 */
package lisp.junction;

import lisp.concurrent.RunnableQueue;
import lisp.continuation.FailureContinuation;
import lisp.continuation.SuccessContinuation;

final class Receive extends TimedFlow {

  private int remainingchannels;

  public Receive(RunnableQueue runnablequeue,
                 SuccessContinuation succeed, FailureContinuation fail, long timeout,
                 int initialchannels) {
    super(runnablequeue, succeed, fail, timeout);
    this.remainingchannels = initialchannels;
  }

  public boolean isDone() {
    return wasContinued();
  }

  public void junctionClosed() {
    // With two channels, the first close leaves 1; the second reaches 0 and continues with success
    // and a null value.
    remainingchannels--;
    if (remainingchannels == 0) continueWith(null, null);
  }

  public void abort() {
    continueWith(null, null);
  }

}
