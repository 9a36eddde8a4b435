package lisp.combinator;

import lisp.CannotEvalException;
import lisp.Sexpression;
import lisp.Symbol;
import lisp.environment.Environment;

/**
 * Binds the unevaluated name to the value in the caller's environment and returns the value.
 */
public final class Define extends TypeCheckCombinator {

    public Define()
    {
        super(1, 2);
    }

    public Sexpression apply(final Environment environment, final Sexpression[] arguments)
        throws CannotEvalException
    {
        final Symbol name = getSymbol(arguments, 0, false);
        final Sexpression value = getSexpression(arguments, 1);
        environment.define(name, value);
        return value;
    }

    public String toString()
    {
        return "define";
    }
}
