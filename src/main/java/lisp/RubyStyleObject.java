/*
 * Instances with symbol-keyed slots in an identity map, guarded by the container's shared and
 * exclusive locks. Reads and writes each take the matching lock. Key iteration works on a sorted
 * snapshot taken under the shared lock. Copying gives an unfrozen object with its own table.
 * Changing class reuses the table when the object is frozen and copies it otherwise.
 */
package lisp;

import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.Iterator;

import lisp.formatter.Formattable;

/**
 * <code>RubyStyleObject</code>s are property bags whose slots are looked up
 * at run time. Slot names are symbols.
 */
public class RubyStyleObject extends AssociativeContainer<Symbol> implements Formattable {

  private final SimpleClass classof;
  private final IdentityHashMap<Symbol, Sexpression> slots;

  public RubyStyleObject(SimpleClass classof) {
    this.classof = classof;
    // Identity-keyed, so slots match by the symbol object itself, not by equals.
    slots = new IdentityHashMap<Symbol, Sexpression>(13);
  }

  /**
   * Shares the slot table of an already frozen object; used by changeClass.
   * The new object is frozen as well.
   */
  private RubyStyleObject(SimpleClass classof, IdentityHashMap<Symbol, Sexpression> slots) {
    this.classof = classof;
    this.slots = slots;
    freeze();
  }

  public final SimpleClass classOf() {
    return classof;
  }

  @Override
  public final int size() {
    lockShared();
    try {
      return slots.size();
    } finally {
      unlockShared();
    }
  }

  @Override
  public final boolean hasComplexKeys() {
    return false;
  }

  @Override
  public final Iterator<Symbol> keyIterator() {
    // The keys are copied under the shared lock and the iterator runs over that array, so later
    // puts or removes do not affect an iteration already started.
    final Symbol[] keys;

    int index = 0;
    lockShared();
    try {
      keys = new Symbol[slots.size()];
      for (Symbol key : slots.keySet()) {
        keys[index++] = key;
      }
    } finally {
      unlockShared();
    }
    // Sorting the snapshot gives a fixed key order independent of the hash table's layout.
    Arrays.sort(keys);
    return new ArrayIterator<Symbol>(keys);
  }

  @Override
  public final Sexpression get(Object key) {
    lockShared();
    try {
      return slots.get(key);
    } finally {
      unlockShared();
    }
  }

  @Override
  public final void put(Symbol key, Sexpression value) {
    lockExclusively();
    try {
      slots.put(key, value);
    } finally {
      unlockExclusively();
    }
  }

  public final boolean containsKey(Symbol key) {
    lockShared();
    try {
      return slots.containsKey(key);
    } finally {
      unlockShared();
    }
  }

  public final Sexpression remove(Symbol key) {
    lockExclusively();
    try {
      return slots.remove(key);
    } finally {
      unlockExclusively();
    }
  }

  @Override
  public final RubyStyleObject duplicate() {
    // The copy has its own table holding the same value references, and it starts unfrozen even
    // when this object is frozen.
    RubyStyleObject duplicate = new RubyStyleObject(classof);
    lockShared();
    try {
      duplicate.slots.putAll(slots);
    } finally {
      unlockShared();
    }
    return duplicate;
  }

  public final RubyStyleObject changeClass(SimpleClass classof) {
    // A frozen object gives its very table to the new frozen object, so both read the same slots;
    // an unfrozen one gets an unfrozen copy.
    if (isFrozen()) {
      return new RubyStyleObject(classof, slots);
    } else {
      RubyStyleObject duplicate = new RubyStyleObject(classof);
      lockShared();
      try {
        duplicate.slots.putAll(slots);
      } finally {
        unlockShared();
      }
      return duplicate;
    }
  }

  /**
   * The object's suggested hash code used when the RubyStyleObject is frozen.
   */
  @Override
  public int metaHashCode() {
    // Depends only on the class, so all objects of one class share this value.
    return classof.hashCode();
  }

  @Override
  public final String getType() {
    return "instance";
  }
}
