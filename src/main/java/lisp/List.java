/*
 * A mutable cons cell; a null List stands for the empty list. Besides first and rest, each cell
 * lazily builds two soft-referenced caches over the chain starting at it: one maps symbol keys of
 * association entries to their entries, the other maps each element to the first sublist holding
 * it. The garbage collector may drop either cache, and it is then rebuilt on the next lookup.
 * Hashing and equality are structural, through Traversal and EqualityTest, and static helpers
 * treat null as the empty list.
 */
package lisp;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;

import lisp.concurrent.RunnableQueue;
import lisp.continuation.FailureContinuation;
import lisp.continuation.SuccessContinuation;
import lisp.environment.Environment;
import lisp.equality.EqualityTest;
import lisp.evaluator.Evaluator;
import lisp.evaluator.ListEvaluator;
import lisp.formatter.Formattable;
import lisp.formatter.Formatter;
import lisp.traversal.CalculateHashCode;
import lisp.traversal.Traversal;

public final class List implements Sexpression, Formattable {

  private Sexpression first;
  private List rest;
  /**
   * Cache used by lookup: symbol keys (compared by identity) to the entry list whose first element
   * is that symbol.
   */
  private volatile SoftReference<IdentityHashMap<Symbol, List>> associationsreference;
  /**
   * Cache used by isMember: each element (compared by equals/hashCode) to the sublist starting at
   * it.
   */
  private volatile SoftReference<HashMap<Sexpression, List>> elementsreference;

  public List(Sexpression f, List r) {
    first = f;
    rest = r;
  }

  public Sexpression first() {
    return first;
  }

  public void setFirst(Sexpression f) {
    first = f;
  }

  public void setRest(List r) {
    rest = r;
  }

  public List rest() {
    return rest;
  }

  private IdentityHashMap<Symbol, List> getAssociations() {
    if (associationsreference != null) {
      IdentityHashMap<Symbol, List> associations = associationsreference.get();
      if (associations != null) {
        return associations;
      }
    }

    IdentityHashMap<Symbol, List> associations = new IdentityHashMap<Symbol, List>();
    // Only elements that are lists headed by a symbol become entries. A later entry with the same
    // symbol overwrites an earlier one, so for ((a 1) (a 2)), lookup(a) returns (a 2).
    for (List list = this; list != null; list = list.rest()) {
      if (list.first instanceof List) {
        List firstlist = (List)list.first;
        if (firstlist.first instanceof Symbol) {
          Symbol key = (Symbol)firstlist.first;
          associations.put(key, firstlist);
        }
      }
    }
    associationsreference = new SoftReference<IdentityHashMap<Symbol, List>>(associations);
    return associations;
  }

  public List lookup(Symbol symbol) {
    IdentityHashMap<Symbol, List> associations = getAssociations();
    return associations.get(symbol);
  }

  private HashMap<Sexpression, List> getElements() {
    if (elementsreference != null) {
      HashMap<Sexpression, List> elements = elementsreference.get();
      if (elements != null) {
        return elements;
      }
    }

    HashMap<Sexpression, List> elements = new HashMap<Sexpression, List>();
    for (List list = this; list != null; list = list.rest()) {
      Sexpression element = list.first();
      // Keeps the earliest occurrence, so for (x y x), isMember(x) returns the whole list, not the
      // last cell. A null element is also stored, since HashMap accepts a null key.
      if (!elements.containsKey(element)) {
        elements.put(element, list);
      }
    }
    elementsreference = new SoftReference<HashMap<Sexpression, List>>(elements);
    return elements;
  }

  /**
   * Returns null when no element is equal to the argument.
   */
  public List isMember(Sexpression element) {
    HashMap<Sexpression, List> elements = getElements();
    return elements.get(element);
  }

  public String getType() {
    return "list";
  }

  public boolean isConstant() {
    return false;
  }

  public void enQueueEvaluator(RunnableQueue runnablequeue, Environment environment,
      SuccessContinuation succeed, FailureContinuation fail) {
    Evaluator evaluator = new ListEvaluator(runnablequeue, environment, this, succeed, fail);
    runnablequeue.add(evaluator);
  }

  public Iterator<Sexpression> elementIterator() {
    return new IteratorImpl(this);
  }

  private static class IteratorImpl implements Iterator<Sexpression> {

    private List list;

    IteratorImpl(List list) {
      this.list = list;
    }

    public boolean hasNext() {
      return list != null;
    }

    public Sexpression next() {
      if (list == null) {
        throw new NoSuchElementException();
      }
      Sexpression first = list.first;
      list = list.rest;
      return first;
    }

    public void remove() {
      throw new UnsupportedOperationException();
    }
  }

  /**
   * Walks the whole structure on every call, so the cost grows with the list's size and nesting.
   */
  public int hashCode() {
    Traversal traversal = new Traversal(this);
    CalculateHashCode hashcode = new CalculateHashCode();
    traversal.accept(hashcode);
    return hashcode.hashCode();
  }

  public boolean equals(Object object) {
    if (this == object) {
      return true;
    } else if (object instanceof List) {
      List that = (List)object;
      EqualityTest test = new EqualityTest();
      return test.areEqual(this, that);
    } else {
      return false;
    }
  }

  public String toString() {
    Formatter formatter = new Formatter();
    formatter.format(this);
    return formatter.toString();
  }

  /**
   * Counts cells by following rest; a null list has length 0.
   */
  public static int length(List list) {
    int count = 0;
    for (; list != null; list = list.rest()) {
      count++;
    }
    return count;
  }

  /**
   * Builds fresh cells by prepending each element, so the input list is left untouched and null
   * yields null.
   */
  public static List reverse(List list) {
    List listreversed = null;
    for (; list != null; list = list.rest()) {
      listreversed = new List(list.first(), listreversed);
    }
    return listreversed;
  }

  public static Sexpression firstOrNull(List pair) {
    if (pair == null) {
      return null;
    } else {
      return pair.first();
    }
  }

  /**
   * Requires at least two cells; a shorter or null list fails when rest or first is taken from
   * null.
   */
  public static Sexpression second(List pair) {
    pair = pair.rest();
    return pair.first();
  }

  public static Sexpression secondOrNull(List pair) {
    if (pair == null) {
      return null;
    }
    pair = pair.rest();
    if (pair == null) {
      return null;
    } else {
      return pair.first();
    }
  }

  /**
   * Builds ((name value) . list): the entry is a two-element list, not a dotted pair, so
   * lookup(name) on the result finds it, and its second element is the value.
   */
  public static List acons(Symbol name, Sexpression value, List list) {
    List pair = new List(value, null);
    pair = new List(name, pair);
    return new List(pair, list);
  }

  /**
   * Walks the array from the end, prepending, so elements keep their order; no arguments yields
   * null, the empty list.
   */
  public static List list(Sexpression... sexpressions) {
    List list = null;
    int count = sexpressions.length;
    while (count > 0) {
      list = new List(sexpressions[--count], list);
    }
    return list;
  }
}
