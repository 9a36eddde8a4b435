package lisp.junction;

import java.util.LinkedList;

/**
 * A place where flows meet. Each new flow crosses the held flows in order; flows that are not done
 * stay held.
 */
public abstract class Junction {

  private final OrderedLock lock = new OrderedLock();
  private final LinkedList<Flow> flows = new LinkedList<>();
  private boolean closed;

  protected Junction() { }

  final OrderedLock getLock() {
    return lock;
  }

  final void add(Flow flow) {
    if (!flow.getLocks().contains(lock)) flow.addLock(lock);
    var locks = lockWith(flow);
    try {
      // A closed junction holds nothing new: a Receive counts it as closed at once.
      if (closed) {
        flow.junctionClosed();
        return;
      }
      for (var held : flows) {
        held.crossWith(flow);
        if (flow.isDone()) break;
        flow.crossWith(held);
      }
      flows.removeIf(Flow::isDone);
      if (!flow.isDone()) flows.addLast(flow);
    } finally {
      locks.unlockAll();
    }
  }

  public void close() {
    var locks = lockWith(null);
    try {
      if (closed) return;
      closed = true;
      for (var held : flows) held.junctionClosed();
    } finally {
      locks.unlockAll();
    }
  }

  /**
   * Takes, in order, this junction's lock and the locks of the flow and of the held flows. The
   * held flows are read under this junction's lock; if they gained a lock outside the set before
   * the whole set was taken, it starts over.
   */
  private OrderedLockSet lockWith(Flow flow) {
    for (;;) {
      var locks = new OrderedLockSet();
      locks.addLock(lock);
      if (flow != null) locks.addLocksOf(flow);
      lock.lock();
      try {
        locks.addLocksOf(flows);
      } finally {
        lock.unlock();
      }
      locks.lockAll();
      if (locks.containsLocksOf(flows)) return locks;
      locks.unlockAll();
    }
  }

}
