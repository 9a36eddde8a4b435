/*
 * Carries a value, or a failure named by a symbol, that was put into a future junction.
 */
package lisp.junction;

import lisp.Sexpression;
import lisp.Symbol;

final class Awaited extends Flow {

  private final Symbol name;
  private final Sexpression value;
  private boolean done;

  public Awaited(Symbol name, Sexpression value) {
    this.name = name;
    this.value = value;
  }

  /**
   * Crossing an Await hands it this name and value. Crossing another Awaited marks that other flow
   * done, while this one stays not done.
   */
  public void crossWith(Flow flow) {
    if (flow instanceof Await) {
      var await = (Await) flow;
      await.continueWith(name, value);
    }
    else if (flow instanceof Awaited) {
      var awaited = (Awaited) flow;
      awaited.done = true;
    }
  }

  public boolean isDone() {
    return done;
  }

}
