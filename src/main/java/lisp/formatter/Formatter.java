package lisp.formatter;

import lisp.Sexpression;
import lisp.formatter.strategy.StrategyFactory;

/**
 * Prints S-expressions as code that reads back.
 */
public final class Formatter {

  private final StringBuilder builder = new StringBuilder();

  public void format(Sexpression sexpression) {
    // nil is null; Formattable values go through their strategy, everything else prints itself.
    if (sexpression == null)
      builder.append("nil");
    else if (sexpression instanceof Formattable)
      StrategyFactory.findStrategyFor(sexpression).format(sexpression, this);
    else
      builder.append(sexpression.toString());
  }

  public void append(String string) {
    builder.append(string);
  }

  public void append(Sexpression sexpression) {
    format(sexpression);
  }

  public String toString() {
    return builder.toString();
  }

}
