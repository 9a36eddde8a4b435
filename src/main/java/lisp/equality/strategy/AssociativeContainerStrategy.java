/*
 * Compares two associative containers entry by entry. Cheap checks come first: size, array
 * dimensions and object class. The keys are then matched by set membership. Each value is compared
 * through the shared EqualityTest, so nested lists and containers are compared deeply.
 */
package lisp.equality.strategy;

import java.util.Arrays;
import java.util.HashSet;

import lisp.Array;
import lisp.AssociativeContainer;
import lisp.RubyStyleObject;
import lisp.Sexpression;
import lisp.equality.EqualityTest;

/**
 * Containers are equal when they have the same keys with equal values; arrays also need the same
 * dimensions, and objects the same class.
 */
final class AssociativeContainerStrategy implements EqualityStrategy<Sexpression> {

  private final EqualityTest test;

  AssociativeContainerStrategy(EqualityTest test) {
    this.test = test;
  }

  public boolean areEqual(Sexpression sexpression1, Sexpression sexpression2) {
    var container1 = (AssociativeContainer<?>) sexpression1;
    var container2 = (AssociativeContainer<?>) sexpression2;
    // The sizes are compared first, so a key set found inside the other container's keys means the
    // two key sets are equal.
    if (container1.size() != container2.size()) return false;
    if (container1 instanceof Array
        && !Arrays.equals(((Array) container1).getDimensions(), ((Array) container2).getDimensions()))
      return false;
    if (container1 instanceof RubyStyleObject
        && ((RubyStyleObject) container1).classOf() != ((RubyStyleObject) container2).classOf())
      return false;
    // Keys of the second container go into a HashSet, so key lookup relies on the keys' own equals
    // and hashCode rather than on the test.
    var keys2 = new HashSet<Sexpression>();
    container2.keyIterator().forEachRemaining(keys2::add);
    for (var keys1 = container1.keyIterator(); keys1.hasNext();) {
      var key = keys1.next();
      if (!keys2.contains(key)) return false;
      // Values go back through the test, so nested structures use their own strategies.
      if (!test.areEqual(container1.get(key), container2.get(key))) return false;
    }
    return true;
  }

}
