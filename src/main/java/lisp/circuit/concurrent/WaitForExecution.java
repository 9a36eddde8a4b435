/*
 * Rejection policy that blocks the submitting thread while it tries to place the task in the
 * executor's own queue for a bounded time, rather than failing at once. It rejects only on
 * shutdown, timeout or interrupt.
 */
package lisp.circuit.concurrent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class WaitForExecution
    implements RejectedExecutionHandler
{
  private final long timeout;
  private final TimeUnit timeunit;

  WaitForExecution(long timeout,TimeUnit timeunit)
  {
    this.timeout = timeout;
    this.timeunit = timeunit;
  }

  @Override
  public void rejectedExecution(Runnable runnable,ThreadPoolExecutor executor)
  {
    if (executor.isShutdown() == false)
    {
      BlockingQueue<Runnable> queue = executor.getQueue();
      try
      {
        if (queue.offer(runnable,timeout,timeunit) == true)
        {
          return;
        }
      }
      catch(InterruptedException e)
      {
        // Restores the interrupt flag so the caller can still see it; the task is then rejected
        // below.
        Thread.currentThread().interrupt();
      }
    }

    throw new RejectedExecutionException();
  }
}
