package lisp.continuation;

import lisp.Sexpression;

public interface SuccessContinuation {

  void succeed(Sexpression value);

  /**
   * The continuation waiting behind this one, or null.
   */
  SuccessContinuation getNext();
}
