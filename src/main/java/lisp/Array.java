/*
 * Stores a fixed-shape multi-dimensional table in one flat slot array and maps index lists to
 * slots in row-major order. keyIterator builds each index list from a slot number, and indexOf
 * turns an index list back into a slot number. get, put and duplicate wrap their slot access in
 * the inherited shared or exclusive lock.
 */
package lisp;

import java.util.Arrays;
import java.util.Iterator;

import lisp.formatter.Formattable;

/**
 * A multi-dimensional array. Its keys are index lists such as (1 2), one per slot, in row-major
 * order.
 */
public final class Array extends AssociativeContainer<List> implements Formattable {

  private final int[] dimensions;
  private final Sexpression[] slots;

  public Array(int... dimensions) {
    this.dimensions = dimensions.clone();
    // The slot count is the product of the dimensions: dimensions 2 3 give 6 slots, any zero
    // dimension gives none, and no dimensions give one slot.
    int size = 1;
    for (int dimension : dimensions) {
      size *= dimension;
    }
    this.slots = new Sexpression[size];
  }

  public int[] getDimensions() {
    return dimensions.clone();
  }

  public int size() {
    return slots.length;
  }

  public boolean hasComplexKeys() {
    return true;
  }

  public Iterator<List> keyIterator() {
    List[] keys = new List[slots.length];
    for (int index = 0; index < slots.length; index++) {
      List key = null;
      int rest = index;
      // Remainders are peeled off from the last dimension backwards, so the list is built
      // front-first. With dimensions 2 3 and slot 4, the steps are 4%3=1 leaving 1, then 1%2=1,
      // giving the key (1 1).
      for (int i = dimensions.length - 1; i >= 0; i--) {
        key = new List(new Rational(rest % dimensions[i]), key);
        rest /= dimensions[i];
      }
      keys[index] = key;
    }
    return new ArrayIterator<List>(keys);
  }

  /**
   * The row-major slot of an index list, or -1 when it is not a valid index of this array.
   */
  private int indexOf(Object key) {
    // A null key passes this check, but it is only valid for an array with no dimensions, where it
    // maps to slot 0.
    if (key != null && !(key instanceof List)) return -1;
    int index = 0;
    List list = (List) key;
    for (int dimension : dimensions) {
      if (list == null || !(list.first() instanceof Rational)) return -1;
      Rational rational = (Rational) list.first();
      if (!rational.isInteger() || rational.isNegative()
          || rational.compareTo(new Rational(dimension)) >= 0) return -1;
      // The index accumulates row-major. For (1 1) with dimensions 2 3, the first step gives
      // 0*2+1=1 and the second 1*3+1=4.
      index = index * dimension + rational.getNumerator().intValue();
      list = list.rest();
    }
    // Leftover elements mean the key has more indices than dimensions, so it is rejected.
    return list == null ? index : -1;
  }

  public Sexpression get(Object key) {
    int index = indexOf(key);
    // An invalid key reads as null, the same result as an unset slot.
    if (index < 0) return null;
    lockShared();
    try {
      return slots[index];
    } finally {
      unlockShared();
    }
  }

  public void put(List key, Sexpression value) {
    int index = indexOf(key);
    if (index < 0) throw new IllegalArgumentException(key + " is not an index of this array");
    lockExclusively();
    try {
      slots[index] = value;
    } finally {
      unlockExclusively();
    }
  }

  public Array duplicate() {
    Array duplicate = new Array(dimensions);
    lockShared();
    try {
      // Only slot references are copied, so both arrays share the element values. The new array is
      // not yet visible to others, so its own lock is not taken.
      System.arraycopy(slots, 0, duplicate.slots, 0, slots.length);
    } finally {
      unlockShared();
    }
    return duplicate;
  }

  /**
   * The hash depends only on the shape, not on the contents.
   */
  public int metaHashCode() {
    return Arrays.hashCode(dimensions);
  }

  public String getType() {
    return "array";
  }
}
