/*
 * Base for mutable keyed containers whose equality is always structural (via EqualityTest) and
 * whose hash depends on a one-way frozen flag. Once frozen, the hash is computed from the contents
 * by a traversal. Before that, the superclass hash is used. Subclasses supply storage, key
 * iteration, copying and the meta hash. The flag is written and read under the exclusive and
 * shared locks, and text comes from Formatter.
 */
package lisp;

import java.util.Iterator;

import lisp.equality.EqualityTest;
import lisp.formatter.Formatter;
import lisp.traversal.CalculateHashCode;
import lisp.traversal.Traversal;

public abstract class AssociativeContainer<K extends Sexpression> extends MutableConstant {

  private boolean frozen;

  /**
   * Nothing in this class clears the flag, so freezing is permanent for the object.
   */
  public final void freeze() {
    lockExclusively();
    frozen = true;
    unlockExclusively();
  }

  public final boolean isFrozen() {
    lockShared();
    try {
      return frozen;
    } finally {
      unlockShared();
    }
  }

  public abstract int size();

  public abstract boolean hasComplexKeys();

  public abstract Iterator<K> keyIterator();

  public abstract Sexpression get(Object key);

  public abstract void put(K key, Sexpression value);

  public abstract AssociativeContainer<K> duplicate();

  /**
   * The object's suggested hash code used when the AssociativeContainer is
   * frozen.
   */
  public abstract int metaHashCode();

  @Override
  public final int hashCode() {
    // Hashing by content only after freezing means edits made before freezing do not change the
    // hash; the traversal costs time proportional to the contents.
    if (frozen) {
      Traversal traversal = new Traversal(this);
      CalculateHashCode hashcode = new CalculateHashCode();
      traversal.accept(hashcode);
      return hashcode.hashCode();
    } else {
      return super.hashCode();
    }
  }

  @Override
  public final boolean equals(Object object) {
    if (this == object) {
      return true;
    } else if (object instanceof Sexpression) {
      Sexpression that = (Sexpression) object;
      EqualityTest test = new EqualityTest();
      return test.areEqual(this, that);
    } else {
      return false;
    }
  }

  @Override
  public final String toString() {
    Formatter formatter = new Formatter();
    formatter.format(this);
    return formatter.toString();
  }
}
