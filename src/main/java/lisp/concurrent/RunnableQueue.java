package lisp.concurrent;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The runnables of one evaluation. Any thread may add; the evaluating thread takes.
 */
public final class RunnableQueue {

  private final LinkedBlockingQueue<Runnable> runnables = new LinkedBlockingQueue<>();

  public void add(Runnable runnable) {
    runnables.add(runnable);
  }

  /**
   * Waits until a runnable is queued.
   */
  public Runnable take() throws InterruptedException {
    return runnables.take();
  }
}
