/*
 * Hands each task straight to one of up to poolsize threads, where idle extra threads stop after
 * 30 seconds; when all are busy, submitters wait up to five seconds.
 */
package lisp.circuit.concurrent;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class BoundedExecutor
    extends ThreadPoolExecutor
{
  public BoundedExecutor(int poolsize)
  {
    super(1,poolsize, 30,TimeUnit.SECONDS,new SynchronousQueue<>(),new HighPriorityThreadFactory(),new WaitForExecution(5, TimeUnit.SECONDS));
  }
}
