package lisp;

import lisp.environment.Environment;

/**
 * A method of a generic function; each specializer is a class or nil for any argument.
 */
public final class GuardedMethod extends ParameterizedBody {

  private final List specializers;

  public GuardedMethod(List parameters, List specializers, Sexpression body,
      Sexpression compiledbody, Environment environment) throws CannotEvalException {
    super(parameters, body, compiledbody, environment);
    this.specializers = specializers;
  }

  public List getSpecializers() {
    return specializers;
  }

  public String getType() {
    return "method";
  }
}
