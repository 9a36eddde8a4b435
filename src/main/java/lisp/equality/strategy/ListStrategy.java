/*
 * Walks two lists in step and compares each pair of elements through the shared EqualityTest.
 */
package lisp.equality.strategy;

import lisp.List;
import lisp.Sexpression;
import lisp.equality.EqualityTest;

/**
 * Lists are equal when they have the same length and equal elements.
 */
final class ListStrategy implements EqualityStrategy<Sexpression> {

  private final EqualityTest test;

  ListStrategy(EqualityTest test) {
    this.test = test;
  }

  public boolean areEqual(Sexpression sexpression1, Sexpression sexpression2) {
    var list1 = (List) sexpression1;
    var list2 = (List) sexpression2;
    for (; list1 != null && list2 != null; list1 = list1.rest(), list2 = list2.rest()) {
      if (!test.areEqual(list1.first(), list2.first())) return false;
    }
    // Both are null only when the lengths agree: (a b) against (a b c) leaves list1 null and list2
    // (c), giving false.
    return list1 == list2;
  }

}
