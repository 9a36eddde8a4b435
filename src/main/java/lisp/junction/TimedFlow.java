/*
 * Adds an optional deadline to a continuable flow. enrollForTimeout computes the deadline and
 * registers the flow with one timeout thread shared by every timed flow, which aborts the flow
 * later if it is still pending. compareTo orders flows by deadline so the earliest comes first.
 */
package lisp.junction;

import lisp.concurrent.RunnableQueue;
import lisp.continuation.FailureContinuation;
import lisp.continuation.SuccessContinuation;

abstract class TimedFlow extends ContinuableFlow implements Comparable<TimedFlow> {

  /**
   * Created and started when the class is first initialised.
   */
  private static final TimeoutList timeoutlist;

  private final long timeout;
  private volatile long validuntil;

  static {
    timeoutlist = new TimeoutList();
    timeoutlist.start();
  }

  public TimedFlow(RunnableQueue runnablequeue, SuccessContinuation succeed,
                   FailureContinuation fail, long timeout) {
    super(runnablequeue, succeed, fail);
    this.timeout = timeout;
  }

  public final void enrollForTimeout() {
    // Long.MAX_VALUE means the flow waits without a deadline; a zero or negative timeout aborts at
    // once.
    if (timeout == Long.MAX_VALUE) return;
    if (timeout <= 0) {
      abort();
      return;
    }
    var now = System.currentTimeMillis();
    // A flow already continued is not enrolled. With a timeout of 500 at now 1000, the deadline
    // becomes 1500.
    if (wasContinued()) return;
    // The deadline must be set before add because the queue orders on it.
    validuntil = now + timeout;
    timeoutlist.add(this);
  }

  public final long getValidUntil() {
    return validuntil;
  }

  public abstract void abort();

  public final int compareTo(TimedFlow that) {
    if (this.validuntil < that.validuntil) return -1;
    if (this.validuntil > that.validuntil) return +1;
    return 0;
  }

}
