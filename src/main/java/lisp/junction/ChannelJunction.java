package lisp.junction;

import lisp.Sexpression;
import lisp.concurrent.RunnableQueue;
import lisp.continuation.FailureContinuation;
import lisp.continuation.SuccessContinuation;

/**
 * A channel is a junction where sent values wait for receivers, and each value goes to one
 * receiver.
 */
public abstract class ChannelJunction extends Junction {

  protected ChannelJunction() {
    super();
  }

  public final void send(Sexpression value) {
    add(new Send(value));
  }

  /**
   * Receives one value sent on any of the channels. It succeeds with nil when all of them close,
   * or when the timeout in milliseconds passes (Long.MAX_VALUE waits forever).
   */
  public static void receive(RunnableQueue runnablequeue, SuccessContinuation succeed,
                             FailureContinuation fail, long timeout, ChannelJunction... channels) {
    var receive = new Receive(runnablequeue, succeed, fail, timeout, channels.length);
    for (var channel : channels) receive.addLock(channel.getLock());
    for (var channel : channels) channel.add(receive);
    receive.enrollForTimeout();
  }

}
