/*
 * Walks the given array, which it does not copy, from first to last element with a cursor. next
 * past the end throws NoSuchElementException.
 */
package lisp;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ArrayIterator<T> implements Iterator<T> {

  private final T[] array;
  private int index;

  public ArrayIterator(T[] array) {
    this.array = array;
  }

  public boolean hasNext() {
    return index < array.length;
  }

  public T next() {
    if (index >= array.length) {
      throw new NoSuchElementException();
    }
    return array[index++];
  }
}
