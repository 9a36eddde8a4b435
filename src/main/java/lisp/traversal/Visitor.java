/*
 * Receives each value a traversal reaches, null included, once per value.
 */
package lisp.traversal;

import lisp.Sexpression;

public interface Visitor {

  void visit(Sexpression sexpression);

}
