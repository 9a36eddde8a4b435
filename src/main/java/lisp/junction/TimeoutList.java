/*
 * Runs one daemon thread that aborts timed flows whose deadline has passed. Flows wait in a
 * priority queue ordered by deadline, and the thread waits on this object's monitor until the
 * earliest deadline. add interrupts the thread when a new flow becomes the earliest, so the wait
 * time is computed again. wait releases the monitor, which lets add run meanwhile.
 */
package lisp.junction;

import java.util.LinkedList;
import java.util.PriorityQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

final class TimeoutList implements Runnable {

  private static final int LOOP_LIMIT = 32;
  private static final int ACTION_LIMIT = 256;

  private static final Logger logger = Logger.getLogger(TimeoutList.class.getName());

  private final Thread thread;
  private final PriorityQueue<TimedFlow> flows = new PriorityQueue<>(64);
  private int loops;

  public TimeoutList() {
    thread = new Thread(this);
    thread.setName("channel-timeouts");
    thread.setDaemon(true);
  }

  public void start() {
    thread.start();
  }

  public synchronized void add(TimedFlow flow) {
    flows.add(flow);
    var nextflow = flows.peek();
    if (flow == nextflow) thread.interrupt();
  }

  public void run() {
    for (;;) {
      var now = System.currentTimeMillis();
      processTimeouts(now);
      cleanupIfNeeded();
    }
  }

  private synchronized void processTimeouts(long now) {
    try {
      var flow = flows.peek();
      if (flow == null) {
        // With an empty queue the thread waits until add interrupts it.
        wait();
        return;
      }
      do {
        var validuntil = flow.getValidUntil();
        var duration = validuntil - now;
        if (duration > 0) {
          wait(duration);
          return;
        }
        // The flow's own locks are held while isDone is checked and abort runs, so code holding
        // the same locks cannot interleave with them.
        var locks = new OrderedLockSet();
        locks.addLocksOf(flow);
        locks.lockAll();
        if (!flow.isDone()) flow.abort();
        locks.unlockAll();
        flows.poll();
        flow = flows.peek();
      } while (flow != null);
    } catch (InterruptedException e) {
    } catch (Exception e) {
      logger.log(Level.INFO, "unexpected exception", e);
    }
  }

  private synchronized void cleanupIfNeeded() {
    // On every 32nd pass, and only when 256 or more flows are queued, flows that were already
    // continued are dropped. Otherwise they stay queued until their deadline passes.
    if (++loops < LOOP_LIMIT) return;
    loops = 0;
    if (flows.size() < ACTION_LIMIT) return;
    var nextflows = new LinkedList<TimedFlow>();
    for (var flow : flows) {
      if (flow.wasContinued()) continue;
      nextflows.add(flow);
    }
    flows.clear();
    flows.addAll(nextflows);
  }

}
