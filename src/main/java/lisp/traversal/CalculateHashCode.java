package lisp.traversal;

import lisp.AssociativeContainer;
import lisp.List;
import lisp.Sexpression;

/**
 * Sums the hash codes of the visited values, so the order of a container's keys does not matter.
 * A list adds 31 times its length, a container its metaHashCode.
 */
public final class CalculateHashCode implements Visitor {

  private int hashcode;

  public void visit(Sexpression sexpression) {
    if (sexpression instanceof List)
      hashcode += 31 * List.length((List) sexpression);
    else if (sexpression instanceof AssociativeContainer)
      hashcode += ((AssociativeContainer<?>) sexpression).metaHashCode();
    else if (sexpression != null)
      hashcode += sexpression.hashCode();
  }

  public int hashCode() {
    return hashcode;
  }

}
