/*
 * Defines how one kind of Formattable value is printed into a Formatter.
 */
package lisp.formatter.strategy;

import lisp.Sexpression;
import lisp.formatter.Formatter;

public interface FormattingStrategy {

  /**
   * Formatter.format calls this for Formattable values, passing itself to receive the output.
   */
  void format(Sexpression sexpression, Formatter formatter);

}
