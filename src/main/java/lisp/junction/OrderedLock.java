package lisp.junction;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A lock with a unique sequence number, so that sets of locks are always taken in one order.
 */
final class OrderedLock extends ReentrantLock implements Comparable<OrderedLock> {

  private static final AtomicLong sequence = new AtomicLong();

  private final long number = sequence.incrementAndGet();

  public int compareTo(OrderedLock that) {
    return Long.compare(this.number, that.number);
  }

}
