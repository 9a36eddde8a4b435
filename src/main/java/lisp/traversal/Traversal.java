package lisp.traversal;

import lisp.AssociativeContainer;
import lisp.List;
import lisp.Sexpression;

/**
 * Visits a value, the elements of its lists and the keys and values of its containers, depth
 * first.
 */
public final class Traversal {

  private final Sexpression sexpression;

  public Traversal(Sexpression sexpression) {
    this.sexpression = sexpression;
  }

  public void accept(Visitor visitor) {
    accept(sexpression, visitor);
  }

  private static void accept(Sexpression value, Visitor visitor) {
    visitor.visit(value);
    if (value instanceof List) {
      for (var list = (List) value; list != null; list = list.rest()) accept(list.first(), visitor);
    } else if (value instanceof AssociativeContainer) {
      var container = (AssociativeContainer<?>) value;
      for (var keys = container.keyIterator(); keys.hasNext();) {
        var key = keys.next();
        accept(key, visitor);
        accept(container.get(key), visitor);
      }
    }
  }

}
