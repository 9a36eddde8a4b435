/*
 * Picks the printing strategy from the runtime class of a value. The instances are shared and kept
 * in static fields. Lists, arrays, hash tables and objects each get one.
 */
package lisp.formatter.strategy;

import lisp.Array;
import lisp.HashTable;
import lisp.List;
import lisp.RubyStyleObject;
import lisp.Sexpression;

/**
 * Finds the formatting strategy for the class of a Formattable value.
 */
public final class StrategyFactory {

  private static final FormattingStrategy LIST = new ListStrategy();
  private static final FormattingStrategy ARRAY = new ArrayStrategy();
  /**
   * The variable and setter names appear verbatim in the printed let form.
   */
  private static final FormattingStrategy HASH_TABLE = new ContainerStrategy("hash-table", "set-hash-table-value");
  private static final FormattingStrategy OBJECT = new ContainerStrategy("object", "set-slot-value");

  private StrategyFactory() { }

  public static FormattingStrategy findStrategyFor(Sexpression sexpression) {
    if (sexpression instanceof List) return LIST;
    if (sexpression instanceof Array) return ARRAY;
    if (sexpression instanceof HashTable) return HASH_TABLE;
    if (sexpression instanceof RubyStyleObject) return OBJECT;
    // The Formatter sends only Formattable values here; any type without a branch above ends in
    // this exception.
    throw new IllegalArgumentException("no formatting strategy for " + sexpression.getType());
  }

}
