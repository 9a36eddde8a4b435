package lisp.junction;

import lisp.Sexpression;

/**
 * The free token of a lock: it continues one waiting Acquire and is then done.
 */
final class Release extends Flow {

  private final LockJunction junction;
  private boolean done;

  public Release(LockJunction junction) {
    this.junction = junction;
  }

  /**
   * The acquirer gets the lock itself where the lock is a Lisp value, else nil.
   */
  public void crossWith(Flow flow) {
    if (done || !(flow instanceof Acquire) || flow.isDone()) return;
    var acquire = (Acquire) flow;
    acquire.continueWith(null, junction instanceof Sexpression ? (Sexpression) junction : null);
    done = true;
  }

  public boolean isDone() {
    return done;
  }

}
