/*
 * A user function object that accepts exactly as many arguments as it has parameters. It is never
 * a macro and never quotes an argument. Applying it evaluates the compiled body in the parameter
 * bindings.
 */
package lisp;

import lisp.concurrent.RunnableQueue;
import lisp.continuation.FailureContinuation;
import lisp.continuation.SuccessContinuation;
import lisp.environment.Environment;

public final class Lambda extends ParameterizedBody implements Function {

  public Lambda(List parameters, Sexpression body, Sexpression compiledbody,
      Environment environment) throws CannotEvalException {
    super(parameters, body, compiledbody, environment);
  }

  @Override
  public boolean acceptsArgumentCount(int argumentcount) {
    // Exact match only; there are no optional or rest parameters here.
    return parametercount == argumentcount;
  }

  public boolean isMacro() {
    return false;
  }

  public boolean mustBeQuoted(int position) {
    return false;
  }

  public void apply(RunnableQueue runnablequeue, Environment environment,
      Sexpression[] arguments, SuccessContinuation succeed, FailureContinuation fail) {
    // A constant compiled body is handed straight to succeed, skipping both the binding step and
    // the run queue.
    if (isConstant(compiledbody)) {
      succeed.succeed(compiledbody);
    } else {
      // With zero parameters this is the defining environment itself, not a new child.
      Environment child = bind(arguments);
      compiledbody.enQueueEvaluator(runnablequeue, child, succeed, fail);
    }
  }

  @Override
  public String getType() {
    return "lambda";
  }
}
