package lisp.circuit.concurrent;

import java.util.concurrent.ThreadFactory;

/**
 * Makes threads that run at the highest priority.
 */
final class HighPriorityThreadFactory
    implements ThreadFactory
{
  @Override
  public Thread newThread(Runnable runnable)
  {
    Thread thread = new Thread(runnable);
    thread.setPriority(Thread.MAX_PRIORITY);
    return thread;
  }
}
