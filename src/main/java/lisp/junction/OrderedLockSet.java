/*
 * Gathers the locks of one or more flows into a sorted, duplicate-free set so they can be locked
 * and unlocked together.
 */
package lisp.junction;

import java.util.LinkedList;
import java.util.TreeSet;

final class OrderedLockSet {

  private final TreeSet<OrderedLock> locks = new TreeSet<>();

  public OrderedLockSet() { }

  public void addLock(OrderedLock lock) {
    locks.add(lock);
  }

  public void addLocksOf(Flow flow) {
    locks.addAll(flow.getLocks());
  }

  public void addLocksOf(LinkedList<Flow> flows) {
    for (var flow: flows) addLocksOf(flow);
  }

  public boolean containsLocksOf(LinkedList<Flow> flows) {
    // An empty list of flows yields true.
    for (var flow: flows) if (!locks.containsAll(flow.getLocks())) return false;
    return true;
  }

  public void lockAll() {
    // Locks are taken in the TreeSet's sorted order, so every user of this class acquires shared
    // locks in the same order.
    for (var lock: locks) lock.lock();
  }

  public void unlockAll() {
    for (var lock: locks) lock.unlock();
  }

}
