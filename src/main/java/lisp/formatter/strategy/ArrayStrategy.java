/*
 * Writes an array as a #. form that builds an array with the same dimensions, sets each element
 * inside a progn, then yields the array, frozen if the source array was.
 */
package lisp.formatter.strategy;

import lisp.Array;
import lisp.Sexpression;

/**
 * Format strategy for array objects.
 */
final class ArrayStrategy extends AssociativeContainerStrategy {

  public String getPreamble(Sexpression sexpression) {
    var array = (Array) sexpression;
    var dimensions = array.getDimensions();
    var builder = new StringBuilder();
    // For dimensions 2 and 3 the preamble is #.(let ((array (make-array (quote (2 3))))) (progn ,
    // which leaves let and progn open for getAppendix to close.
    builder.append("#.(let ((array (make-array (quote (");
    var first = true;
    for (var dimension : dimensions) {
      if (first) first = false; else builder.append(" ");
      builder.append(dimension);
    }
    builder.append("))))) (progn ");
    return builder.toString();
  }

  public String getSeparator() {
    return " ";
  }

  public String getBeforeKey(Sexpression key) {
    return "(set-array-element array (quote ";
  }

  public String getAfterKey(Sexpression key) {
    return ") ";
  }

  public String getBeforeValue(Sexpression value) {
    // Constant values are written bare; others are wrapped in quote, and getAfterValue adds the
    // extra paren needed to close that quote before closing set-array-element.
    if (isConstant(value)) return "";
    return "(quote ";
  }

  public String getAfterValue(Sexpression value) {
    if (isConstant(value)) return ")";
    return "))";
  }

  public String getAppendix(Sexpression sexpression) {
    var array = (Array) sexpression;
    if (array.isFrozen()) return " (freeze array)))";
    return " array))";
  }

}
