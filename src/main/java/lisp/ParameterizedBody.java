/*
 * Shared state of callable bodies: the parameter list, the source body, the compiled body that is
 * actually run and the environment in which the body was defined. The parameter count is computed
 * once at construction with List.length, so a null parameter list counts as zero. The bind method
 * produces the environment a call runs in, and toString prints the form as (type parameters body).
 */
package lisp;

import lisp.environment.Environment;

public abstract class ParameterizedBody extends Constant {

  protected final int parametercount;
  protected final List parameters;
  private final Sexpression body;
  protected final Sexpression compiledbody;
  private final Environment environment;

  public ParameterizedBody(List parameters, Sexpression body,
      Sexpression compiledbody, Environment environment) throws CannotEvalException {
    this.parameters = parameters;
    this.body = body;
    this.compiledbody = compiledbody;
    this.environment = environment;
    this.parametercount = List.length(parameters);
  }

  public final List getParameters() {
    return parameters;
  }

  public final int getParameterCount() {
    return parametercount;
  }

  public final Sexpression getBody() {
    return body;
  }

  public final Sexpression getCompiledBody() {
    return compiledbody;
  }

  public final Environment getEnvironment() {
    return environment;
  }

  public final Environment bind(Sexpression[] arguments) {
    // No parameters means there is nothing to bind, so the defining environment is reused instead
    // of allocating a child.
    if (parametercount == 0) {
      return environment;
    } else {
      return new Environment(environment, parameters, arguments);
    }
  }

  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("(");
    builder.append(getType());
    builder.append(" ");
    // Null stands for empty here, so it is printed as () and as nil rather than the text null.
    if (parameters == null) {
      builder.append("()");
    } else {
      builder.append(parameters);
    }
    builder.append(" ");
    if (body == null) {
      builder.append("nil");
    } else {
      builder.append(body);
    }
    builder.append(")");
    return builder.toString();
  }
}
