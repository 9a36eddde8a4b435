/*
 * Base for junction parties. Each keeps its locks in the order they were added, and may react to
 * being crossed with another flow or to the junction closing; by default it does nothing.
 */
package lisp.junction;

import java.util.LinkedList;

abstract class Flow {

  private final LinkedList<OrderedLock> locks = new LinkedList<>();

  public Flow() { }

  public final void addLock(OrderedLock lock) {
    locks.addLast(lock);
  }

  public final LinkedList<OrderedLock> getLocks() {
    return locks;
  }

  public void crossWith(Flow flow) { }

  public void junctionClosed() { }

  public abstract boolean isDone();

}
