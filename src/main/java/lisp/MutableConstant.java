package lisp;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A constant whose contents may change, guarded by one read-write lock.
 */
public abstract class MutableConstant extends Constant {

  private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

  protected final void lockShared() {
    lock.readLock().lock();
  }

  protected final void unlockShared() {
    lock.readLock().unlock();
  }

  protected final void lockExclusively() {
    lock.writeLock().lock();
  }

  protected final void unlockExclusively() {
    lock.writeLock().unlock();
  }
}
