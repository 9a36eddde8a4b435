package lisp.junction;

import java.util.LinkedList;

/**
 * A place where flows meet. Each new flow crosses the held flows in order; flows that are not done
 * stay held.
 */
public abstract class Junction {

  private final OrderedLock lock = new OrderedLock();
  private final LinkedList<Flow> flows = new LinkedList<>();

  protected Junction() { }

  final OrderedLock getLock() {
    return lock;
  }

  final void add(Flow flow) {
    flow.addLock(lock);
    var locks = new OrderedLockSet();
    locks.addLock(lock);
    locks.addLocksOf(flow);
    locks.addLocksOf(flows);
    locks.lockAll();
    try {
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
    var locks = new OrderedLockSet();
    locks.addLock(lock);
    locks.addLocksOf(flows);
    locks.lockAll();
    try {
      for (var held : flows) held.junctionClosed();
    } finally {
      locks.unlockAll();
    }
  }

}
