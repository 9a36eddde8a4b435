package lisp.junction;

import lisp.Sexpression;

/**
 * A sent value; it is held until a Receive takes it.
 */
final class Send extends Flow {

  private final Sexpression value;
  private boolean done;

  public Send(Sexpression value) {
    this.value = value;
  }

  public void crossWith(Flow flow) {
    if (done || !(flow instanceof Receive) || flow.isDone()) return;
    var receive = (Receive) flow;
    receive.continueWith(null, value);
    done = true;
  }

  public boolean isDone() {
    return done;
  }

}
