/*
 * Prints a hash table or object as a #. form that rebuilds it when read back. The preamble opens a
 * let that binds the variable to a new container, plus a progn. Each entry becomes a setter call
 * with a quoted key. The appendix closes the progn and the let after freezing or returning the
 * variable.
 */
package lisp.formatter.strategy;

import lisp.AssociativeContainer;
import lisp.RubyStyleObject;
import lisp.Sexpression;

/**
 * Format strategy for hash tables and objects: a let that makes the container, sets each entry
 * and freezes the container when it is frozen.
 */
final class ContainerStrategy extends AssociativeContainerStrategy {

  private final String variable;
  private final String setter;

  ContainerStrategy(String variable, String setter) {
    this.variable = variable;
    this.setter = setter;
  }

  public String getPreamble(Sexpression sexpression) {
    var make = "(make-hash-table)";
    if (sexpression instanceof RubyStyleObject) {
      var classof = ((RubyStyleObject) sexpression).classOf();
      // An object without a class prints (make-instance nil).
      make = "(make-instance " + (classof == null ? "nil" : classof) + ")";
    }
    // Leaves the let and the progn open; getAppendix closes both.
    return "#.(let ((" + variable + " " + make + ")) (progn ";
  }

  public String getSeparator() {
    return " ";
  }

  public String getBeforeKey(Sexpression key) {
    // Opens the setter call and the key's quote; getAfterKey closes the quote.
    return "(" + setter + " " + variable + " (quote ";
  }

  public String getAfterKey(Sexpression key) {
    return ") ";
  }

  public String getBeforeValue(Sexpression value) {
    // Values the base class counts as constant print bare; others are wrapped in quote.
    if (isConstant(value)) return "";
    return "(quote ";
  }

  public String getAfterValue(Sexpression value) {
    if (isConstant(value)) return ")";
    // Closes the value's quote and then the setter call.
    return "))";
  }

  public String getAppendix(Sexpression sexpression) {
    // Example frozen: " (freeze hash-table)))" returns the frozen table from the progn and closes
    // the progn and the let.
    if (((AssociativeContainer<?>) sexpression).isFrozen()) return " (freeze " + variable + ")))";
    return " " + variable + "))";
  }

}
