/*
 * Holds a fixed parameter list, body and compiled body, and on each zero-argument application
 * returns a new Lambda over the environment it was applied in.
 */
package lisp.compiler;

import lisp.CannotEvalException;
import lisp.Lambda;
import lisp.List;
import lisp.Sexpression;
import lisp.combinator.TypeCheckCombinator;
import lisp.environment.Environment;

public final class LambdaFactory extends TypeCheckCombinator {

    private final List parameters;
    private final Sexpression body;
    private final Sexpression compiledbody;

    public LambdaFactory(final List parameters, final Sexpression body, final Sexpression compiledbody)
    {
        super(0, 0);
        this.parameters = parameters;
        this.body = body;
        this.compiledbody = compiledbody;
    }

    public Sexpression apply(final Environment environment, final Sexpression[] arguments)
        throws CannotEvalException
    {
        // All three fields are shared by every Lambda made here. Only the environment differs per
        // call, so each Lambda captures the environment it was created in.
        return new Lambda(parameters, body, compiledbody, environment);
    }
}
