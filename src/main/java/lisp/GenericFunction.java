package lisp;

import lisp.trait.Validation;

/**
 * A function made of guarded methods. A method is added only when it conflicts with none.
 */
public final class GenericFunction extends Constant {

  private final Symbol name;
  private volatile List methods;

  public GenericFunction(Symbol name) {
    this.name = name;
  }

  public Symbol getFunctionName() {
    return name;
  }

  public List getMethods() {
    return methods;
  }

  public synchronized void addMethod(GuardedMethod method) {
    Validation.getValidator().validateMethod(this, method);
    methods = new List(method, methods);
  }

  public String getType() {
    return "generic-function";
  }
}
