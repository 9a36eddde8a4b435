package lisp;

/**
 * A built-in function. Bit i of the quotemask passes argument i unevaluated. Subclasses print as
 * their Lisp name.
 */
public abstract class Combinator extends Constant implements Function {

  private final int quotemask;
  private final int parameters;

  protected Combinator(int quotemask, int parameters) {
    this.quotemask = quotemask;
    this.parameters = parameters;
  }

  public final boolean acceptsArgumentCount(int argumentcount) {
    return argumentcount == parameters;
  }

  public final boolean mustBeQuoted(int position) {
    return position < 31 && (quotemask & (1 << position)) != 0;
  }

  public String getType() {
    return "combinator";
  }
}
