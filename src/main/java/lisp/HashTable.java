/*
 * Keeps Lisp key-value pairs in a HashMap guarded by the inherited read-write lock. Reads take the
 * shared lock and put takes the exclusive one. keyIterator copies the keys under the lock, so
 * iteration sees a fixed snapshot that later puts do not change.
 */
package lisp;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import lisp.formatter.Formattable;

/**
 * A table from any value to any value. Keys compare by equals and hashCode.
 */
public final class HashTable extends AssociativeContainer<Sexpression> implements Formattable {

  private final HashMap<Sexpression, Sexpression> entries = new HashMap<>();

  public HashTable() {
  }

  public int size() {
    lockShared();
    try {
      return entries.size();
    } finally {
      unlockShared();
    }
  }

  public boolean hasComplexKeys() {
    return true;
  }

  /**
   * A snapshot of the keys, sorted so that the order does not follow the hash codes.
   */
  public Iterator<Sexpression> keyIterator() {
    Sexpression[] keys;
    lockShared();
    try {
      // The snapshot is taken under the lock; a HashMap also holds a null key, so nil can be a
      // key.
      keys = entries.keySet().toArray(new Sexpression[0]);
    } finally {
      unlockShared();
    }
    // Sorting happens after the lock is released, which keeps the lock held only for the copy.
    Arrays.sort(keys, new SexpressionComparator());
    return new ArrayIterator<Sexpression>(keys);
  }

  public Sexpression get(Object key) {
    lockShared();
    try {
      // A missing key and a key bound to nil both give null.
      return entries.get(key);
    } finally {
      unlockShared();
    }
  }

  public void put(Sexpression key, Sexpression value) {
    lockExclusively();
    try {
      entries.put(key, value);
    } finally {
      unlockExclusively();
    }
  }

  public HashTable duplicate() {
    HashTable duplicate = new HashTable();
    lockShared();
    try {
      // Entries are copied, but the key and value objects are shared with the original.
      duplicate.entries.putAll(entries);
    } finally {
      unlockShared();
    }
    return duplicate;
  }

  /**
   * Every hash table gets the same value, derived from the type name only.
   */
  public int metaHashCode() {
    return getType().hashCode();
  }

  public String getType() {
    return "hash-table";
  }
}
