/*
 * Prints a list with parentheses and single spaces between its elements.
 */
package lisp.formatter.strategy;

import lisp.List;
import lisp.Sexpression;
import lisp.formatter.Formatter;

/**
 * Format strategy for lists: (a b c).
 */
final class ListStrategy implements FormattingStrategy {

  public void format(Sexpression sexpression, Formatter formatter) {
    formatter.append("(");
    for (var list = (List) sexpression; list != null; list = list.rest()) {
      // Elements go back through the formatter, so nested values use their own strategies and nil
      // elements print as nil.
      formatter.append(list.first());
      if (list.rest() != null) formatter.append(" ");
    }
    formatter.append(")");
  }

}
