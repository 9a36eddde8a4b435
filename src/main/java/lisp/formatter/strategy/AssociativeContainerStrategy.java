/*
 * Supplies the shared layout for formatting key/value containers. format walks the keys in
 * iterator order and wraps each key and its looked-up value in strings from the subclass hooks,
 * all between a preamble and an appendix. Subclasses only define those strings.
 */
package lisp.formatter.strategy;

import java.util.Iterator;

import lisp.AssociativeContainer;
import lisp.Sexpression;
import lisp.formatter.Formatter;

/**
 * Formatting strategy for associative containers.
 */
abstract class AssociativeContainerStrategy implements FormattingStrategy {

  public abstract String getPreamble(Sexpression sexpression);
  public abstract String getSeparator();
  public abstract String getBeforeKey(Sexpression key);
  public abstract String getAfterKey(Sexpression key);
  public abstract String getBeforeValue(Sexpression value);
  public abstract String getAfterValue(Sexpression value);
  public abstract String getAppendix(Sexpression sexpression);

  public final void format(Sexpression sexpression, Formatter formatter) {
    var container = (AssociativeContainer<Sexpression>) sexpression;
    Iterator<Sexpression> iterator = container.keyIterator();
    formatter.append(getPreamble(sexpression));
    var first = true;
    for (;iterator.hasNext();) {
      var key = iterator.next();
      // The separator goes only between entries, so an empty container yields just the preamble
      // followed by the appendix.
      if (first) first = false; else formatter.append(getSeparator());
      formatter.append(getBeforeKey(key));
      // A null key is written as nil; complex keys go through the formatter, and other keys are
      // written as their toString text.
      if (key == null)
        formatter.append("nil");
      else if (container.hasComplexKeys())
        formatter.append(key);
      else
        formatter.append(key.toString());
      formatter.append(getAfterKey(key));
      var value = container.get(key);
      formatter.append(getBeforeValue(value));
      formatter.append(value);
      formatter.append(getAfterValue(value));
    }
    formatter.append(getAppendix(sexpression));
  }

  /**
   * A null value counts as constant, so the hooks treat it like a self-evaluating value.
   */
  protected static boolean isConstant(Sexpression sexpression) {
    if (sexpression == null) return true;
    return sexpression.isConstant();
  }

}
