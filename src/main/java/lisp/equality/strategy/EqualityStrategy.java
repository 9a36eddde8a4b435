/*
 * Compares two values of one kind for equality.
 */
package lisp.equality.strategy;

public interface EqualityStrategy<T> {

  boolean areEqual(T sexpression1, T sexpression2);

}
